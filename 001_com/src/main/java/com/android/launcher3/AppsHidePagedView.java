/*
 * Shows a plain grid of app items page by page, with no predicted-apps block and one fixed text
 * color. bindPage clears the page and takes the slice of apps for it. It then refreshes each
 * item's launch count from AppUsageTracker and places an inflated icon in row-major cells,
 * mirrored under RTL.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

import com.valvavio.launcher.model.AppUsageTracker;
import com.valvavio.launcher.model.HiddenAppItem;

import java.util.ArrayList;

public class AppsHidePagedView extends PagedView{

    public AppsHidePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindPage(final int page, boolean immediate) {
        final boolean isRtl = isLayoutRtl();
        final int numCells = cellCountX * cellCountY;
        final int startIndex = page * numCells;
        // The end index is capped at the list size, so the last page may be partial. Example: with
        // 4x5 cells and 27 apps, page 1 binds items 20 to 26.
        final int endIndex = Math.min(startIndex + numCells, apps.size());


        final AppPage currentPage = (AppPage) getPageAt(page);
        currentPage.clearPage();

        final ArrayList<HiddenAppItem> applist = new ArrayList<HiddenAppItem>();
        final ArrayList<CharSequence> applabel = new ArrayList<CharSequence>();

        HiddenAppItem itemInfo;
        BubbleTextView icon;
        for (int i = startIndex; i < endIndex; ++i) {
            itemInfo = apps.get(i);
            icon = (BubbleTextView) inflater.inflate(R.layout.apps_customize_application, currentPage, false);
            icon.setTextColor(getResources().getColor(R.color.workspace_icon_text_color));

            itemInfo.usage = AppUsageTracker.getLaunchCount(itemInfo.component);
            icon.bind(itemInfo);
            icon.setOnClickListener(launcher);
            icon.setOnLongClickListener(this);
            icon.setOnTouchListener(this);
            icon.setOnKeyListener(this);
            icon.setOnFocusChangeListener(currentPage.focusListener);

            // With 4 columns, index 5 lands in row 1, column 1, or column 2 under RTL.
            int index = i - startIndex;
            int x = index % (cellCountX);
            int y = index / cellCountX;
            if (isRtl) {
                x = (cellCountX - x - 1);
            }
            currentPage.addAppView(icon, -1, i,
                    new CellLayout.LayoutParams(x, y, 1, 1), false);
            applist.add(itemInfo);
            applabel.add(itemInfo.title);
        }

        notifyPagesChanged();
    }
}
