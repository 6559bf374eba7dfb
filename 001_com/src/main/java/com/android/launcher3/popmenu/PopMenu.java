/*
 * Shows a short list of actions for an app icon when the user flings up or down on it. onTouch is
 * attached to icon views and tracks the pointer and its velocity. Once a vertical move passes the
 * touch slop, touchState becomes 1, and on ACTION_UP a long and fast enough drag calls showMenu
 * with gesture 0 (up) or 1 (down). showMenu fills menuItems from PopMenuRecommender2, places the
 * list above or below the icon, may stack a recommend bar beside it, lays a bitmap snapshot over
 * the icon and starts rendering. An up or cancel touch on this overlay calls hide, which undoes
 * all of that, while launch runs an action chosen in PopMenuGroup for the icon stored in
 * anchorView.
 */
package com.android.launcher3.popmenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.PreviewDrawable;
import com.android.launcher3.FolderIcon;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherConstants;
import com.android.launcher3.R;
import com.android.launcher3.render.RenderManager;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.launcher3.plugin.config.AdConfigUtils;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;

import java.util.ArrayList;
import java.util.List;

public class PopMenu extends RelativeLayout implements View.OnTouchListener, PopMenuGroup.ActionLauncher {

    public static final Logger.LogTag logger = new Logger.LogTag("PopMenu");

    /**
     * Read once in the constructor and used only by exceedsScreenWidth; a later rotation does not
     * update them.
     */
    private int screenWidth, screenHeight;
    private int iconWidth, iconHeight;
    /**
     * Half of workspace_max_gap, kept as vertical space between the icon and the menu in both
     * placement passes.
     */
    private int gap;

    /**
     * The menu's height is itemHeight times the item count plus the recommend bar height, and its
     * width is always itemWidth.
     */
    private int itemWidth;
    private int itemHeight;

    private int hotseatIconWidth, hotseatIconHeight;

    private Launcher launcher;

    /**
     * Obtained lazily by trackVelocity on the first event and released by resetTouchState on up or
     * cancel, so one tracker spans one gesture.
     */
    private VelocityTracker velocityTracker;//用于表示跟踪移动事件velocity的类 速度跟踪
    /**
     * Where the gesture started; handleMove measures both axis offsets from this point.
     */
    private float downX;
    private float downY;
    /**
     * Set only at ACTION_DOWN, so updateTouchState and dragDistance measure the pointer against
     * the down position.
     */
    private float lastX;
    private float lastY;
    /**
     * Scaled paging slop: a move larger than this cancels the icon's long press and, vertically,
     * marks a possible menu drag.
     */
    private int touchSlop;
    /**
     * Cap passed to computeCurrentVelocity so a single jumpy sample cannot give an unbounded
     * speed.
     */
    private int maxFlingVelocity;

    /**
     * Sum of the absolute vertical offsets seen on each move while touchState is 1; a fling needs
     * more than 25 px.
     */
    private float dragDistance;
    /**
     * 500 dp in pixels; a fling needs a speed above half of it, e.g. density 2 gives 1000, so more
     * than 500 px/s.
     */
    private int flingThreshold;
    private float density;

    /**
     * Holds menuList and, when shown, recommendContainer; the order they are added in puts the bar
     * above or below the list. It is added to this view in showMenu and emptied and removed in
     * hide.
     */
    private ViewGroup menuContainer;
    private PopMenuGroup menuList;
    private FrameLayout recommendContainer;
    /**
     * Padding put on the side of recommendContainer that faces the list.
     */
    private int recommendGap;

    /**
     * Only the branch taken when this is true adds menuList and the recommend bar into
     * menuContainer and starts their animations.
     */
    private boolean animate = true;//默认动画显示

