/*
 * Lays out the full app list as fixed grid pages, optionally preceded on the first page by a block
 * of predicted apps. setApps and setPredictedApps store their data and call refreshPages, which
 * resolves predicted keys to app items, recomputes predictedAppCount and pageCount, and rebuilds
 * the pages. bindPage then fills one page from those counts. The predicted block appears only
 * while apps and appsSnapshot are the same list, so a swapped-in list shows apps alone. Usage
 * changes arrive through onAppUseChanged, which re-sorts and posts a rebuild to the handler, or
 * through updateAppUsage, which patches icons that are already bound.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.allapps.sort.AppSortManager;
import com.valvavio.launcher.model.AppUsageTracker;
import com.valvavio.launcher.model.DeviceProfile;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.external.ComponentKey;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A paged view that displays a set of apps.
 */
public class AllAppsPagedView extends PagedView implements AppUsageTracker.UsageListener {
    private static final Logger.LogTag log = new Logger.LogTag("AllAppsPagedView");

    /**
     * Upper bound on reserved prediction cells, rounded up to whole rows; set in updatePageLayout.
     */
    private int maxPredictedApps;
    /**
     * Cells reserved for predictions on page 0, either 0 or a multiple of cellCountX; recomputed
     * by updatePageCount and read by bindPage.
     */
    private int predictedAppCount;
    /**
     * Keys as handed to setPredictedApps, resolved against appsByKey on each refresh.
     */
    private List<ComponentKey> predictedAppKeys = new ArrayList<ComponentKey>();
    /**
     * Items resolved from predictedAppKeys, capped at LauncherConstants.getMaxPredictedApps().
     */
    private List<HiddenAppItem> predictedApps = new ArrayList<HiddenAppItem>();

    private Paint predictedAppsDividerPaint = null;

