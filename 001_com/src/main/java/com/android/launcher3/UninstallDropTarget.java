package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavio.launcher.model.AppItemInfo;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.ShortcutInfo;

/**
 * The bar that slides in over the top while an item is dragged. An app dropped on it is offered to the
 * system's uninstaller; a shortcut or an empty folder is taken off the home screen and out of the
 * database. A folder that holds items and a system app are refused.
 */
public class UninstallDropTarget extends TextView implements DropTarget, DragController.DragListener {

    /** A view that takes drops, and says when it is ready for them. */
    public interface DropTargetListener {
        boolean isDropTarget();

        boolean isDragEnabled();

        boolean isDragReady();

        void onDrop(DragSource source, Object item, int dropAction);
    }

    private final Launcher launcher;

    public UninstallDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be the Launcher activity itself; a wrapped context fails this cast.
        launcher = (Launcher) context;
    }

    public void setup(DragController dragController) {
        // It registers as a listener, to show and hide with each drag, and as a target, to take
        // drops.
        dragController.addDragListener(this);
        dragController.addDropTarget(this);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // Apps get the uninstall label; every other item gets the plain delete label.
        setText(info instanceof AppItemInfo ? R.string.delete_target_uninstall_label : R.string.delete_target_label);
        setVisibility(VISIBLE);
        // The bar starts one bar height above its place and slides down over 200 ms. Before its
        // first layout the height is 0, so the bar just appears.
        setTranslationY(-getHeight());
        animate().translationY(0).setDuration(200);
    }

    @Override
    public void onDragEnd() {
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are taken only while the bar is shown, that is, between onDragStart and onDragEnd.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onDragEnter(DragInfo dragInfo) {
        setActivated(true);
    }

    @Override
    public void onDragOver(DragInfo dragInfo, int x, int y, PointF velocity) {
    }

    @Override
    public void onDragExit(DragInfo dragInfo) {
        setActivated(false);
    }

    private boolean isSystemApp(AppItemInfo app) {
        ResolveInfo resolveInfo = launcher.getPackageManager().resolveActivity(app.getIntent(), 0);
        // The check resolves the app's launch intent. If nothing resolves, the app is not treated
        // as a system app and the drop goes ahead.
        return resolveInfo != null && resolveInfo.activityInfo != null
                && resolveInfo.activityInfo.applicationInfo != null
                && (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public boolean acceptDrop(DragInfo dragInfo) {
        Object info = dragInfo.info;
        // A ShortcutInfo with contents is a folder that holds items, and it is refused without a
        // message.
        if (info instanceof ShortcutInfo && ((ShortcutInfo) info).contents.size() > 0) {
            dragInfo.cancelled = true;
            return false;
        }
        if (info instanceof AppItemInfo && isSystemApp((AppItemInfo) info)) {
            dragInfo.cancelled = true;
            Toast.makeText(launcher, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** The app goes to the uninstaller, which removes it (and so its icon); anything else goes at once. */
    @Override
    public void onDrop(DragInfo dragInfo) {
        ItemInfo item = (ItemInfo) dragInfo.info;
        if (item instanceof AppItemInfo) {
            String pkg = ((AppItemInfo) item).getComponent().getPackageName();
            // ACTION_DELETE with a package: uri opens the system uninstall prompt. The icon stays
            // until the app is actually removed.
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkg, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcher.startActivity(intent);
        } else {
            // The item is deleted from the model first, then the rebind drops its view from the
            // home screen.
            launcher.getModel().deleteItem(item);
            launcher.bindItems();
        }
    }

    @Override
    public void onDragDone(DragInfo dragInfo) {
    }

    @Override
    public DropTarget getDropTargetDelegate(DragInfo dragInfo) {
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        launcher.getDragLayer().getLocationInDragLayer(this, loc);
    }
}
