package com.android.launcher3;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * The sizes the launcher lays out with on this screen.
 */
public class DeviceProfile {
    public final boolean isLandscape;
    /** A screen narrower than a tablet's (600 dp). */
    public final boolean isPhone;
    public final int availableWidthPx;
    public final int availableHeight;
    /** A workspace cell's width. */
    public final int cellWidth;
    /** The height a cell gives one line of its label. */
    public final int cellHeight;
    /** The width an icon takes in its cell. */
    public final int cellGap;
    public final int folderPreviewSize;
    /** The room kept on each side of the drawer's panel and search box. */
    public final int sideMargin;
    /** A folder icon's preview background: its size, how far down it stands, and the gap to the title. */
    public final int previewBackgroundSize;
    public final int previewBackgroundTopMargin;
    public final int folderNameGap;
    /** The icon's size on the workspace and in the hotseat. */
    public final int iconWidth;
    public final int iconHeight;
    public final int hotseatIconWidth;
    public final int hotseatIconHeight;
    private final Launcher launcher;

    public DeviceProfile(Launcher launcher) {
        this.launcher = launcher;
        Resources res = launcher.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        isLandscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        isPhone = res.getConfiguration().smallestScreenWidthDp < 600;
        availableWidthPx = dm.widthPixels;
        availableHeight = dm.heightPixels;
        // This works in whole pixels: 1080 px over 5 columns gives 216.
        cellWidth = availableWidthPx / LauncherConstants.getCellCountX();
        Paint label = new Paint();
        label.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));
        // This is the line spacing of 12 sp text, so it follows the user's font scale.
        cellHeight = label.getFontMetricsInt(null);
        cellGap = LauncherConfig.getIconWidth();
        folderPreviewSize = LauncherConfig.getIconWidth();
        // 8 dp is, for example, 24 px at density 3.
        sideMargin = DisplayUtils.dipToPx(launcher, 8);
        previewBackgroundSize = folderPreviewSize;
        previewBackgroundTopMargin = res.getDimensionPixelSize(R.dimen.folder_preview_top_margin);
        folderNameGap = res.getDimensionPixelSize(R.dimen.icon_text_spacing);
        // Workspace and hotseat icons share one size.
        iconWidth = hotseatIconWidth = LauncherConfig.getIconWidth();
        iconHeight = hotseatIconHeight = LauncherConfig.getIconHeight();
    }

    /** One width for each of edit mode's buttons, so the row is evenly sized. */
    public int getEditButtonWidth() {
        return launcher.getResources().getDimensionPixelSize(R.dimen.edit_button_width);
    }

    /** How far the view with this id stands in from each side of the drag layer. */
    public Rect getPadding(int viewId) {
        // The view must be laid out first; before layout the sizes are 0. An id not found gives a
        // null view, which fails in getDescendantRectRelativeToSelf.
        DragLayer dragLayer = launcher.getDragLayer();
        View v = launcher.findViewById(viewId);
        Rect r = new Rect();
        dragLayer.getDescendantRectRelativeToSelf(v, r);
        // Right and bottom are distances from the drag layer's far edges. A 100 px wide view at
        // left 20 in a 1080 px layer gives right 960.
        return new Rect(r.left, r.top, dragLayer.getWidth() - r.right, dragLayer.getHeight() - r.bottom);
    }
}