    // Rebuilds the pages on the handler's thread
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The no-argument Handler is bound to the Looper of the thread that built this view,
            // and messages carry no data, so any message just triggers one full refresh there.
            refreshPages();
        }
    };

    public AllAppsPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AppSortManager gets the context before getInstance, then receives this view as its
        // UsageListener so onAppUseChanged can be called.
        AppSortManager.setContext(context);
        AppSortManager.getInstance();
        AppSortManager.applyUsage(this);
    }

    public void onAppUseChanged() {
        Logger.debug(log, "appUseChange");
        int sortMode = AppSortManager.getSortMode();
        // Only sort modes 3 and 4 react to usage changes; other modes keep their order and nothing
        // is rebuilt. The rebuild is posted to the handler instead of calling refreshPages
        // directly.
        if (3 == sortMode || 4 == sortMode) {
            AppSortManager.sort(apps);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void updatePageLayout(int pageWidth, int pageHeight) {
        cellCountX = LauncherConstants.getCellCountX();
        cellCountY = LauncherConstants.getCellCountY();
        // Round the prediction ceiling up to whole rows: with 4 columns and a maximum of 6, the
        // loop goes 4 then 8, so at most two rows are reserved.
        maxPredictedApps = cellCountX;
        while (maxPredictedApps < LauncherConstants.getMaxPredictedApps()) {
            maxPredictedApps += cellCountX;
        }
        // The page count depends on the cell counts just read, so it is recomputed before the page
        // size is stored.
        updatePageCount();

        // Now determine the rest of the page size data
        this.pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        this.pageHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // Force a reset to the target page once we have the right page dimensions
        int pageToSnapTo = Math.max(0, pageIndexFor(targetPage));
        // targetPage is mapped through pageIndexFor and clamped at 0; isShowing, set by the tab
        // host's transition callbacks, is passed to snapToPage.
        snapToPage(pageToSnapTo, isShowing);
    }

    @Override
    protected void bindPage(final int page, boolean immediate) {
        final boolean isRtl = isLayoutRtl();
        // Predictions are drawn only for the main list and only after updatePageCount has reserved
        // cells for them.
        final boolean needPredictedApps =
                (apps == appsSnapshot && !predictedApps.isEmpty() && predictedAppCount > 0);
        final int numCells = cellCountX * cellCountY;
        final int startIndex = page * numCells;
        int endIndex;
        if (needPredictedApps) {
            // The virtual index runs over the reserved cells first, then the apps. Example: 20
            // cells per page, 8 reserved cells and 30 apps give 38 slots, so page 1 covers indices
            // 20 to 37.
            endIndex = Math.min(startIndex + numCells, apps.size() + predictedAppCount);
        } else {
            endIndex = Math.min(startIndex + numCells, apps.size());
        }

        AppPage currentPage = (AppPage) getPageAt(page);
        currentPage.clearPage();
        if (page ==0 && needPredictedApps) {
            // The divider goes after the reserved rows: 8 reserved cells with 4 columns give index
            // 2. Every other page passes 0.
            int dividerIdx = predictedAppCount / cellCountX;
            currentPage.drawDivider(dividerIdx, predictedAppsDividerPaint);
        } else {
            currentPage.drawDivider(0, predictedAppsDividerPaint);
        }

        HiddenAppItem info;
        BubbleTextView icon;
        for (int i = startIndex; i < endIndex; ++i) {
            if (needPredictedApps) {
                if (i < predictedAppCount) {
                    if (i < predictedApps.size()) {
                        info = predictedApps.get(i);
                    } else {
                        // Reserved cells beyond the resolved predictions stay empty: with 5
                        // predictions and 8 reserved cells, indices 5 to 7 are skipped, which
                        // leaves blanks before the apps.
                        continue;
                    }
                } else {
                    // Apps are shifted back by the reserved count, so index 8 is apps.get(0) when
                    // 8 cells are reserved.
                    info = apps.get(i - predictedAppCount);
                }
            } else {
                info = apps.get(i);
            }
            if (info == null) continue;
            icon = (BubbleTextView) inflater.inflate(R.layout.apps_customize_application, currentPage, false);
            // Theme types other than 0, 1 and 2 keep the text color from the layout.
            if (LauncherConstants.getThemeType() == 0) {
                icon.setTextColor(getResources().getColor(R.color.workspace_icon_text_color));
            } else if (LauncherConstants.getThemeType() == 1) {
                icon.setTextColor(getResources().getColor(R.color.quantum_panel_text_color));
            }else if (LauncherConstants.getThemeType() == 2) {
                icon.setTextColor(getResources().getColor(R.color.workspace_icon_text_color));
            }

            // The launch count is re-read from AppUsageTracker on every bind, which replaces any
            // value set earlier by updateAppUsage.
            info.usage = AppUsageTracker.getLaunchCount(info.component);
            icon.bind(info);
            icon.setOnClickListener(launcher);
            icon.setOnLongClickListener(this);
            icon.setOnTouchListener(this);
            icon.setOnKeyListener(this);
            icon.setOnFocusChangeListener(currentPage.focusListener);

            int index = i - startIndex;
            // Cells fill row by row. Under RTL the column is mirrored, so with 4 columns index 1
            // lands in column 2.
            int x = index % (cellCountX);
            int y = index / cellCountX;
            if (isRtl) {
                x = (cellCountX - x - 1);
            }
            currentPage.addAppView(icon, -1, i,
                    new CellLayout.LayoutParams(x, y, 1, 1), false);
        }

        notifyPagesChanged();
    }

    /**
     * Sorts the set of apps.
     */
    @Override
    protected void sortApps() {
        // Pinyin regrouping applies only in the Simplified Chinese locale with sort mode 0.
        // Otherwise getSection is still called on each item, and its result is dropped.
        if(launcher.getResources().getConfiguration().locale.equals(
                Locale.SIMPLIFIED_CHINESE) && AppSortManager.getSortMode() == 0){
            // 如果当前语言环境是简体中文并且排序方式为 0，则对应用列表按照拼音进行排序
            TreeMap<String, ArrayList<HiddenAppItem>> sectionAppmap =
                    new TreeMap<String, ArrayList<HiddenAppItem>>((PinyinComparators.pinyinOrder()));
            // Apps are bucketed by getSection's result. Buckets come out in the pinyin order of
            // their keys, and each bucket keeps the incoming order of its apps.
            for (HiddenAppItem ai : apps) {
                String firstChar = getSection(ai.section);
                ArrayList<HiddenAppItem> sectionList = sectionAppmap.get(firstChar);
                if(sectionList == null){
                    sectionList = new ArrayList<HiddenAppItem>();
                    sectionAppmap.put(firstChar, sectionList);
                }
                sectionList.add(ai);
            }
            List<HiddenAppItem> listAll = new ArrayList<HiddenAppItem>(apps.size());
            for(Map.Entry<String, ArrayList<HiddenAppItem>> entry : sectionAppmap.entrySet()){
                listAll.addAll(entry.getValue());
            }
            // The list is cleared and refilled rather than reassigned, so apps stays the same
            // object as appsSnapshot and the predicted block is kept.
            apps.clear();
            apps.addAll(listAll);
        }else{
            for (HiddenAppItem ai : apps) {
                getSection(ai.section);
            }
        }

    }

    void setApps(ArrayList<HiddenAppItem> list) {
        // Order matters: AppSortManager sorts first, sortApps may then regroup by pinyin, and only
        // after that are the pages rebuilt.
        AppSortManager.sortApps(list);
        this.apps = list;
        // Both fields point at the same list, and that identity is what lets updatePredictedApps
        // and updatePageCount include predictions.
        appsSnapshot = list;
        sortApps();
        refreshPages();
        launcher.getModel().notifyAppsUpdated();
    }

    public void setPredictedApps(List<ComponentKey> apps) {
        predictedAppKeys.clear();
        // The incoming keys are copied, so later changes to the caller's list are not seen until
        // the next call.
        predictedAppKeys.addAll(apps);
        refreshPages();
    }

    @Override
    protected void refreshPages() {
        // While updating is set, the request is only recorded in place and no rebuild happens.
        if (updating) {
            place = true;
        } else {
            // predictedApps must be current before updatePageCount sizes the reserved block from
            // it.
            updatePredictedApps();
            updatePageCount();
            rebuildPages();
            place = false;
        }
    }

    private void updatePredictedApps() {
        predictedApps.clear();
        if (predictedAppKeys == null || predictedAppKeys.isEmpty()) {
            return;
        }

        // We only do this if we are in the main set.
        if (apps != appsSnapshot) {
            return;
        }

        for (ComponentKey key : predictedAppKeys) {
            // Keys with no matching item are dropped, with a warning only when debugging is
            // enabled. Order follows predictedAppKeys.
            HiddenAppItem appInfo = appsByKey.get(key);
            if (appInfo != null) {
                predictedApps.add(appInfo);
            } else {
                if (DeviceProfile.isDebugEnabled()) {
                    Logger.warn(log,
                            "Predicted app not found: " + key.toStorageString(launcher));
                }
            }

            // Stops once the cap is reached, so any further keys are ignored.
            if (predictedApps.size() == LauncherConstants.getMaxPredictedApps()) {
                break;
            }
        }
    }

    @Override
    protected void updatePageCount() {
        // Reset first so the no-prediction branch leaves 0, which bindPage treats as no block.
        predictedAppCount = 0;
        if (apps != appsSnapshot || predictedApps.isEmpty()) {
            pageCount = (int) Math.ceil((float) apps.size() / (cellCountX * cellCountY));
        } else {
            predictedAppCount = cellCountX;
            // Rounds the prediction count up to full rows without passing maxPredictedApps: 5
            // predictions with 4 columns give 8. At least one row is reserved whenever any
            // prediction resolved.
            while (predictedAppCount < predictedApps.size() &&
                    predictedAppCount < maxPredictedApps) {
                predictedAppCount += cellCountX;
            }
            // Example: 30 apps plus 8 reserved cells on 4x5 pages is 38/20 = 1.9, rounded up to 2
            // pages. An empty list with no predictions gives 0 pages.
            pageCount = (int) Math.ceil(
                    (float) (apps.size() + predictedAppCount) / (cellCountX * cellCountY));
        }
    }

    public void updateAppUsage(ComponentName name, int usage) {
        // The first pass updates the model items whose component matches.
        for(HiddenAppItem appInfo : this.apps){
            if(name.equals(appInfo.component)){
                appInfo.usage = usage;
            }
        }
        
        // The second pass rebinds icons already placed on pages, matched through the item's intent
        // component, and records the new count with ImageHelper.saveAppState. It stops at the
        // first index where getPageAt returns null.
        for (int k = 0; k < pageCount; k++) {
            AppPage appPageInfo = (AppPage) getPageAt(k);
            if (appPageInfo == null) {
                break;
            }
            int count = appPageInfo.getShortcutsAndWidgets().getChildCount();
            for (int m = 0; m < count; m++) {
                View view = appPageInfo.getShortcutsAndWidgets().getChildAt(m);
                if (view != null && view instanceof BubbleTextView) {
                    Object tag = view.getTag();
                    if (tag instanceof HiddenAppItem) {
                        HiddenAppItem appInfo = (HiddenAppItem) tag;
                        ComponentName com = appInfo.intent.getComponent();
                        if (com != null && com.equals(name)) {
                            ((BubbleTextView) view).bind(appInfo, usage);
                            ImageHelper.saveAppState(launcher, com.getClassName(), usage);
                        }
                    }
                }
            }
        }
    }

    public void setPredictedAppsDividerPaint(Paint paint) {
        // The Paint is kept by reference, so color changes the owner makes on it reach dividers
        // drawn afterwards.
        this.predictedAppsDividerPaint = paint;
    }
}
