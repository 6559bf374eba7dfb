/*
 * A folder view that fills the drag layer, with an editable title above a paged grid of items, an
 * optional frame drawn over the grid and an optional plugin-supplied recommendation view.
 * onFinishInflate finds the child views and links the title field back to this folder;
 * updatePosition sizes the folder to the drag layer, records screenWidth, screenHeight and
 * contentTop, pads the title and then calls refreshRecommendView. onMeasure and dispatchDraw read
 * those recorded fields, so measured sizes stay 0 until updatePosition has run. Renaming keeps
 * isRenaming and lastTitle in step between onRenameStart and onRenameDone.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import com.android.launcher3.plugin.PluginManager;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.launcher3.plugin.config.AdConfigUtils;
import com.android.launcher3.plugin.supportlib.ViewExtraInfo;
import com.android.launcher3.plugin.views.EmdView;
import com.valvavio.launcher.model.AppUtils;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.LauncherPrefs;
import com.valvavio.launcher.model.external.Logger;
import com.valvavio.launcher.network.EventReporter;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderLewa extends Folder implements View.OnClickListener {
    private int screenHeight;
    private int screenWidth;
    private Drawable folderBackground;
    private Rect boundsRect = new Rect();
    public LinearLayout recommendContainer;
    /**
     * Shared by every folder instance; each distinct intent string seen in refreshRecommendView is
     * added once.
     */
    public static ArrayList<String> folderNames = new ArrayList<>();
    ViewExtraInfo viewExtraInfo;
    /**
     * Id from generateId for the current recommendation view; later updates and onDestroy refer to
     * it.
     */
    private String recommendViewId;
    public EmdView emdView;
    /**
     * Top of the grid, set in updatePosition; also the top of the drawn frame and the footer's
     * measured height.
     */
    private int contentTop;


    public FolderLewa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Linking the title field to this folder lets FolderEditText call onRenameDone on back.
        contentWrapper = findViewById(R.id.folder_content_wrapper);
        contentView = (FolderLewaPagedView) findViewById(R.id.folder_content);
        contentView.setFolder(this);

        folderName = (FolderEditText) findViewById(R.id.folder_name);
        folderName.setFolder(this);
        folderName.setOnFocusChangeListener(this);

        folderName.setCustomSelectionActionModeCallback(selectionCallback);
        folderName.setOnEditorActionListener(this);
        folderName.setSelectAllOnFocus(true);
        // Keeps the existing input type and adds no-suggestion and word-capitalisation flags.
        folderName.setInputType(folderName.getInputType() |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        footer = findViewById(R.id.folder_footer);
        recommendContainer = (LinearLayout) findViewById(R.id.folder_recommend_container);
        folderBackground = getResources().getDrawable(R.drawable.folder_bound);
        setOnClickListener(this);
    }

    /** A tap beside the pages (on the folder itself) closes the full-screen folder. */
    @Override
    public void onClick(View v) {
        // While renaming, a tap only ends the rename; the next tap closes the folder.
        if (isRenaming) {
            endRename();
        } else {
            launcher.closeFolder();
        }
    }

    @Override
    public void onRenameStart() {
        // Clears the hint while editing; onRenameDone restores it.
        folderName.setHint("");
        isRenaming = true;
    }

    @Override
    public void onRenameDone(boolean updateTitle) {
        folderName.setHint(hintText);
        String newTitle = folderName.getText().toString();
        // An empty entry falls back to lastTitle and shows it again; for an unnamed folder
        // lastTitle is empty, so the field stays blank but the saved title becomes defaultTitle.
        if ("".equalsIgnoreCase(newTitle)) {
            newTitle = lastTitle;
            folderName.setText(newTitle);
            // A folder still showing the default title keeps that default rather than a blank name.
            if ("".equals(newTitle)) {
                newTitle = defaultTitle;
            }
        } else {
            // A non-empty name becomes the fallback for the next empty entry.
            lastTitle = newTitle;
        }

        // The title is saved and written to the database on every call, even when unchanged.
        info.setTitle(newTitle);
        AppUtils.updateItemInDatabase((Context) launcher, (ItemInfo) info);

        // The rename is announced to accessibility services only when the caller asks.
        if (updateTitle) {
            sendCustomAccessibilityEvent(
                    AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, String.format(getContext()
                            .getString(R.string.folder_renamed), newTitle));
        }

        folderName.setHintTextColor(getResources().getColor(R.color.folder_title_color));
        // Requests focus for the folder and collapses the title's selection to its start before
        // clearing the flag.
        requestFocus();
        Selection.setSelection(folderName.getText(), 0, 0);
        isRenaming = false;
    }

    @Override
    public void bindTitle() {
        // The default folder name is shown as an empty field
        if (!defaultTitle.contentEquals(info.title)) {
            folderName.setText(DisplayUtils.getDisplayTitle(launcher, info.title.toString()));
        } else {
            folderName.setText("");
        }
        // lastTitle mirrors the field, so it is empty for a default-titled folder, which
        // onRenameDone maps back to defaultTitle.
        lastTitle = folderName.getText().toString();
    }

    @Override
    public void onClose() {}

    /**
     * We override this method to draw a new rect BG on top of the contents.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Only when the frame setting is on and state is 2; the rect is inset by both paddings and
        // folder_external_width on each side, e.g. width 1080, paddings 20 and 10, inset 16 give
        // 46 to 1034.
        if (launcher.getFolderSettings().isBoundEnabled() && state == 2) {
            int folderExternalWidth = getResources().getDimensionPixelSize(R.dimen.folder_external_width);
            int level = contentView.getPaddingLeft() + getPaddingLeft() + folderExternalWidth;
            int top = contentTop;
            int right = screenWidth - contentView.getPaddingRight() - getPaddingRight() - folderExternalWidth;
            int bottom = contentTop + contentView.getDesiredHeight() + getResources().getDimensionPixelSize(R.dimen.folder_external_height);
            boundsRect.set(level, top, right, bottom);
            folderBackground.setBounds(boundsRect);
            folderBackground.draw(canvas);
        }
    }

    public void removeRecommendView() {
        // Does nothing until refreshRecommendView has obtained an emdView; then releases the view
        // id and empties the container.
        if (this.emdView != null) {
            this.emdView.onDestroy(this.recommendViewId);
            this.recommendContainer.removeAllViews();
        }
    }

    public void refreshRecommendView() {
        // Only folders with an intent string take part; it serves as category, preference key and
        // filter key.
        if (info.intent != null) {
            if (!folderNames.contains(info.intent)) {
                folderNames.add(info.intent);
            }
            // The plugin view is fetched once and cached; if none is returned, the next call asks
            // again.
            if (emdView == null) {
                emdView = PluginManager.getInstance().getEmdView("folder_recommend");
            }

            if (emdView != null) {
                try {
                    int emdCode = AdConfigUtils.getPluginState(AdConfigFactory.createAdConfig(getContext()), "folder_recommend");
                    // Adds a view only when the plugin state is 2, the container is empty, the
                    // per-intent preference is true (default true) and the ad config accepts this
                    // folder.
                    if (emdCode == 2 && recommendContainer.getChildCount() == 0 &&
                            LauncherPrefs.getInstance().getBoolean(info.intent, true)&&
                            AdConfigFactory.getAdConfig().getFilterFolder(info.intent)) {
                        recommendViewId = emdView.generateId("folder_recommend");
                        viewExtraInfo = new ViewExtraInfo();
                        viewExtraInfo.setViewId(recommendViewId);
                        viewExtraInfo.setCategory(info.intent);
                        Logger.debug(TAG,"info.intent =" + info.intent);
                        boolean needAdd = emdView.needAddView(getContext(), "folder_recommend");
                        if (needAdd) {
                            View recommendView = emdView.getView(recommendViewId, viewExtraInfo);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            // Top margin is folder_recommend_top (5 px on small screens) plus one
                            // cell height per unused row; e.g. maxRows 4, rows 2, cell height 200
                            // add 400.
                            lp.setMargins(0, (Utils.isSmallScreen() ? 5 : getResources().getDimensionPixelSize(R.dimen.folder_recommend_top)) + ((contentView.maxRows - contentView.rows) *contentView.getCurrentCellLayout().getCellHeight()),0,0);
                            recommendView.setLayoutParams(lp);
                            recommendContainer.addView(recommendView);
                        }
                    } else if (emdCode != 2 && recommendContainer.getChildCount() >= 0) {
                        emdView.onDestroy(recommendViewId);
                        recommendContainer.removeAllViews();
                    }

                    // This block runs only while a recommendation view is shown in the container.
                    if (recommendContainer.getChildCount() > 0) {
                        // Recomputes the margin on each refresh so a change in row count moves the
                        // view, then asks the plugin to update and reports an impression.
                        View recommendView = emdView.getView(recommendViewId, viewExtraInfo);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, (!Utils.isSmallScreen() ? getResources().getDimensionPixelSize(R.dimen.folder_recommend_top) : 5) + ((contentView.maxRows - contentView.rows) *contentView.getCurrentCellLayout().getCellHeight()),0,0);

                        recommendView.setLayoutParams(lp);
                        emdView.updateView(recommendViewId);
                        EventReporter.reportEvent("op_folder_impression", new HashMap());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG.toString(), "Exception ==" + e.getMessage());
                }catch (Error e) {
                    e.printStackTrace();
                    Log.e(TAG.toString(), "Error ==" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void updatePosition() {
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();

        DragLayer dragLayer = (DragLayer) launcher.findViewById(R.id.drag_layer);

        // Width the folder's content needs: the grid's desired width plus this view's side
        // padding.
        int folderOpenWidth = getPaddingLeft() + getPaddingRight() + contentView.getDesiredWidth();
        int folderOpenHeight = getFolderHeight();

        // bounds receives the icon's rect in drag-layer coordinates; the returned scale is applied
        // to its size to find the icon centre.
        float scaleX = dragLayer.getDescendantRectRelativeToSelf(anchor, bounds);

        DeviceProfile grid = launcher.getDeviceProfile();

        // Center the folder, if possible, on the center of the tapped icon.
        int centerX = (int) (bounds.left + bounds.width() * scaleX / 2);
        int centerY = (int) (bounds.top + bounds.height() * scaleX / 2);

        int left = centerX - folderOpenWidth / 2;
        int top = centerY - folderOpenHeight / 2;

        // bounds is reused and now holds the visible workspace page area.
        launcher.getWorkspace().getPageAreaRelativeToDragLayer(bounds);

        // We need to bound the folder to the currently visible workspace area
        int boundedLeft = Math.min(Math.max(bounds.left, left), bounds.left + bounds.width() - folderOpenWidth);
        int boundedTop = Math.min(Math.max(bounds.top, top), bounds.top + bounds.height() - folderOpenHeight);

        // On phones with less spare width than one icon the folder is centred on the available
        // width; otherwise an oversize folder is centred on the page, possibly with a negative
        // left.
        if (grid.isPhone && grid.availableWidthPx - folderOpenWidth < grid.iconWidth) {
            boundedLeft = (grid.availableWidthPx - folderOpenWidth) / 2;

        } else if (folderOpenWidth >= bounds.width()) {
            boundedLeft = bounds.left + (bounds.width() - folderOpenWidth) / 2;
        }

        if (folderOpenHeight >= bounds.height()) {
            boundedTop = bounds.top + (bounds.height() - folderOpenHeight) / 2;
        }

        // Pivot is the icon centre in folder coordinates, e.g. left 700 bounded to 600 with width
        // 400 gives 300.
        int folderPivotX = left - boundedLeft + (folderOpenWidth / 2);
        int folderPivotY = top - boundedTop + (folderOpenHeight / 2);
        setPivotX(folderPivotX);
        setPivotY(folderPivotY);
        // The same relative pivot mapped onto the icon's measured size.
        scaledPivotX = (int) (anchor.getMeasuredWidth() *
                (1.0f * folderPivotX / folderOpenWidth));
        scaledPivotY = (int) (anchor.getMeasuredHeight() *
                (1.0f * folderPivotY / folderOpenHeight));

        Rect visibleDrawingRect = new Rect();
        launcher.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDrawingRect);
        // The bounded position only shapes the pivot: the folder itself covers the whole drag
        // layer from 0,0.
        lp.width = dragLayer.getWidth();
        lp.height = dragLayer.getHeight();
        lp.x = 0;
        lp.y = 0;
        screenHeight = lp.height;
        screenWidth = lp.width;
        // Centres the grid's maximum height plus the bottom bar vertically; e.g. height 1920, grid
        // 1200, bar 200 give 260.
        contentTop = (screenHeight - contentView.getFolderMaxPagedViewHeight() - getResources().getDimensionPixelSize(R.dimen.folder_bottom_height)) / 2;
        float paddingTop = 10 + folderName.getTextSize();
        // On layers 800 px tall or less the title sits text size plus 15 px above the grid when
        // that fits, else it is padded by contentTop; taller layers pad by two thirds of
        // contentTop.
        if (lp.height <= 800) {
            if (contentTop > paddingTop) {
                folderName.setPadding(folderName.getPaddingLeft(), contentTop - (int) paddingTop - 5, folderName.getPaddingRight(), folderName.getPaddingBottom());
            } else {
                folderName.setPadding(folderName.getPaddingLeft(), contentTop, folderName.getPaddingRight(), folderName.getPaddingBottom());
            }
        }else {
            folderName.setPadding(folderName.getPaddingLeft(), contentTop * 2 / 3, folderName.getPaddingRight(), folderName.getPaddingBottom());
        }
        // The recommendation is refreshed each time the folder is positioned.
        refreshRecommendView();
    }


    @Override
    public int getContentAreaHeight() {
        // Grid desired height plus the bottom bar, at least 5 px.
        int contentHeight = contentView.getDesiredHeight() + getResources().getDimensionPixelSize(R.dimen.folder_bottom_height);
        return Math.max(contentHeight, 5);
    }

    @Override
    public int computeHeightWithPadding(int contentHeight) {
        // Ignores contentHeight: the height is always the last recorded drag layer height.
        return screenHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // screenWidth comes from updatePosition; before it runs the width is 0.
        int contentAreaWidth = screenWidth;
        int contentAreaHeight = getContentAreaHeight();

        int contentAreaWidthSpec = MeasureSpec.makeMeasureSpec(contentAreaWidth,
                MeasureSpec.EXACTLY);
        int contentAreaHeightSpec = MeasureSpec.makeMeasureSpec(contentAreaHeight,
                MeasureSpec.EXACTLY);

        // Fixes the grid's size before its wrapper is measured.
        contentView.setFixedSize(contentAreaWidth, contentAreaHeight);

        contentWrapper.measure(contentAreaWidthSpec, contentAreaHeightSpec);
        // Insets the footer so it lines up with the icons in the first page's cells; e.g. cell
        // width 200 and icon 120 add 40 each side.
        if (contentView.getChildCount() > 0) {
            int cellTotalWidth = contentView.getPageAt(0).getCellWidth();
            int cellExtraPadding = (cellTotalWidth - launcher.getDeviceProfile().iconWidth) / 2;
            int paddingLeft = contentView.getPaddingLeft() + cellExtraPadding;
            int paddingRight = contentView.getPaddingRight() + cellExtraPadding;
            footer.setPadding(paddingLeft, footer.getPaddingTop(), paddingRight, footer.getPaddingBottom());
        }

        // The footer is measured exactly contentTop tall.
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(contentTop, MeasureSpec.EXACTLY);
        footer.measure(contentAreaWidthSpec, contentHeightSpec);

        int wm = contentAreaWidth;
        int hm = computeHeightWithPadding(contentAreaHeight);

        // The recommendation container is measured screenWidth by screenWidth.
        recommendContainer.measure(contentAreaWidthSpec, MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY));

        setMeasuredDimension(wm, hm);
    }

}
