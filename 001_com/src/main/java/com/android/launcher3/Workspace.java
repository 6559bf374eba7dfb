package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvavio.launcher.model.AppItemInfo;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.LauncherPrefs;
import com.valvavio.launcher.model.LauncherProvider;
import com.valvavio.launcher.model.ShortcutInfo;

/**
 * The home screen's pages, one CellLayout for each screen. Its icons are dragged from here; an
 * item dropped on a free cell of the page shown moves there, an app dropped on an app makes a
 * folder of the two, and one dropped on a folder goes in.
 */
public class Workspace extends PagedView implements DropTarget, DragSource {

    /**
     * The icon view being dragged from here. It is hidden during the drag and shown again in
     * onDropCompleted.
     */
    private View dragCell;
    private float savedScale = 1f;

    /** How a page comes in when the pages turn. */
    public enum TransitionEffect {
        Standard, Cube, Tablet, ZoomIn
    }

    /** The effect the page swipes show; edit mode sets Standard for its stay and restores this. */
    public static class WorkspaceTransitionEffect {
        private TransitionEffect effect;

        WorkspaceTransitionEffect(TransitionEffect effect) {
            this.effect = effect;
        }

        public TransitionEffect getEffect() {
            return effect;
        }

        public void setEffect(TransitionEffect effect) {
            this.effect = effect;
        }
    }

    /** The prefs key of the effect chosen in edit mode. */
    public static final String TRANSITION_EFFECT_KEY = "workspace_transition_effect";

    /**
     * The effect is read once, when the view is made. The stored name must match a
     * TransitionEffect constant, because valueOf throws on any other name.
     */
    private final WorkspaceTransitionEffect transitionEffect = new WorkspaceTransitionEffect(TransitionEffect.valueOf(
            LauncherPrefs.getInstance().getString(TRANSITION_EFFECT_KEY, TransitionEffect.Standard.name())));
    /** Set while edit mode moves the workspace in or out of its overview. */
    private boolean switchingState;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayout addPage(int countX, int countY) {
        CellLayout page = new CellLayout(getContext());
        page.setGridSize(countX, countY);
        page.setOnLongClickListener(this);
        // A long-clickable page takes the touches: it hands them to the quick panel's fling too.
        page.setOnTouchListener(getLauncher().getFlingTouchListener());
        addView(page);
        return page;
    }

    public WorkspaceTransitionEffect getWorkspaceTransitionEffect() {
        return transitionEffect;
    }

    public boolean isSwitchingState() {
        return switchingState;
    }

    public void setSwitchingState(boolean switching) {
        switchingState = switching;
    }

