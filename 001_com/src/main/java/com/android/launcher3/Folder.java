package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavio.launcher.model.CellItem;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.ShortcutInfo;
import com.valvavio.launcher.model.external.Logger;

import java.util.ArrayList;

/**
 * An open folder over the workspace: its apps in pages, and its title, which a tap renames. The
 * variant's layout places it and renames it through the hooks below.
 */
public abstract class Folder extends LinearLayout implements View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    protected final Launcher launcher;
    protected View contentWrapper;
    protected static final Logger.LogTag TAG = new Logger.LogTag("Folder");
    protected PagedViewBase contentView;
    protected FolderEditText folderName;
    protected View footer;
    protected int footerHeight;
    protected ShortcutInfo info;
    protected boolean isRenaming;
    protected String hintText;
    protected String defaultTitle;
    protected String lastTitle;
    /** The folder's icon, which the folder opens next to, and its rect in the drag layer. */
    protected View anchor;
    protected Rect bounds = new Rect();
    protected int scaledPivotX;
    protected int scaledPivotY;
    protected DragController dragController;
    protected BaseFolderIcon folderIcon;
    /** 2 once the folder is open. */
    protected int state;
    private final ArrayList<PageListener> pageListeners = new ArrayList<>();
    /** The item views, in reading order. */
    private final ArrayList<View> items = new ArrayList<>();

    /** Keeps the title field from offering its text-selection menu. */
    protected final ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false stops the action mode before it starts, so no menu appears.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be the Launcher activity; with any other context this cast fails.
        launcher = (Launcher) context;
        hintText = context.getString(R.string.folder_hint_text);
        defaultTitle = context.getString(R.string.folder_name);
        setFocusableInTouchMode(true);
    }

    /** A category folder opens full screen (FolderLewa, with its category's recommendations), others pop up. */
    public static Folder create(Launcher launcher, ShortcutInfo folderInfo) {
        int layout = folderInfo.intent != null ? R.layout.user_folder_lewa : R.layout.user_folder;
        // The view is inflated with no parent; open adds it to the drag layer with its own params.
        // The layout's root must be a Folder.
        return (Folder) LayoutInflater.from(launcher).inflate(layout, null);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setFolderIcon(BaseFolderIcon icon) {
        folderIcon = icon;
    }

    /** Shows the folder's title and its apps, in their order. */
    public void bind(ItemInfo folderInfo) {
        // folderInfo must be a ShortcutInfo, or this cast fails.
        info = (ShortcutInfo) folderInfo;
        bindTitle();
        // The list is cleared first, so binding again replaces the views instead of adding to
        // them.
        items.clear();
        for (ItemInfo item : info.contents) {
            items.add(launcher.createIcon(item, this));
        }
        // contentView must be set before bind; this class never sets it.
        contentView.arrangeChildren(items);
    }

    public int getItemCount() {
        return items.size();
    }

    public ArrayList<View> getItemsInReadingOrder() {
        return items;
    }

    /** Hides the item's view while it flies into the folder; releaseItem shows it again. */
    public void suppressItem(CellItem item) {
        setItemVisibility(item, INVISIBLE);
    }

    public void releaseItem(CellItem item) {
        setItemVisibility(item, VISIBLE);
    }

    private void setItemVisibility(CellItem item, int visibility) {
        for (View v : items) {
            // Views are matched by the identity of their tag, so only the view tagged with this
            // very item changes.
            if (v.getTag() == item) {
                v.setVisibility(visibility);
            }
        }
    }

    /** Opens the folder in the drag layer next to its icon. */
    public void open(View icon) {
        // The anchor is set before updatePosition, which places the folder from it.
        anchor = icon;
        // Zero size with customPosition; updatePosition fills these params in.
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.customPosition = true;
        launcher.getDragLayer().addView(this, lp);
        state = 2;
        updatePosition();
    }

    /** Places the folder (its layout params) for the anchor icon. */
    public abstract void updatePosition();

    public abstract void onRenameStart();

    /** Saves the title being edited; updateTitle also announces it. */
    public abstract void onRenameDone(boolean updateTitle);

    public abstract void bindTitle();

    public void endRename() {
        // Ending a rename here always saves and announces the title.
        onRenameDone(true);
    }

    public void dismissRenameDialog() {
    }

    public void onClose() {
    }

    public View getContent() {
        return contentView;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public void addPageListener(PageListener pageListener) {
        pageListeners.add(pageListener);
    }

    public boolean removePageListener(PageListener pageListener) {
        return pageListeners.remove(pageListener);
    }

    public void setPageListener(PageListener pageListener) {
        // All listeners are replaced by this one.
        pageListeners.clear();
        pageListeners.add(pageListener);
    }

    public void addPageListenerFirst(PageListener pageListener) {
        pageListeners.add(0, pageListener);
    }

    public void removePageListenerFirst(PageListener pageListener) {
        // This removes the first occurrence wherever it is, not only at the front.
        pageListeners.remove(pageListener);
    }

    /** A view dropped from the pager: the folder shows its items again. */
    public void onDropView(View v, PageListener pager, boolean success, boolean flag) {
        v.setVisibility(VISIBLE);
    }

    public void clearPages() {
        contentView.removeAllViews();
    }

    public void recycle() {
        // Listeners go too, so a recycled folder hears nothing until new ones are added.
        pageListeners.clear();
        clearPages();
    }

    public void setInteractive(boolean interactive) {
        contentView.setEnabled(interactive);
    }

    public abstract int getContentAreaHeight();

    public int computeHeightWithPadding(int contentHeight) {
        // For example, 16 px padding at top and bottom around 300 px of content gives 332.
        return getPaddingTop() + getPaddingBottom() + contentHeight;
    }

    public int getFolderHeight() {
        return computeHeightWithPadding(getContentAreaHeight());
    }

    /** Focus on the title starts renaming. */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus that arrives while isRenaming is set does not start a second rename.
        if (v == folderName && hasFocus && !isRenaming) {
            onRenameStart();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action ends the rename; other actions return false and go on to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            endRename();
            return true;
        }
        return false;
    }

    /** Sends an accessibility event of the given type with text, when accessibility is on. */
    public void sendCustomAccessibilityEvent(int type, String text) {
        AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // When accessibility is off no event is built, so callers need not check first.
        if (am.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(type);
            // This fills the event in with this view's details before the text is added.
            onInitializeAccessibilityEvent(event);
            event.getText().add(text);
            am.sendAccessibilityEvent(event);
        }
    }
}
