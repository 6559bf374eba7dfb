/*
 * Horizontal strip of recently used apps with optional left and right edge indicators.
 * bindLauncher asks the launcher's usage tracker to load recent apps, and the result comes back as
 * a what=1 message to AppListHandler. bindApps turns each usage record into an installed app item,
 * or for this package's own components its first shortcut, up to maxChildren, and hands them to
 * ItemAdapter. On every touch the indicators are recomputed from the first and last visible items
 * and reported to the ZeroScreenCallback. Clicking an item starts its intent and records the
 * launch, and becoming GONE empties the list.
 */
package com.android.launcher3.QuickPanel;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.zeroscreen.ItemAdapter;
import com.android.launcher3.zeroscreen.ZeroScreenCallback;
import com.valvavio.launcher.model.AppUtils;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.ShortcutItem;
import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.launcher.model.external.Logger;
import com.valvavio.launcher.model.AppUsageTracker.UsageRecord;

import java.util.ArrayList;

public class CommonAppsView extends RelativeLayout {

    RecyclerView recyclerView;
    ItemAdapter adapter;
    ZeroScreenCallback scrollListener;
    ImageView leftEdge;
    ImageView rightEdge;
    private Logger.LogTag logger = new Logger.LogTag("CommonAppsView");
    Context context;
    Launcher launcher;
    /**
     * Upper bound on bound items, 8 unless setChildrenMaxNumber changes it; it is checked after
     * each record, so records that add nothing do not count toward it.
     */
    int maxChildren = 8;
    /**
     * The no-argument Handler is tied to the looper of the thread that constructs this view, so
     * bindApps runs on that thread.
     */
    Handler handler = new AppListHandler();

    /**
     * When false, both indicators are forced GONE whatever state is requested.
     */
    protected boolean edgesEnabled = true;

    public CommonAppsView(Context context) {
        this(context, null);
    }

