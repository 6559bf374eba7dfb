/*
 * Wraps a HotseatView in the pull-to-refresh container and answers yes to every optional behaviour
 * the base class asks about: pull down, push up, overscroll and refreshing. It also reports the
 * scroll direction as horizontal. The four constructors pass their arguments straight to the base
 * class. createHotseat supplies the wrapped child, built from the context and attributes it is
 * handed.
 */
package com.obvitix.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obvitix.launcher.HotseatView;
import com.obvitix.launcher.pulltorefresh.PullToRefreshView;
import com.obvitix.launcher.pulltorefresh.RefreshAnimation;
import com.obvitix.launcher.pulltorefresh.RefreshMode;
import com.obvitix.launcher.pulltorefresh.ScrollDirection;

public class MovedHotseatWrapper extends PullToRefreshView<HotseatView>{

    public MovedHotseatWrapper(Context context) {
        super(context);
    }

    public MovedHotseatWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovedHotseatWrapper(Context context, RefreshMode mode) {
        super(context, mode);
    }

    public MovedHotseatWrapper(Context context, RefreshMode mode, RefreshAnimation animation) {
        super(context, mode, animation);
    }

    @Override
    protected boolean isPullDownEnabled() {
        return true;
    }

    @Override
    protected boolean isPushUpEnabled() {
        return true;
    }

    /**
     * Builds a new view on every call, passing the given attributes through unchanged.
     */
    @Override
    protected HotseatView createHotseat(Context context, AttributeSet attrs) {
        return new HotseatView(context, attrs);
    }

    /**
     * The pull gesture is tracked along the horizontal axis, even though the enabled modes are
     * named pull down and push up.
     */
    @Override
    public ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.HORIZONTAL;
    }

    @Override
    public boolean isOverscrollEnabled() {
        return true;
    }

    @Override
    public boolean isRefreshable() {
        return true; // Always true
    }
}