    /**
     * A page turned: the page come in shows the effect, from its start to its place. Moving left of
     * the first page shows the zero screen, where there is one.
     */
    @Override
    public void setCurrentPage(int page) {
        if (page < 0) {
            getLauncher().showCustomScreen();
        }
        // This is taken before the turn, to tell whether the page changed and in which direction.
        int from = getCurrentPage();
        super.setCurrentPage(page);
        final View in = getChildAt(getCurrentPage());
        // No animation runs when there is no page, when the page didn't change, or for Standard.
        if (in == null || getCurrentPage() == from || transitionEffect.getEffect() == TransitionEffect.Standard) {
            return;
        }
        final boolean forward = getCurrentPage() > from;
        final TransitionEffect effect = transitionEffect.getEffect();
        // Progress runs from 1 to 0 over 300 ms, and each frame sets the page's transform.
        android.animation.ValueAnimator va = android.animation.ValueAnimator.ofFloat(1f, 0f);
        va.setDuration(300);
        va.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                applyEffect(effect, in, (Float) animation.getAnimatedValue(), forward);
            }
        });
        // The page is put in its start pose before the animator's first frame, so it is never seen
        // at rest first.
        applyEffect(effect, in, 1f, forward);
        va.start();
    }

    /** Shows the page at progress (1 at the start of the turn, 0 in its place). */
    static void applyEffect(TransitionEffect effect, View page, float progress, boolean forward) {
        float side = forward ? 1f : -1f;
        switch (effect) {
            case Cube:
                // Cube turns around the edge next to the old page. Going forward it swings in from
                // 90° around the left edge; going back, around the right edge.
                page.setPivotX(forward ? 0 : page.getWidth());
                page.setPivotY(page.getHeight() / 2f);
                page.setRotationY(90f * progress * side);
                break;
            case Tablet:
                // Tablet tilts by up to 30° around the page's pivot, with the opposite sign to
                // Cube.
                page.setRotationY(-30f * progress * side);
                break;
            case ZoomIn:
                // ZoomIn grows the page from half size to full: progress 1 gives scale 0.5, and
                // progress 0 gives 1.
                page.setScaleX(1f - 0.5f * progress);
                page.setScaleY(1f - 0.5f * progress);
                break;
            default:
                break;
        }
    }

    public CellLayout getPage(int index) {
        return (CellLayout) getChildAt(index);
    }

    /** The page shown, as a rect in the drag layer. */
    public void getPageAreaRelativeToDragLayer(Rect outArea) {
        getLauncher().getDragLayer().getDescendantRectRelativeToSelf(getPage(getCurrentPage()), outArea);
    }

    /**
     * Puts the page at its resting scale, where a drop onto it ends, to measure there;
     * clearFinalTransitionTransform puts its scale back.
     */
    public void setFinalTransitionTransform(CellLayout page) {
        // There is one saved slot, so each set must be followed by its clear before the next set,
        // or the first scale is lost.
        savedScale = page.getScaleX();
        page.setScaleX(1f);
        page.setScaleY(1f);
    }

    public void clearFinalTransitionTransform(CellLayout page) {
        page.setScaleX(savedScale);
        page.setScaleY(savedScale);
    }

    private Launcher getLauncher() {
        return (Launcher) getContext();
    }

    /** A long press on a page's free space opens edit mode. */
    @Override
    public boolean onLongClick(View v) {
        getLauncher().enterEditMode(true, null);
        return true;
    }

    /** Drags the icon v (of the workspace or the hotseat); it is hidden until the drop ends. */
    public void startDrag(View v) {
        // The bitmap is at least 1×1 px, because createBitmap throws on a zero size, as for a view
        // not yet laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        dragCell = v;
        // The view is hidden only after the snapshot is drawn, so the drag picture still shows the
        // icon.
        v.setVisibility(INVISIBLE);
        // The view's tag is the ItemInfo that the drop handlers read back as dragInfo.info.
        getLauncher().getDragController().startDrag(v, b, this, v.getTag(), DragController.DRAG_ACTION_MOVE);
    }

    /** The cell of the page shown under the drag layer's point x, y. */
    int[] findCell(int x, int y) {
        CellLayout page = getPage(getCurrentPage());
        int[] loc = new int[2];
        getLauncher().getDragLayer().getLocationInDragLayer(page, loc);
        // The cell is the point less the page's place and padding, divided by the cell size (at
        // least 1). For example, x 300, page at 20, padding 16, cell 132: (300-20-16)/132 = 2.
        int cellX = (x - loc[0] - page.getPaddingLeft()) / Math.max(1, page.getCellWidth());
        int cellY = (y - loc[1] - page.getPaddingTop()) / Math.max(1, page.getCellHeight());
        // The cell is clamped to the grid, so a point past an edge maps to the nearest edge cell.
        return new int[] {Math.max(0, Math.min(cellX, page.getCountX() - 1)),
                Math.max(0, Math.min(cellY, page.getCountY() - 1))};
    }

    @Override
    public boolean isDropEnabled() {
        // At least one page is needed, because findCell reads the current page.
        return getChildCount() > 0;
    }

    @Override
    public void onDragEnter(DragInfo dragInfo) {
    }

    @Override
    public void onDragOver(DragInfo dragInfo, int x, int y, PointF velocity) {
    }

    @Override
    public void onDragExit(DragInfo dragInfo) {
    }

    /** The item under the drag layer's point x, y on the page shown, or null. */
    private ItemInfo itemAt(int x, int y) {
        int[] cell = findCell(x, y);
        View there = getPage(getCurrentPage()).getChildAt(cell[0], cell[1]);
        return there == null ? null : (ItemInfo) there.getTag();
    }

    private static boolean isFolder(ItemInfo item) {
        return item instanceof ShortcutInfo && item.itemType == 2;
    }

    /**
     * A free cell or the dragged item's own takes it; an app dropped on another app or on a folder
     * goes into a folder.
     */
    @Override
    public boolean acceptDrop(DragInfo dragInfo) {
        ItemInfo there = itemAt(dragInfo.x, dragInfo.y);
        // The dragged item's own cell counts as free, so a drop in place is accepted.
        return there == null || there == dragInfo.info
                || (dragInfo.info instanceof AppItemInfo && (there instanceof AppItemInfo || isFolder(there)));
    }

    @Override
    public void onDrop(DragInfo dragInfo) {
        ItemInfo item = (ItemInfo) dragInfo.info;
        ItemInfo there = itemAt(dragInfo.x, dragInfo.y);
        LauncherProvider model = getLauncher().getModel();
        // An app dropped on another app makes a new folder, and the app already there goes in
        // first. The drop then continues as a folder drop below.
        if (there instanceof AppItemInfo && there != item) {
            ShortcutInfo folder = model.addFolder(getContext().getString(R.string.folder_name), there);
            // Inside a folder the screen is -1 and x is the place among its contents; the app
            // already there takes 0.
            model.moveItem(there, folder.id, -1, 0, 0);
            there = folder;
        }
        // This branch returns before bindItems and does not move the item in the model itself.
        if (isFolder(there) && there.folderIcon != null) {
            // The dragged picture flies into the shown folder icon's preview, which shows the item on landing.
            BaseFolderIcon icon = there.folderIcon;
            Rect to = new Rect();
            float scale = getLauncher().getDragLayer().getDescendantRectRelativeToSelf(icon, to);
            // The drag view must outlive the drag so the animation can fly it, and its cleanup is
            // left to this path.
            dragInfo.deferDragViewCleanup = true;
            ((ViewGroup) dragCell.getParent()).removeView(dragCell);
            icon.animateIntoFolder(item, dragInfo.dragView, to, scale, ((ShortcutInfo) there).contents.size(), null, null);
            return;
        } else if (isFolder(there)) {
            model.moveItem(item, there.id, -1, ((ShortcutInfo) there).contents.size(), 0);
        } else {
            int[] cell = findCell(dragInfo.x, dragInfo.y);
            // screenIds is indexed by page, so it must stay in step with the pages shown.
            model.moveItem(item, ItemInfo.CONTAINER_DESKTOP, model.screenIds.get(getCurrentPage()), cell[0], cell[1]);
        }
        getLauncher().bindItems();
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
        getLauncher().getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void onDropCompleted(View target, DragInfo dragInfo, boolean success) {
        // The view is shown again whatever the outcome. After a drop into a shown folder icon, it
        // has already been removed from its parent.
        dragCell.setVisibility(VISIBLE);
        dragCell = null;
    }
}
