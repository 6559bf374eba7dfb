/*
 * Shows a folder that is renamed through an `AlertDialog` holding a separate `EditText`, rather
 * than by typing in the inline title field. The inline `folderName` and the dialog's text are kept
 * in step, and `lastTitle` holds the last title that was shown or committed so that an empty entry
 * can fall back to it. `updatePosition` centres the folder on its anchor and keeps it inside the
 * workspace page area. `onMeasure` sizes the content from the pager's desired size and lines the
 * footer up with the icons of the first page.
 */
package com.android.launcher3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.valvavio.launcher.model.AppUtils;
import com.valvavio.launcher.model.ItemInfo;

public class FolderOrigin extends Folder {

    /**
     * Field initializers run after the `Folder` constructor returns, so this builder uses whatever
     * `launcher` that constructor left.
     */
    private AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(launcher);
    /**
     * Built on the first `showRenameDialog` call and reused after that.
     */
    private Dialog renameDialog;
    EditText dialogEditText;
    FolderOrigin.RenameDialogListener dialogListener = new RenameDialogListener();

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.contentWrapper = findViewById(R.id.folder_content_wrapper);
        this.contentView = ((FolderOriginPagedView) findViewById(R.id.folder_content));
        this.contentView.setFolder(this);
        this.folderName = ((FolderEditText) findViewById(R.id.folder_name));
        this.folderName.setFolder(this);
        this.folderName.setOnFocusChangeListener(this);
        this.folderName.setCustomSelectionActionModeCallback(this.selectionCallback);
        this.folderName.setOnEditorActionListener(this);
        this.folderName.setSelectAllOnFocus(true);
        this.folderName.setInputType(this.folderName.getInputType() |
                InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.footer = findViewById(R.id.folder_footer);
        LayoutInflater inflater = LayoutInflater.from(launcher);
        // Inflated with no parent, so the view stays detached until the dialog takes it.
        dialogEditText = (EditText) inflater.inflate(R.layout.folder_name_editview, null);
        dialogEditText.setSelectAllOnFocus(true);
        dialogEditText.setInputType(dialogEditText.getInputType() |
                InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The footer is measured once without limits, and the resulting fixed `footerHeight` feeds
        // both `getContentAreaHeight` and `onMeasure`.
        this.footer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.footerHeight = this.footer.getMeasuredHeight();
    }

    public FolderOrigin(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public void onRenameStart() {
        this.folderName.setHint("");
        dialogEditText.setHint("");
        this.isRenaming = true;
        showRenameDialog();
    }

    public void onRenameDone(boolean setLast) {
        this.folderName.setHint(hintText);
        // An empty entry falls back to `lastTitle`. For example, if `lastTitle` is "Games" and the
        // user clears the text, both fields are reset to "Games". Any other entry becomes the new
        // `lastTitle`.
        String title = dialogEditText.getText().toString();
        if ("".equalsIgnoreCase(title)) {
            title = lastTitle;
            this.folderName.setText(title);
            dialogEditText.setText(title);

        } else {
            this.lastTitle = title;
        }
        this.folderName.setText(title);
        // A folder still showing the default title keeps that default rather than a blank name.
        if ("".equals(title)) {
            title = defaultTitle;
        }
        info.setTitle(title);
        // The chosen title is saved to the database on every call, even when it did not change.
        AppUtils.updateItemInDatabase(launcher, (ItemInfo) info);

        // The rename is announced to accessibility only when `setLast` is true.
        if (setLast)
            sendCustomAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, String.format(getContext().getString(
                    R.string.folder_renamed), title));
        this.folderName.setHintTextColor(this.getResources().getColor(
                R.color.folder_title_color));
        requestFocus();
        // Moves the cursor to the start with nothing selected.
        Selection.setSelection(folderName.getText(), 0, 0);
        this.isRenaming = false;
    }

    public void bindTitle() {
        // A folder with the default title shows blank fields, so the hint is visible and
        // `lastTitle` becomes "".
        if (!defaultTitle.contentEquals(info.title)) {
            this.folderName.setText(DisplayUtils.getDisplayTitle(launcher, info.title.toString()));
            dialogEditText.setText(
                    DisplayUtils.getDisplayTitle(launcher, info.title.toString()));
        } else {
            this.folderName.setText("");
            dialogEditText.setText("");
        }


        this.lastTitle = this.folderName.getText().toString();


        folderName.setVisibility(View.VISIBLE);

    }

    @Override
    public void dismissRenameDialog() {
        // The dismiss call is skipped while the activity is finishing.
        if (renameDialog != null && !launcher.isFinishing()) {
            renameDialog.dismiss();
        }
    }

    public void updatePosition() {
        DeviceProfile grid = this.launcher.getDeviceProfile();
        final DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        DragLayer dragLayer = (DragLayer) this.launcher.findViewById(R.id.drag_layer);

        int paddingWidth = getPaddingLeft() + getPaddingRight();

        int size = contentView.getDesiredWidth() + paddingWidth;
        int width = size;
        int height = getFolderHeight();

        // The anchor's bounds in drag-layer coordinates, scaled, give the centre point the folder
        // is placed around.
        float scale = dragLayer.getDescendantRectRelativeToSelf(anchor, bounds);
        int centerX = (int) (bounds.left + scale * bounds.width() / 2);
        int centerY = (int) (bounds.top + scale * bounds.height() / 2);

        int actualWidth = (width);
        int actualHeight = (height);

        int left = centerX - size / 2;
        int top = centerY - height / 2;
        // `bounds` is reused here, so the centre has to be taken from it before this call
        // overwrites it with the page area.
        this.launcher.getWorkspace().getPageAreaRelativeToDragLayer(bounds);

        // Keeps the folder inside the page area. For example, with bounds left 0 and width 1080, a
        // width of 900 and a centreX of 200 give left = -250, so x = min(max(0, -250), 180) = 0.
        int x = Math.min(Math.max(bounds.left, left), bounds.left
                + bounds.width() - actualWidth);
        int y = Math.min(Math.max(bounds.top, top), bounds.top
                + bounds.height() - actualHeight);
        // In landscape, when less than one `cellGap` of width is left over, the folder is centred
        // across the whole available width instead of within the page bounds.
        if (grid.isLandscape && (grid.availableWidthPx - actualWidth < grid.cellGap)) {
            x = (grid.availableWidthPx - actualWidth) / 2;
        } else if (actualWidth >= bounds.width()) {
            x = bounds.left + (bounds.width() - actualWidth) / 2;
        }

        if (actualHeight >= bounds.height()) {
            y = bounds.top + (bounds.height() - actualHeight) / 2;
        }

        // The pivot moves by however far clamping shifted the folder. In the example above, pivotX
        // = 450 + (-250 - 0) = 200, which is the anchor's centre.
        int pivotX = actualWidth / 2 + (left - x);
        int pivotY = actualHeight / 2 + (top - y);
        setPivotX(pivotX);
        setPivotY(pivotY);
        // Gives the same pivot as a fraction of the folder's size, applied to the anchor's
        // measured size.
        scaledPivotX = (int) ((pivotX * 1.0f / actualWidth) * anchor
                .getMeasuredWidth());
        scaledPivotY = (int) ((pivotY * 1.0f / actualHeight) * anchor
                .getMeasuredHeight());
        lp.width = actualWidth;
        lp.height = actualHeight;
        lp.x = x;
        lp.y = y;
    }
    
    
    @Override
    public int getContentAreaHeight() {
        DeviceProfile grid = this.launcher.getDeviceProfile();
        Rect padding = grid.getPadding(contentView.pageSpec);
        int maxContentAreaHeight = grid.availableHeight -
                padding.top - padding.bottom - footerHeight;
        // Limited to the height the device has free after padding and the footer, and never less
        // than 5 pixels.
        return Math.max(Math.min(maxContentAreaHeight, contentView.getDesiredHeight()), 5);
    }

    private int getContentAreaWidth() {
        return Math.max(contentView.getDesiredWidth(), 5);
    }

    @Override
    public int computeHeightWithPadding(int contentHeight) {
        return getPaddingTop() + getPaddingBottom() + contentHeight +
                footerHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentAreaWidth = getContentAreaWidth();
        int contentAreaHeight = getContentAreaHeight();
        int contentAreaWidthSpec = MeasureSpec.makeMeasureSpec(
                contentAreaWidth, MeasureSpec.EXACTLY);
        int contentAreaHeightSpec = MeasureSpec.makeMeasureSpec(
                contentAreaHeight, MeasureSpec.EXACTLY);

        int width = contentAreaWidth;
        // The pager's fixed size is set before the wrapper is measured, so the pager measures to
        // the same content area.
        contentView.setFixedSize(contentAreaWidth, contentAreaHeight);
        contentWrapper.measure(contentAreaWidthSpec, contentAreaHeightSpec);
        // Align the footer with the icons of the first page
        if (contentView.getChildCount() > 0) {
            int cellWidth = contentView.getPageAt(0).getCellWidth();
            int cellGap = launcher.getDeviceProfile().cellGap;
            // For example, a cellWidth of 200 and a cellGap of 40 add 80 pixels of padding on each
            // side.
            int footPadding = (cellWidth - cellGap) / 2;
            footer.setPadding(contentView.getPaddingLeft() + footPadding,
                    footer.getPaddingTop(),
                    footPadding + contentView.getPaddingRight(),
                    footer.getPaddingBottom());
        }
        footer.measure(contentAreaWidthSpec,
                MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
        // Width is the content width plus horizontal padding. Height adds vertical padding and the
        // footer through `computeHeightWithPadding`.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                computeHeightWithPadding(contentAreaHeight));
    }

    public void showRenameDialog() {
        if (renameDialog == null) {
            // A View can have only one parent, so the shared `EditText` is detached before it is
            // handed to the dialog.
            if (dialogEditText.getParent() instanceof ViewGroup) {
                ((ViewGroup) dialogEditText.getParent()).removeView(dialogEditText);
            }
            dialogBuilder.setView(dialogEditText);
            dialogBuilder.setPositiveButton(android.R.string.ok, dialogListener);
            dialogBuilder.setNegativeButton(android.R.string.cancel, dialogListener);
            renameDialog = dialogBuilder.create();
        }
        // The inline name is hidden while the dialog shows. The dismiss listener shows it again
        // and clears `isRenaming` however the dialog is closed.
        if (renameDialog != null && !renameDialog.isShowing()) {
            folderName.setVisibility(View.GONE);
        	 renameDialog.getWindow().setBackgroundDrawableResource(R.color.workspace_edge_effect_color);
            renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    isRenaming = false;
                    folderName.setVisibility(View.VISIBLE);
                }
            });
            renameDialog.show();


        }
    }

    private class RenameDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                // OK hands off to `endRename` and then shows the inline name again.
                endRename();
                folderName.setVisibility(View.VISIBLE);

            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // Cancel keeps the last title; it acts only while the activity is not finishing.
                if (dialog != null && !launcher.isFinishing()) {
                    // Resets the dialog text, so the next time it opens it starts from the last
                    // committed title.
                    dialogEditText.setText(lastTitle);
                    dialog.dismiss();
                    folderName.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