    public CommonAppsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CommonAppsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    /**
     * Runs on every event before the children see it and needs recyclerView from onFinishInflate;
     * the event is always passed on unchanged after the indicators are updated.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // update the edge indicators from the first and last visible items
        RecyclerView recyclerView = this.recyclerView;
        LinearLayoutManager camManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstView = camManager.findViewByPosition(camManager.findFirstVisibleItemPosition());
        View lastView = camManager.findViewByPosition(
                camManager.findLastVisibleItemPosition());
        // With an empty list the layout manager reports no position and findViewByPosition returns
        // null, so the indicators are left as they are.
        if (null == firstView || null == lastView) {
            return super.dispatchTouchEvent(ev);
        }
        // The left indicator hides when the first item is at or right of the start, or within 10
        // px of it; e.g. first visible position 2 with left -5 still counts as the start.
        if ((camManager.findFirstVisibleItemPosition() == 0 && firstView.getLeft() >= 0)
                || isWithinTolerance(0, firstView.getLeft())) {
            setLeftEdgeVisibility(INVISIBLE);
            if (scrollListener != null) {
                scrollListener.onSearchVisibilityChanged(false);
            }
        } else {
            setLeftEdgeVisibility(VISIBLE);
            if (scrollListener != null) {
                scrollListener.onSearchVisibilityChanged(true);
            }
        }

        // The right indicator hides only when the adapter's last item is visible and its right
        // edge is at, or within 10 px of, the list's right; e.g. 8 items with last visible
        // position 6 keeps it shown.
        if ((recyclerView.getAdapter().getItemCount() - 1 == camManager
                .findLastVisibleItemPosition())
                && (lastView.getRight() <= recyclerView.getRight() || (isWithinTolerance
                (lastView.getRight(), recyclerView.getRight())))) {
            setRightEdgeVisibility(INVISIBLE);
            if (scrollListener != null) {
                scrollListener.onScrollingAllowedChanged(false);
            }
        } else {
            setRightEdgeVisibility(VISIBLE);
            if (scrollListener != null) {
                scrollListener.onScrollingAllowedChanged(true);
            }
        }

        // Each lifted or cancelled gesture calls onPageShown, even when nothing scrolled.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
                && scrollListener != null) {
            scrollListener.onPageShown();

        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Symmetric check on the absolute difference: 0 and 10 pass, 0 and 11 do not.
     */
    private boolean isWithinTolerance(int initialPosition, int finalPosition) {

        int TOLERANCE = 10;
        if (Math.abs(initialPosition - finalPosition) <= TOLERANCE) {
            return true;
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView tittle = (TextView) findViewById(R.id.common_apps_tittle);
        tittle.setText(ExternalResources.getLocalizedString(getContext(), R.string
                .quick_panel_common_use, "quick_panel_common_use"));

        leftEdge = (ImageView) findViewById(R.id.left_edge);
        rightEdge = (ImageView) findViewById(R.id.right_edge);
        // Both indicators start hidden until bindApps or the first touch sets their real state.
        setLeftEdgeVisibility(INVISIBLE);
        setRightEdgeVisibility(INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.common_apps_recycler);
        recyclerView.setHasFixedSize(true);
        adapter = new ItemAdapter<>(getContext(), new AppHolderFactory());
        recyclerView.setAdapter(adapter);

        //setLayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // no extra offset between items
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                    state) {
                outRect.right = 0;
            }
        });
    }

    /**
     * Fires for this view's own visibility and for any ancestor's, e.g. QuickPanelMenu setting its
     * container GONE. Each change scrolls back to the start, and GONE clears the adapter's list in
     * place so the next bind starts empty.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        setLeftEdgeVisibility(INVISIBLE);
        recyclerView.scrollToPosition(0);
        if (visibility == View.GONE && adapter.getItems() != null) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void bindLauncher(Launcher launcher) {
        this.launcher = launcher;
        // Loading is asynchronous and the result arrives later through handler, so no items are
        // bound yet when this returns.
        this.launcher.getModel().getUsageTracker().loadRecentApps(getContext(), handler);
    }

    class AppListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes and null payloads are ignored; the payload is cast unchecked to
            // a list of usage records.
            if (msg.what == 1 && msg.obj != null) {
                bindApps((ArrayList<UsageRecord>) msg.obj);
            }
        }
    }

    private void bindApps(ArrayList<UsageRecord> appList) {
        if (appList != null) {
            ArrayList icons = new ArrayList<>();

            for (UsageRecord record : appList
                    ) {

                ComponentName componentName = record.component;

                // The launcher's app list is cloned for each record before searching, so the
                // lookup does not walk the model's own list.
                HiddenAppItem app = AppUtils.findApp((ArrayList)
                        launcher.getModel().getAllApps().clone(), componentName);
                if (app != null) {
                    HiddenAppItem appItem = app;
                    icons.add(appItem);
                }

                // components of this launcher fall back to its first matching shortcut
                if (app == null && componentName.getPackageName().equals(context.getPackageName())) {
                    ArrayList infos = launcher.getModel().getShortcutsFor(record.component);
                    // A record whose component has no shortcut adds nothing.
                    if (infos.size() > 0) {
                        icons.add(infos.get(0));
                    }
                }

                if (icons.size() == maxChildren) {
                    break;
                }
            }

            adapter.setItems(icons);
            setLeftEdgeVisibility(INVISIBLE);
            // This depends only on the count: up to 4 items the right indicator is hidden, and
            // from 5 on it is shown until a touch recomputes it from the layout.
            if (icons.size() <= 4) {
                setRightEdgeVisibility(INVISIBLE);
            } else {
                setRightEdgeVisibility(VISIBLE);
            }

        }

    }

    public void setScrollListener(ZeroScreenCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setChildrenMaxNumber(int maxNumber) {
        maxChildren = maxNumber;
    }

    public void disableEdges() {
        edgesEnabled = false;
    }

    private void setLeftEdgeVisibility(int visibility) {
        if (edgesEnabled) {
            // Needs leftEdge, which onFinishInflate assigns.
            leftEdge.setVisibility(visibility);
        } else {
            leftEdge.setVisibility(GONE);
        }
    }

    private void setRightEdgeVisibility(int visibility) {
        if (edgesEnabled) {
            rightEdge.setVisibility(visibility);
        } else {
            rightEdge.setVisibility(GONE);
        }
    }

    /**
     * Builds holders whose intent and componentName are filled by bindData and read by
     * onItemClick.
     */
    class AppHolderFactory implements ItemAdapter.ViewHolderFactory {
        @Override
        public ItemAdapter.ItemViewHolder createHolder(View itemView) {
            return new ItemAdapter.ItemViewHolder(itemView) {
                Intent intent;
                ComponentName componentName;

                @Override
                protected void onItemClick() {
                    // A missing activity is ignored silently, and the launch is still recorded
                    // whenever componentName is set.
                    if (intent != null) {
                        try {
                            launcher.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    if (componentName != null) {
                        launcher.getModel().getUsageTracker()
                                .recordLaunch(context, componentName);
                    }
                }

                @Override
                protected void bindData(Object data) {
                    // Both supported item types fill the holder's bitmap, label, intent and
                    // component; shortcuts are drawn with a null IconRenderer.
                    if (data instanceof HiddenAppItem) {
                        HiddenAppItem info = (HiddenAppItem) data;
                        bitmap = info.iconBitmap;
                        label = info.title.toString();
                        intent = info.getIntent();
                        componentName = info.component;
                    } else if (data instanceof ShortcutItem) {
                        ShortcutItem appInfo = (ShortcutItem) data;
                        bitmap = appInfo.getIcon((IconRenderer) null);
                        label = appInfo.title.toString();
                        intent = appInfo.getIntent();
                        componentName = appInfo.getTargetComponent();
                    }

                }
            };
        }
    }

}