    // 0: rest, 1: vertical drag that may open the menu
    private int touchState = 0;
    /**
     * Pointer id taken at ACTION_DOWN; while it is INVALID_POINTER_ID, moves skip handleMove.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Blocks a second showMenu while a menu is up; hide acts only when it is true, and
     * onTouchEvent consumes events while it is true.
     */
    private boolean menuShown = false;
    private PopMenuRecommender2 menuProvider;
    /**
     * Reused list, cleared on each showMenu; its first item's swipe type selects the recommend
     * filter and the recommender's content.
     */
    private List<PopMenuItem> menuItems = new ArrayList<PopMenuItem>();
    /**
     * Bitmap of the anchor icon drawn at the icon's place while the menu shows; hide removes it
     * and drops the reference.
     */
    private ImageView iconSnapshot;

    /**
     * Icon the menu was opened for; launch needs it non-null, and hide clears it.
     */
    private View anchorView;
    /**
     * Fetched lazily from the launcher; startRender is called on show and stopRender on hide.
     */
    private RenderManager dragController;

    /**
     * Created only when the recommend bar is shown; its views are destroyed when the bar is closed
     * or the menu hides.
     */
    private PopMenuRecommender recommendHelper;
    /**
     * Short flattened component name of the anchor app, used as the key in the "PopMenuRecommend"
     * preferences, where 1 means the user closed the bar for that app. It is left unchanged when
     * the item has no component.
     */
    private String componentKey;
    /**
     * True when the menu sits above the icon. The close button then hides the bar rather than
     * removing it, so its space in menuContainer stays put.
     */
    private boolean isAboveAnchor;
    /**
     * Last laid-out height and the size of the last change, used by onLayout to move the shown
     * menu.
     */
    private int lastHeight;
    private int heightDelta;

    /**
     * Casts the context to Launcher, so this view must be inflated from a Launcher. Sizes, slops
     * and thresholds are read once here. The three child layouts are inflated with this as parent
     * for their layout params but not attached, so showMenu can add them later.
     */
    public PopMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //保存当前Activity对象
        launcher = (Launcher) context;

        Resources resources = launcher.getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        screenHeight = resources.getDisplayMetrics().heightPixels;

        //item 宽高
        itemWidth = resources.getDimensionPixelSize(R.dimen.pop_menu_item_width);
        itemHeight = resources.getDimensionPixelSize(R.dimen.pop_menu_item_height);

        DeviceProfile grid = launcher.getDeviceProfile();
        iconWidth = grid.iconWidth;
        iconHeight = grid.iconHeight;

        hotseatIconHeight = grid.hotseatIconHeight;
        hotseatIconWidth = grid.hotseatIconWidth;

        gap = resources.getDimensionPixelSize(R.dimen.workspace_max_gap) / 2;

        ViewConfiguration configuration = ViewConfiguration.get(context);//获取buttons，screen sized dimensions的状态
        touchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        //获取手机屏幕密度
        density = context.getResources().getDisplayMetrics().density;
        flingThreshold = (int) (500 * density);

        menuProvider = new PopMenuRecommender2(context);

