/*
 * Drop zone that slides in at the top while a launcher item is dragged, animates a dropped item
 * into its icon and then removes it: a resolvable app is uninstalled, and shortcuts, folders and
 * widgets are deleted from the database. registerDragController wires it to a DragController, so
 * onDragStart, onDragEnter/onDragExit, acceptDrop, onDrop and onDragEnd arrive in the course of a
 * drag. The active flag gates isDropEnabled, and currentDrawable is set in onDragStart before any
 * hover transition or bounds computation uses it. The same slide-in animation also shows a
 * temporary text message in place of the icon.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavio.launcher.R;

public class DeleteDropTarget extends RelativeLayout implements DropTarget, DragListener {
    /**
     * Duration of the drop fly-in animation passed to animateView, 285 ms in total.
     */
    private static int flingDuration = 265 + 20;

    /**
     * Most recent slide-in animator; clearAnimation cancels it, and showMessage replaces it.
     */
    private ObjectAnimator animator;
    protected int transitionDuration;

    protected boolean active;
    protected int hoverColor = 0;

    private TransitionDrawable currentDrawable;
    private TransitionDrawable uninstallDrawable;

    Launcher launcher;
    ImageView icon;
    TextView message;
    boolean messageShowing = false;

	public DeleteDropTarget(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
        launcher = (Launcher) ctx;
    }

    /**
     * Cancels any running slide-in, then parks the view one full height above its position and
     * transparent; after a 300 ms delay the returned animator moves Y to 0 over 200 ms, and on
     * start it re-parks and makes the view opaque. For example, a height of 48 slides from Y=-48
     * to 0.
     */
    private ObjectAnimator createSlideInAnimator() {
        final float height = getHeight();
        setY(-height);
        setAlpha(0f);
        clearAnimation();

        ObjectAnimator disappearAnim = ObjectAnimator.ofFloat(this, "Y", 0);
        final long clearDelay = 300;
        disappearAnim.setStartDelay(clearDelay);
        disappearAnim.setDuration(200);
        disappearAnim.addListener(new AnimatorListenerAdapter(){@Override public void onAnimationStart(Animator animation) {
            setY(-height);
            setAlpha(1f);
        }});
        return disappearAnim;
    }
    
    /**
     * True only for an ItemInfo whose itemType is 0; any other object, including null, gives
     * false.
     */
    public static boolean isAppShortcut(Object o) {
        return o instanceof ItemInfo && ((ItemInfo) o).itemType == 0;
    }

    private void startHoverTransition() {
        currentDrawable.startTransition(transitionDuration);
    }

    /**
     * True only when the dragged info is an ItemInfo with itemType 1.
     */
    private boolean isShortcutDrop(DragInfo dragInfo) {
        if (dragInfo.info instanceof ItemInfo)
            return ((ItemInfo) dragInfo.info).itemType == 1;
        return false;
    }

    private boolean isFolderInfo(Object object) {
        return object instanceof FolderInfo;
    }

    private void resetHoverTransition() {
        currentDrawable.resetTransition();
    }

    private boolean isWidgetDrop(DragInfo dragInfo) {
        return dragInfo.info instanceof LauncherAppWidgetInfo;
    }

    /**
     * True only for a FolderInfo whose every item has a nonzero container and is deletable; one
     * item with container 0 or not deletable makes it false, and an empty folder gives true
     * because the loop never runs.
     */
    private boolean canDeleteFolder(Object info) {
        if (info instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) info;
            for (ItemInfo shortcutInfo : folderInfo.contents) {
                if (shortcutInfo.container != 0) {
                    if (!shortcutInfo.isDeletable()) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Resolves the item's intent through the package manager and reports true only for itemType 0
     * items whose resolved application carries FLAG_SYSTEM; a null resolve result or missing
     * activity or application info leaves it false.
     */
    private boolean isSystemApp(Object info) {
        boolean isSystem = false;
        if (info instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) info;
            ResolveInfo resolveInfo = launcher.getPackageManager().resolveActivity(itemInfo.intent, 0);
            if (resolveInfo != null && itemInfo.itemType == 0
                    && (resolveInfo.activityInfo != null)
                    && (resolveInfo.activityInfo.applicationInfo != null)
                    && (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSystem = true;
            }
        }
        return isSystem;
    }

    @Override
    public boolean acceptDrop(DragInfo dragInfo) {
    	dragInfo.deferDragViewCleanup = false;
    	boolean isAccepted = true;

    	Object dragInfoData = dragInfo.info;
    	launcher.getDropHandler().prepareRemove((DragObject) dragInfoData, true);
    	DragObject itemInfo  = (DragObject) dragInfoData;
		if (itemInfo instanceof FolderInfo && ((FolderInfo) itemInfo).contents.size() > 0) {
        	isAccepted = false;
        	dragInfo.cancelled = true;
        } else if (isSystemApp(itemInfo)){
        	isAccepted = false;
        	dragInfo.cancelled = true;
        	
        	CharSequence message = getResources().getText(R.string.uninstall_system_app_text);
            
            showMessage(message, 2500);
        }
		
        return isAccepted;
    }

    /**
     * Moves the drag view from its current rect in drag-layer coordinates to the rect from
     * computeBounds, scaled by target width over source width; for example, a 48-wide icon and a
     * 96-wide drag view give 0.5. The item is removed only in the completion Runnable, after the
     * animation ends.
     */
    private void animateDropToTarget(DragInfo dragInfo) {
        final DragInfo info = dragInfo;
        DragLayer layer = launcher.getDragLayer();
        Rect from = new Rect();
        layer.getViewRectRelativeToSelf(info.dragView, from);
        Rect to = computeBounds(dragInfo);
        float scale = (float) to.width() / from.width();
        float xParam = 0.1f;
        float yParam = 0.1f;

        layer.animateView(dragInfo.dragView, from, to, scale, 1f, 1f, xParam, yParam,
                flingDuration, new DecelerateInterpolator(2), new LinearInterpolator(), new Runnable() {
                	@Override
                    public void run() {
					  removeDroppedItem(info);
                }}, 0, null);
    }

    /**
     * Checks run in order: itemType 0, then itemType 1, then deletable folder, then widget; the
     * first match wins.
     */
    final void removeDroppedItem(DragInfo dragInfo) {
	    DragObject dragObject = (DragObject) dragInfo.info;
	    if (isAppShortcut(dragObject)) {
            ResolveInfo resolveInfo = launcher.getPackageManager().resolveActivity(
                    ((ItemInfo) dragObject).intent, 0);
            boolean applicationInUse = (resolveInfo == null || resolveInfo.activityInfo == null);
            
            // An app that no longer resolves is only removed as a shortcut; otherwise it is uninstalled.
            if (applicationInUse) {
                dragObject.itemType = 1;
                LauncherModel.deleteItemFromDatabase(launcher, dragObject);
            } else {
                launcher.uninstallApp(((ItemInfo) dragObject));
            }
	    } else if (isShortcutDrop(dragInfo)) {
	        LauncherModel.deleteItemFromDatabase(launcher, dragObject);
	        
    		// An item dragged out of a folder is also taken out of that folder's in-memory
    		// FolderInfo, so its contents match the database.
    		if (dragInfo.dragSource instanceof FolderLayout) {
    			FolderInfo folderInfo = (FolderInfo) ((FolderLayout) dragInfo
						.dragSource).getFolder().getInfo();
    			folderInfo.remove((ItemInfo) dragObject);
    		}
	    } else if (canDeleteFolder(dragObject)) {
	    	// The folder is removed from the launcher first, then from the database.
	    	FolderInfo folderInfo = (FolderInfo) dragObject;
            launcher.removeFolder(folderInfo);
            LauncherModel.deleteFolderFromDatabase(launcher, folderInfo);
	    } else if (isWidgetDrop(dragInfo)) {
	        // The widget is removed from the launcher and the database before its id is released,
	        // and widgetInfo and the host are captured as finals for the thread.
	        launcher.removeAppWidget((LauncherAppWidgetInfo) dragObject);
	        LauncherModel.deleteItemFromDatabase(launcher, dragObject);
	        
	        final LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) dragObject;
	        final LauncherAppWidgetHost launcherWidgetHost = launcher.getAppWidgetHost();
	        
	        if (launcherWidgetHost != null) {
		        // Release the widget id off the UI thread.
		        new Thread("deleteAppWidgetId") {
		            public void run() {
		            	launcherWidgetHost.deleteAppWidgetId(widgetInfo.appWidgetId);
		            }
		        }.start();
	        }
        }
    }

    /**
     * Needs currentDrawable, which is set in onDragStart; the drag view's measured size is paired
     * with the icon drawable's intrinsic size.
     */
    Rect computeBounds(DragInfo dragInfo) {
    	final int measuredWidth = dragInfo.dragView.getMeasuredWidth();
        final int measuredHeight = dragInfo.dragView.getMeasuredHeight();
        int delWidth = currentDrawable.getIntrinsicWidth();
        int delHeight = currentDrawable.getIntrinsicHeight();
        return computeDragRect(measuredWidth, measuredHeight, delWidth, delHeight);
    }

    /**
     * Locates the delete icon in drag-layer coordinates, shifts it right by this view's left
     * padding and centres it vertically in this view's measured height; for example, a height of
     * 64 and an icon height of 48 add 8 to the top.
     */
    Rect computeDragRect(int dragWidth, int dragHeight, int deleteIconWidth, int deleteIconHeight) {
        DragLayer dl = launcher.getDragLayer();
        Rect iconRect = new Rect();


        dl.getViewRectRelativeToSelf(findViewById(R.id.delete_icon), iconRect);
        int dragLeft = iconRect.left + getPaddingLeft();
        int dragTop = iconRect.top + (getMeasuredHeight() - deleteIconHeight) / 2;

        iconRect.set(dragLeft, dragTop, dragLeft + deleteIconWidth, dragTop + deleteIconHeight);

        // Keeps the icon's size but moves its top-left to where a drag-sized rect centred on the
        // icon would start; a 96-wide drag view and a 48-wide icon shift it left by 24.
        iconRect.offset(-(dragWidth - deleteIconWidth) / 2, -(dragHeight - deleteIconHeight) / 2);

        return iconRect;
    }

    @Override
    public DropTarget getDropTargetDelegate(DragInfo dragInfo) {
        // No other view handles drops on its behalf.
        return null;
    }

    public void registerDragController(Launcher launcher, DragController dragController) {
        // Register for drag-n-drop
    	dragController.addDragListener((DragListener) this);
    	dragController.addDropTarget((DropTarget) this);
    }

    @Override
    public void clearAnimation() {
        if (animator != null) {
            if ( animator.isRunning()) {
                animator.cancel();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Resources resources = getResources();
        transitionDuration = resources.getInteger(R.integer.config_dropTargetBgTransitionDuration);
        hoverColor = resources.getColor(R.color.delete_target_hover_tint);

        uninstallDrawable = (TransitionDrawable)
                resources.getDrawable(R.drawable.uninstall_target_selector);


        icon = (ImageView) findViewById(R.id.delete_icon);
        uninstallDrawable.setCrossFadeEnabled(true);

        message = (TextView) findViewById(R.id.message);
    }

    @Override
    public void onDragDone(DragInfo dragInfo) {

    }

    @Override
    public void onDragEnd() {
        if (!messageShowing) {
            launcher.showTopBar(true);
        }
        launcher.getWorkspace().onDragFinished();
        setVisibility(INVISIBLE);
        active = false;
    }

    @Override
    public void onDragEnter(DragInfo dragInfo) {
        setBackgroundResource(R.drawable.delete_zone_bg_active);
        dragInfo.dragView.setAlpha(0.7f);
        startHoverTransition();
    }

    @Override
    public void onDragExit(DragInfo dragInfo) {
        setBackgroundResource(R.drawable.delete_zone_bg_normal);
        dragInfo.dragView.setAlpha(1f);
        // An incomplete drag resets the hover look; when the drag is complete, the drag view is
        // tinted with hoverColor instead.
        if (!(dragInfo.dragComplete)) {
            resetHoverTransition();
        } else {
            dragInfo.dragView.setColor(hoverColor);
        }
    }

    @Override
    public void onDragOver(DragInfo dragInfo, int x, int y, PointF pointF) {

    }

    @Override
    public void onDragStart(DragSource dragSource, Object info, int dragAction) {
        if ((this.isFolderInfo(info) && !canDeleteFolder(info))
        		|| launcher.isWorkspaceLocked() || launcher.getWorkspace().isSwitchingState()) {
        	return;
        }

        launcher.showTopBar(false);
        setVisibility(VISIBLE);

        if (isAppShortcut(info)) {
            icon.setImageDrawable(uninstallDrawable);
            currentDrawable = uninstallDrawable;
        } else {
            icon.setImageDrawable(uninstallDrawable);
            currentDrawable = uninstallDrawable;
        }

        // From here until onDragEnd, isDropEnabled reports true.
        active = true;
        resetHoverTransition();
        ((ViewGroup)getParent()).setVisibility(VISIBLE);
        animator = createSlideInAnimator();
        animator.start();
        
	}

    @Override
    public void onDrop(DragInfo dragInfo) {
        animateDropToTarget(dragInfo);
    }

    @Override
    public boolean isDropEnabled() {
        return active;
    }

    @Override
    public void getLocationInDragLayer(int[] inOutLoc) {
       launcher.getDragLayer().getLocationInDragLayer(this, inOutLoc);
    }

    /**
     * Always hides and later restores the top bar.
     */
    public void showMessage(CharSequence text, int duration) {
        showMessage(text, duration, true);
    }

    /**
     * Text becomes visible when the slide starts, after its 300 ms delay, and stays for duration
     * ms after the 200 ms slide ends; for example, 2500 hides it about 3000 ms after the call.
     * Storing the animator lets clearAnimation cancel it, and Android calls onAnimationEnd after a
     * cancel too, so the hide is still scheduled.
     */
    public void showMessage(CharSequence text, final int duration,
            final boolean updateLauncher) {
        if (updateLauncher) {
            launcher.showTopBar(false);
        }
        ObjectAnimator slideIn = createSlideInAnimator();
        animator = slideIn;
        message.setText(text);
        // While set, onDragEnd leaves the top bar hidden.
        messageShowing = true;
        slideIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the icon view and hides the whole zone once the message has
                        // shown for duration ms.
                        message.setVisibility(GONE);
                        icon.setVisibility(VISIBLE);
                        if (updateLauncher) {
                            launcher.showTopBar(true);
                        }
                        messageShowing = false;
                        setVisibility(INVISIBLE);
                    }
                }, duration);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The icon is hidden and the message shown only when the slide actually starts,
                // after the start delay.
                setVisibility(VISIBLE);
                icon.setVisibility(INVISIBLE);
                message.setVisibility(VISIBLE);
            }
        });
        slideIn.start();
    }
}
