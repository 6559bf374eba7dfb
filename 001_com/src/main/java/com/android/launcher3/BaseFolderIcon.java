package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavio.launcher.model.CellItem;
import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.ShortcutInfo;
import com.valvavio.launcher.model.external.Logger;

import java.util.ArrayList;

/**
 * A folder's icon on the home screen: a preview of the folder's items over a background, and the
 * folder's title under it. The variant lays the preview out and animates items into it.
 */
public abstract class BaseFolderIcon extends FrameLayout {

    /** How the preview lays out its items; NONE leaves it to the launcher's portal mode. */
    public enum DrawingType {
        GRID, PALLET, STACK, NONE
    }

    /** Where one item of the preview is drawn, how large and how bright. */
    public static class PreviewItem {
        public float x;
        public float y;
        public float scale;
        public int alpha;
        public Drawable drawable;

        public PreviewItem(float x, float y, float scale, int alpha) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.alpha = alpha;
        }
    }

    /** Told about an item's animation into the folder. */
    public interface AnimationCallback {
    }

    protected final Logger.LogTag logTag = new Logger.LogTag("FolderIcon");
    protected BubbleTextView folderName;
    /** The theme's icons, which give the preview's background. */
    protected IconRenderer folderInfo;
    protected ImageView previewBackground;
    protected ItemInfo item;
    protected Launcher launcher;
    protected Folder folder;
    protected ClickHandler clickHandler;
    /** Items flying into the folder, left out of the preview until they land. */
    protected final ArrayList<CellItem> pendingRemovals = new ArrayList<>();
    protected boolean animating;
    protected PreviewItem previewItem = new PreviewItem(0, 0, 1, 0);
    protected PreviewItem tempItem = new PreviewItem(0, 0, 1, 0);
    protected final Rect bounds = new Rect();
    /** Where the preview's area stands in this view. */
    protected float offsetX;
    protected float offsetY;
    /** The items' icon size, as drawn in the folder. */
    protected int iconSize;
    /** The preview's area, square. */
    protected int availableSpace;
    /** A preview item's size, its scale from the icon size, and the room above it for a stack. */
    protected float previewSize;
    protected float baseScale;
    protected float spacing;

    public BaseFolderIcon(Context context) {
        super(context);
    }

    public BaseFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static DrawingType getPreviewItemDrawingType() {
        // Static, so subclasses can only hide it; a call through this class always gets NONE.
        return DrawingType.NONE;
    }

    public abstract void animateIntoFolder(CellItem cellItem, DragView dragView, Rect iconToPreviewBounds,
            float previewViewScale, int index, Runnable r, AnimationCallback callback);

    protected abstract int getNumItemsInPreview();

    public abstract PreviewItem getPreviewItemPosition(int index, PreviewItem position);

    public abstract void animatePreview(Drawable drawable, int duration, boolean reverse, Runnable onEndRunnable);

    /** Puts the item into this folder, after its last item, in the database too. */
    protected void applyCellItem(CellItem cellItem) {
        // Requires the folder's item to be a ShortcutInfo; any other type throws
        // ClassCastException.
        ShortcutInfo info = (ShortcutInfo) item;
        // The item count before the move is the new item's position, so it lands after the last
        // item.
        launcher.getModel().moveItem((ItemInfo) cellItem, info.id, -1, info.contents.size(), 0);
        folder.bind(info);
        invalidate();
    }

    /** Sizes the preview for items drawn like d, in the preview background's area. */
    protected void setPreviewDrawable(Drawable d) {
        // Uses the drawable's intrinsic width; a drawable with no intrinsic size gives -1 and so a
        // negative scale.
        computePreviewDrawingParams(d.getIntrinsicWidth());
    }

    /** The preview is sized for the launcher's icons as soon as this view has its size. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs after measuring, so the measured width used for the centring is already set.
        computePreviewDrawingParams(LauncherConfig.getIconWidth());
    }

    private void computePreviewDrawingParams(int drawableSize) {
        iconSize = drawableSize;
        // Requires a fixed pixel width; MATCH_PARENT or WRAP_CONTENT would make the sizes below
        // negative.
        availableSpace = previewBackground.getLayoutParams().width;
        // For example, a 96 px background with 48 px icons gives previewSize 72, baseScale 1.5 and
        // spacing 24.
        previewSize = availableSpace * 0.75f;
        // A zero icon size makes this float division give Infinity.
        baseScale = previewSize / iconSize;
        spacing = availableSpace - previewSize;
        // Centres the preview area horizontally: a width of 120 with 96 of space gives offsetX 12.
        offsetX = (getMeasuredWidth() - availableSpace) / 2f;
        // The cast requires the preview background to sit directly in a FrameLayout.
        offsetY = ((LayoutParams) previewBackground.getLayoutParams()).topMargin;
    }

    /** The icon of an item's view. */
    protected Drawable getItemDrawable(TextView v) {
        // Index 1 is the top compound drawable, where the icon sits above its label; it is null if
        // none is set.
        return v.getCompoundDrawables()[1];
    }
}