        menuContainer = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.pop_menu_group, this, false);
        menuList = (PopMenuGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.popmenu_list, this, false);
        recommendContainer = (FrameLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.popmenu_recommend_container, this, false);
        recommendGap = getResources().getDimensionPixelSize(R.dimen.popmenu_recommend_gap);

        Logger.info(logger, "px->     mGap(recommend):" + recommendGap + "  mIconHeight:" + iconHeight + "" +
                "     mHotseatIconHeight:" + hotseatIconHeight);
    }

    public PopMenu(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle to the three-argument constructor.
        this(context, attrs, -1);
    }

    /**
     * The first layout only records the height. On a later changed layout with a new height, the
     * difference is taken off every child's topMargin while the menu shows. For example, 1920 to
     * 1800 gives a delta of 120, so the menu and snapshot move up 120 px. The children's params
     * must be RelativeLayout.LayoutParams, as showMenu adds them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (lastHeight == 0) {
            lastHeight = getMeasuredHeight();
        } else if (lastHeight != getMeasuredHeight() && changed)
        {
            heightDelta = lastHeight - getMeasuredHeight();
            lastHeight = getMeasuredHeight();

            if (menuShown) {
                // 按高度变化平移所有子视图
                int count = getChildCount();
                for (int index = 0; index < count; index++) {
                    View child = getChildAt(index);
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                    layoutParams.topMargin -= heightDelta;
                    child.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Gives the recommend_view_height dimension when the bar will show and 0 otherwise, so
     * placement math can add it unconditionally.
     */
    private int getRecommendHeight(boolean shouldShowRecommendBar) {
        int height = 0;
        if (shouldShowRecommendBar) {
            Resources resources = launcher.getResources();
            height = resources.getDimensionPixelSize(R.dimen.popmenu_recommend_view_height);
        }
        return height;
    }

    /**
     * All four checks must hold: plugin state 2 for "popmenu_recommend", every provider enabled, a
     * known component the user has not closed (the stored value defaults to 0), and a filter that
     * accepts the first item's swipe type. An empty menuItems passes the last check, so this must
     * run after menuItems is filled.
     */
    private boolean shouldShowRecommend() {

        SharedPreferences preferences = launcher.getSharedPreferences("PopMenuRecommend", Context.MODE_PRIVATE);
        boolean isOn = AdConfigUtils.getPluginState(AdConfigFactory.createAdConfig(launcher), "popmenu_recommend") == 2;
        boolean providerEnabled = menuProvider.getAllEnabled();
        boolean shouldShow = (null != componentKey) && preferences.getInt(componentKey, 0) == 0;
        boolean shouldShowTypeMatched = menuItems.size() > 0 ? AdConfigFactory.getAdConfig()
                .getFilterPopmenu(menuItems.get(0).getSwipeType().toString()) : true;

        return isOn && providerEnabled && shouldShow && shouldShowTypeMatched;

    }

    /**
     * Builds a 200 ms zoom from 0 to full size whose pivot is the menu corner nearest the icon.
     * isTop true, meaning the menu is above, pivots on the bottom edge, and isLeft false pivots on
     * the right edge. For example, a menu above the icon and shifted left grows from its
     * bottom-right corner.
     */
    private ScaleAnimation createScaleAnimation(boolean isLeft, boolean isTop) {
        ScaleAnimation zoomAnim;
        if (!isLeft && isTop) {  //右下
            zoomAnim = new ScaleAnimation(0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 1);
        } else if (!isLeft && !isTop) { //右上
            zoomAnim = new ScaleAnimation(0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
        } else if (isLeft && isTop) { //左下
            zoomAnim = new ScaleAnimation(0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
        } else //左上
        {
            zoomAnim = new ScaleAnimation(0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
        }

        zoomAnim.setDuration(200);
        zoomAnim.setInterpolator(new AccelerateInterpolator());
        return zoomAnim;
    }

    // 检测网络是否可用
    private boolean isNetworkAvailable() {
        // True only when the connectivity service exists and its active network reports itself
        // available; no active network gives false.
        boolean isOK = false;
        ConnectivityManager conn = (ConnectivityManager) launcher
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conn != null
                && conn.getActiveNetworkInfo() != null
                && conn.getActiveNetworkInfo().isAvailable()) {
            isOK = true;
        }

        return isOK;
    }

    /**
     * Returns true only when the menu was actually added. Folder icons and icons with no actions
     * get no menu; for those, an upward swipe (gesture 0) still closes the launcher overlays.
     * Anything that is not a BubbleTextView with an ItemInfo tag is ignored.
     */
    public boolean showMenu(View anchorView, int gesture) // anchorView 为滑动的 BubbleView
    {
        // gesture 0: swipe up, 1: swipe down
        if (anchorView instanceof FolderIcon) {
            if (gesture == 0) {
                launcher.closeOverlays();
            }
            return false;
        }

        // The menuShown check keeps a second fling from stacking another copy of the views.
        if (menuShown || anchorView == null || !(anchorView instanceof BubbleTextView)) {
            return false;
        }

        Object tag = anchorView.getTag();
        if (tag == null || !(tag instanceof ItemInfo)) {
            return false;
        }
        ItemInfo itemInfo = (ItemInfo) tag;

        ComponentName component = itemInfo.getComponentName();
        if (component != null) {
            componentKey = component.flattenToShortString();
        } else {
            Logger.debug(logger, itemInfo + " ComponentName null.");
        }

        // menuItems is cleared and refilled for this component; a null component is passed on as
        // it is.
        menuItems.clear();
        //获取对应组件 action
        menuProvider.fillForComponent(menuItems, itemInfo.getComponentName());

        if (menuItems.size() < 1) {
            if (gesture == 0) {
                launcher.closeOverlays();
            }
            return false;
        }

        // The network check comes first, so shouldShowRecommend is skipped when offline.
        boolean shouldShowRecommendBar = isNetworkAvailable() && shouldShowRecommend();
        int recommendViewHeight = getRecommendHeight(shouldShowRecommendBar);

        // Ends true when the menu goes above the icon and false when it goes below; it feeds isTop
        // and isAboveAnchor.
        boolean fromLeft = true;

        int[] iconLocation = new int[2];
        int width = anchorView.getWidth();
        int height = anchorView.getHeight();

        // -101: hotseat container
        boolean isHotseat = itemInfo.container == -101L;

        // Starts as the icon's offset inside the anchor view, e.g. width 200 and iconWidth 140
        // give x = 30. It is then converted to root coordinates and made relative to this view by
        // subtracting this view's own root position.
        iconLocation[0] = (width - (isHotseat ? hotseatIconWidth : iconWidth)) / 2;
        iconLocation[1] = (height - (isHotseat ? hotseatIconHeight : iconHeight) + iconWidth) / 2;
        int[] offset = new int[2];
        offset[0] = offset[1] = 0;

        ImageHelper.getCoordinatesRelativeTo(anchorView, anchorView.getRootView(), iconLocation, false);
        ImageHelper.getCoordinatesRelativeTo(this, getRootView(), offset, false);

        iconLocation[0] -= offset[0];
        iconLocation[1] -= offset[1];

        // Tells menuList whether a menu at this x would run past the screen's right edge.
        boolean exceedX = exceedsScreenWidth(iconLocation[0]);

        // Final menu bounds in this view's coordinates; they become the margins of menuContainer.
        Rect menuRect = computeMenuRect(iconLocation[0], iconLocation[1],
                menuItems.size(), gesture, recommendViewHeight);

        // Fixed item width and wrap-content height, pinned to the top-left by margins, so position
        // comes only from menuRect.
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(getResources()
                .getDimensionPixelSize(R.dimen.pop_menu_item_width), LayoutParams.WRAP_CONTENT);
        listParams.addRule(ALIGN_PARENT_LEFT);
        listParams.addRule(ALIGN_PARENT_TOP);
        listParams.leftMargin = menuRect.left;
        listParams.topMargin = menuRect.top;

        menuList.setItems(menuItems, exceedX);
        menuList.setActionLauncher(this);

        // The listener is set again on each show. Storing 1 makes shouldShowRecommend false for
        // this component from then on.
        ImageView close = (ImageView) recommendContainer.findViewById(R.id.popmenu_recommend_close);
        if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != componentKey) {
                        SharedPreferences preferences = launcher.getSharedPreferences("PopMenuRecommend",
                                Context.MODE_PRIVATE);
                        preferences.edit().putInt(componentKey, 1).commit();
                        Logger.debug(logger, "### " + componentKey + "  closed!");

                        if (isAboveAnchor) {
                            recommendContainer.setVisibility(INVISIBLE);
                        } else {
                            ((ViewGroup) recommendContainer.getParent()).removeView(recommendContainer);
                        }

                        if (recommendHelper != null) {
                            recommendHelper.destroyViews();
                        }
                    }
                }
            });
        }

        // Repeats the placement checks of computeMenuRect, without the left-edge clamp, to learn
        // which side the menu lands on and pick the zoom pivot. For example, gesture 0 with the
        // icon at y=100, 3 items of 120, iconWidth 140 and gap 20 moves up 450 to top -350. That
        // is out of bounds, so the rect moves down 90 instead and fromLeft becomes false.
        if (animate) {
            int left, top, right, bottom;
            left = iconLocation[0];
            top = iconLocation[1];
            right = iconLocation[0] + itemWidth;
            bottom = iconLocation[1] + itemHeight * menuItems.size() + recommendViewHeight;
            Rect hotRect = new Rect(left, top, right, bottom);

            if (gesture == 0) {
                hotRect.offset(0, -(iconWidth / 2 + itemHeight * menuItems.size() + recommendViewHeight + gap));
                fromLeft = true;
            } else if (gesture == 1) {
                hotRect.offset(0, iconWidth / 2 + gap);
                fromLeft = false;
            }

            if (hotRect.top < 0) {
                hotRect.set(left, top, right, bottom);
                hotRect.offset(0, iconWidth / 2 + gap);
                fromLeft = false;
            }

            // This runs after the top check, so when both edges overflow the menu ends up above
            // the icon.
            if (hotRect.bottom > getValidHeight()) {
                hotRect.set(left, top, right, bottom);
                hotRect.offset(0, -(iconWidth / 2 + itemHeight * menuItems.size() + recommendViewHeight + gap));
                fromLeft = true;
            }

            boolean isLeft;
            // Right overflow moves the rect left by itemWidth minus half the icon width, e.g. 70 -
            // 300 = -230, and pivots the zoom on the right.
            if (hotRect.right > getValidWidth()) {
                hotRect.offset(iconWidth / 2 - itemWidth, 0);
                isLeft = false;
            } else {
                isLeft = true;
            }

            boolean isTop = fromLeft;
            ScaleAnimation zoomAnim = createScaleAnimation(isLeft, isTop);
            menuList.startAnimation(zoomAnim);

            isAboveAnchor = fromLeft;

            // The container is reused across shows, so padding from the previous side is cleared
            // first.
            recommendContainer.setPadding(0, 0, 0, 0);

            // Above the icon the bar is added before the list, so it sits on the far side from the
            // icon; below, it comes after. The gap padding faces the list in both cases.
            if (isAboveAnchor) {
                if (shouldShowRecommendBar) {
                    recommendContainer.setPadding(0, 0, 0, recommendGap);
                    menuContainer.addView(recommendContainer);
                }
                menuContainer.addView(menuList);
            } else {
                menuContainer.addView(menuList);
                if (shouldShowRecommendBar) {
                    recommendContainer.setPadding(0, recommendGap, 0, 0);
                    menuContainer.addView(recommendContainer);
                }
            }

            // Without the bar the container stays INVISIBLE, and the zoom listener below never
            // shows it.
            if (shouldShowRecommendBar) {
                recommendHelper = new PopMenuRecommender(launcher, recommendContainer,
                        (menuItems.size() > 0 ? menuItems.get(0).getSwipeType().toString() : null));
            } else {
                recommendContainer.setVisibility(INVISIBLE);
            }

            // The bar's entry animation is chosen to match the side the menu opened on.
            final Animation recommendAnim = AnimationUtils.loadAnimation(launcher, //加载动画为 Animation（以及子类）定义的一个对象。
                    isAboveAnchor ?
                            R.anim.popmenu_recommend
                            : R.anim.popmenu_recommend_down);

            // Final copy so the anonymous listener can read the decision made for this show.
            final boolean shouldShowRecommendBarFinal = shouldShowRecommendBar;
            zoomAnim.setAnimationListener(new Animation.AnimationListener() { //为动画添加事件

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // The bar appears and animates only after the list's zoom ends, so both do not
                // move at once.
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (shouldShowRecommendBarFinal) {
                        recommendContainer.startAnimation(recommendAnim);
                        recommendContainer.setVisibility(VISIBLE);
                    }
                }
            });
        } else {
            fromLeft = true;
        }

        // ----- end of recommend animation
        this.addView(menuContainer, listParams);

        {
            // 在图标位置放置图标快照

            iconLocation[0] = iconLocation[1] = 0;
            // Coordinates restart from 0, so the snapshot's top-left matches the anchor view's
            // top-left within this view rather than the icon's inner offset.
            offset[0] = offset[1] = 0;

            ImageHelper.getCoordinatesRelativeTo(anchorView, anchorView.getRootView(), iconLocation, false);
            ImageHelper.getCoordinatesRelativeTo(this, getRootView(), offset, false);

            iconLocation[0] -= offset[0];
            iconLocation[1] -= offset[1];

            LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            iconParams.addRule(ALIGN_PARENT_LEFT);
            iconParams.addRule(ALIGN_PARENT_TOP);
            iconParams.leftMargin = iconLocation[0];
            iconParams.topMargin = iconLocation[1];

            // 截图时隐藏文字
            boolean textVisible = ((BubbleTextView) anchorView).isTextVisible();
            ((BubbleTextView) anchorView).setTextVisibility(false);
            // The label is hidden and the pressed state cleared before capture, so the snapshot
            // holds only the unpressed icon; the label's visibility is restored right after.
            if (((BubbleTextView) anchorView).getFavoriteCompoundDrawable() instanceof PreviewDrawable) {
                ((PreviewDrawable) ((BubbleTextView) anchorView).getFavoriteCompoundDrawable()).setPressedState(false);
            }

            anchorView.setDrawingCacheEnabled(true);
            // The cache is copied before caching is turned off, because disabling the drawing
            // cache discards it.
            Bitmap bitmap = Bitmap.createBitmap(anchorView.getDrawingCache());//使用位图从原位图分割的样式，颜色，方位和分辨率
            anchorView.setDrawingCacheEnabled(false);

            //还原
            ((BubbleTextView) anchorView).setTextVisibility(textVisible);

            iconSnapshot = new ImageView(getContext());
            iconSnapshot.setImageBitmap(bitmap);

            this.addView(iconSnapshot, iconParams);
        }

        // Starts rendering through the launcher's RenderManager when one is available, and hide
        // stops it.
        if (dragController == null) {
            dragController = launcher.getRenderManager();
        }
        if (dragController != null) {
            dragController.startRender();
        }
        // Stored only at the end, so launch acts only for a fully shown menu.
        this.anchorView = anchorView;

        menuShown = true;
        Logger.verbose(logger, "PopMenu show coords[0] = " + iconLocation[0] + "  coords[1] = " + iconLocation[1]
                + "  PopMenu is visible ? >> " + this.getVisibility()
                + "  PopMenu parentView is visible ? >>" + ((View) this.getParent()).getVisibility()
                + "     ,<" + itemInfo.title + "," + itemInfo.container + ","
                + itemInfo.cellX + "," + itemInfo.cellY + ",multiLine:" + LauncherConstants.isMultiLine()
                + ",gesture:" + gesture + ",anim direction:" + fromLeft + ">");

        return true;
    }

    /**
     * True when a menu of itemWidth starting at left would pass screenWidth, e.g. 900 + 300 >
     * 1080.
     */
    private boolean exceedsScreenWidth(int left) {
        return left + itemWidth > screenWidth;
    }

    /**
     * Shorter side of the largest app size the display reports, less a 10-pixel margin, used as
     * the lowest point a menu may reach.
     */
    int getValidHeight() {
        int result;

        Point smallSize = new Point();
        Point largeSize = new Point();
        launcher.getWindowManager().getDefaultDisplay().getCurrentSizeRange(smallSize, largeSize);

        result = Math.min(largeSize.x, largeSize.y) - 10;

        return result;
    }

    /**
     * Shorter side of the smallest reported app size, used as the rightmost point a menu may
     * reach.
     */
    int getValidWidth() {
        int result;

        Point smallSize = new Point();
        Point largeSize = new Point();
        Display defaultDisplay = launcher.getWindowManager().getDefaultDisplay();
        defaultDisplay.getCurrentSizeRange(smallSize, largeSize);
        result = Math.min(smallSize.x, smallSize.y);

        return result;
    }

    /**
     * Places a menu of itemWidth by items-plus-bar height with its corner at the icon point (x,
     * y). Gesture 0 puts it above the icon and gesture 1 below, each separated by half the icon
     * width plus gap. Each overflow then flips or shifts it: top goes below, bottom goes above,
     * and right shifts left.
     */
    private Rect computeMenuRect(int x, int y, int menuItemCount, int gesture, int recommendViewHeight) {
        int width = itemWidth;
        int height = itemHeight * menuItemCount + recommendViewHeight;
        Rect rect = new Rect(x, y, x + width, y + height);

        if (gesture == 0) {
            rect.offset(0, -(height + iconWidth / 2 + gap));
        } else if (gesture == 1) {
            rect.offset(0, iconWidth / 2 + gap);
        }

        //上方越界
        if (rect.top < 0) {
            rect.set(x, y, x + width, y + height);//对rect的x,y,right,botton重新赋值
            rect.offset(0, iconWidth / 2 + gap);
        }

        //下方越界
        if (rect.bottom > getValidHeight()) {
            rect.set(x, y, x + width, y + height);
            rect.offset(0, -(height + iconWidth / 2 + gap));
        }

        //右方越界
        if (rect.right > getValidWidth()) {
            rect.offset(iconWidth / 2 - width, 0);
        }

        //左侧放不下,显示在图标中间了
        if (rect.left < 0) {
            Logger.debug(logger, "move poptouch to center little :)");
            rect.offset(Math.abs(rect.left), 0);//向x,y轴移动
        }

        return rect;
    }

    /**
     * Does nothing unless shown. It stops rendering and, when recommendContainer holds two
     * children, destroys the helper's views and removes child 0. It then empties menuContainer so
     * menuList and the bar have no parent and can be added again next show. Finally it removes the
     * container and snapshot from this view.
     */
    public void hide() {
        if (menuShown) {
            menuShown = false;
            anchorView = null;

            if (dragController == null) {
                dragController = launcher.getRenderManager();
            }
            if (dragController != null) {
                dragController.stopRender();
            }

            if (2 == recommendContainer.getChildCount()) {
                if (recommendHelper != null) recommendHelper.destroyViews();
                recommendContainer.removeViewAt(0);//移除指定的view
            }

            recommendContainer.setVisibility(INVISIBLE);//不可见但还占着地方

            menuContainer.removeAllViews();

            recommendHelper = null;

            this.removeView(menuContainer);
            this.removeView(iconSnapshot);

            iconSnapshot = null;
        }
    }

    /**
     * Reports menuShown, which showMenu sets and hide clears.
     */
    public boolean isShowing() {
        return menuShown;
    }

    /**
     * Any up or cancel reaching this overlay hides the menu. The event is consumed only if the
     * menu is still shown after that, so downs and moves are held while the menu is up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }

        if (menuShown == true) {
            consume = true;
        }
        return consume;
    }

    /**
     * Listener for icon views, fed every event so velocity covers the whole gesture. It always
     * returns false, so the icon's own click and long-press handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        trackVelocity(event);

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                final float x = event.getX();
                final float y = event.getY();
                downX = x;
                downY = y;
                lastX = downX;
                lastY = downY;
                dragDistance = 0;
                // Pointer id of the first pointer, which later moves and the velocity read on up
                // follow.
                activePointerId = event.getPointerId(0);//获取指定的指针id
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    handleMove(v, event);
                }

                // Distance is counted only after updateTouchState has switched touchState to 1.
                if (touchState == 1) {
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        final float newY = event.getY(pointerIndex);
                        final float dist = newY - lastY;
                        dragDistance += Math.abs(dist);
                    }
                }
                break;
            // With touchState 1, a fling needs dragDistance over 25 and a vertical speed above
            // flingThreshold / 2, in px/s since the units are 1000. A zero or negative speed means
            // upward, so gesture 0. For example, distance 40 and -1200 px/s at density 2 open the
            // menu above the icon.
            case MotionEvent.ACTION_UP:
            {
                if (touchState == 1) {
                    final int pointerId = this.activePointerId;
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    //提供对速度追踪器规定的id指针速度的访问
                    final int velocity = (int) velocityTracker.getYVelocity(pointerId);

                    boolean isFling = dragDistance > 25
                            && Math.abs(velocity) > flingThreshold / 2;
                    Logger.debug(logger, "d: " + dragDistance + " v: " + velocity + " isFling: " + isFling);

                    if (isFling) {
                        // 0: swipe up, 1: swipe down
                        int gesture = velocity <= 0 ? 0 : 1;
                        showMenu(v, gesture);
                    }
                }
            }
                // Every up clears the state and releases the tracker, whether or not a menu
                // opened.
                resetTouchState();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchState == 1) {
                    Logger.info(logger, "cancel TOUCH_STATE_POPMENU true");
                }

                // A cancel never opens a menu; it only resets.
                resetTouchState();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Puts touchState back to 0 and releases the velocity tracker; activePointerId keeps its value
     * until the next down.
     */
    private void resetTouchState() {
        touchState = 0;
        recycleVelocityTracker();
    }

    /**
     * Does nothing when the vertical offset is exactly zero. A move past the slop on either axis
     * cancels the icon's long press so a swipe does not also start one, and then the vertical test
     * may set touchState.
     */
    protected void handleMove(View v, MotionEvent event) {
        float rx = event.getX();
        float ry = event.getY();
        float dy = ry - downY;
        float dx = Math.abs(rx - downX);
        float dyAbs = Math.abs(dy);

        if (Float.compare(dyAbs, 0f) != 0) {
            float theta = (float) Math.atan(dx / dyAbs); //返回角度的反正切值
            if ((dx > touchSlop) || (dyAbs > touchSlop))//向上 向下
            {
                if (v != null) {
                    v.cancelLongPress();
                }
            }

            updateTouchState(event, 1f);
        }
    }

    /**
     * Sets touchState to 1 once the active pointer has moved vertically more than slop times
     * slopMultiplier from lastY, e.g. slop 16 and multiplier 1 need 17 px. It never sets it back
     * to 0, and a missing pointer index leaves it unchanged.
     */
    protected void updateTouchState(MotionEvent event, float slopMultiplier) {
        int pointerIndex = event.findPointerIndex(activePointerId);
        boolean move = false;
        if (pointerIndex != -1) {
            float y = event.getY(pointerIndex);
            int yDiff = (int) Math.abs(y - lastY);
            int touchSlopE = Math.round(slopMultiplier * touchSlop);//对浮点数进行四舍五入
            move = yDiff > touchSlopE;
        }
        if (move) {
            touchState = 1;
        }
    }

    //创建新的速度跟踪器
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        //移动事件跟踪速度
        velocityTracker.addMovement(ev);
    }

    //回收VelocityTracker实例
    private void recycleVelocityTracker() {
        // The tracker is cleared, returned to the pool and dropped, so the next gesture obtains a
        // fresh one.
        if (velocityTracker != null) {
            velocityTracker.clear();//将此跟踪对象重置为初始状态
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Called by PopMenuGroup when an action is chosen; nothing happens without an anchor or an
     * intent. The anchor's screen rectangle becomes the intent's source bounds, and setFlags
     * replaces any existing flags with NEW_TASK and CLEAR_TOP. The item passed to the click
     * handler is null when the tag is not an ItemInfo.
     */
    @Override
    public void launch(Intent intent) {
        if (anchorView != null && intent != null) {
            ItemInfo item = null;
            Object tag = anchorView.getTag();
            if (tag instanceof ItemInfo) {
                item = (ItemInfo) tag;
            }

            int[] pos = new int[2];
            anchorView.getLocationOnScreen(pos);

            intent.setSourceBounds(
                    new Rect(pos[0], pos[1],
                            pos[0] + anchorView.getWidth(),
                            pos[1] + anchorView.getHeight()));

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launcher.launchFromView(anchorView, intent, tag);

            launcher.getItemClickHandler().onItemLaunched(anchorView, intent, item);
        }
    }
}
