/*
 * Extends GridLayoutManager so a RecyclerView can size itself to its rows when they need less
 * height than offered. It measures one child per row through the recycler and returns each
 * measured view to the recycler. Each row is taken to be as tall as its first item.
 */
package com.android.launcher3.zeroscreen;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MeasuringGridLayoutManager extends GridLayoutManager {
    public MeasuringGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // Kept in a private copy because onMeasure steps through positions by this value.
        this.spanCount = spanCount;
    }

    /**
     * Scratch output of measureChild: [0] is the width and [1] the height, both including margins.
     * It is reused on each call, so onMeasure reads [1] right after each measurement.
     */
    private int[] childSize = new int[2];
    private  int spanCount;

    // Sums the height of the first child of each row; if it fits the available height,
    // the measured height wraps the rows (or fills an exact height).
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int mode = View.MeasureSpec.getMode(heightSpec);
        int w = View.MeasureSpec.getSize(widthSpec);
        int h = View.MeasureSpec.getSize(heightSpec);

        int sum = 0;

        // Example: 7 items with spanCount 3 measure positions 0, 3 and 6, one per row.
        for (int i = 0; i < state.getItemCount(); i+=spanCount) {
            measureChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    childSize);
            sum += childSize[1];
        }

        // When the rows fill or exceed the offered height, including a spec of size 0, the
        // superclass measures instead.
        if (sum < h) {
            switch (mode) {
                // With EXACTLY the view keeps the given height; under AT_MOST or UNSPECIFIED it
                // takes the summed row height.
                case View.MeasureSpec.EXACTLY:
                    sum = h;
                    break;
            }
            setMeasuredDimension(w, sum);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    /**
     * Gets the view for position from the recycler, measures it, writes its size with margins into
     * childSize and recycles it.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] childSize ) {
        View view = recycler.getViewForPosition(position);
        super.measureChildWithMargins(view, 0, 0);
        if (view != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int widthUsed = getPaddingLeft() + getPaddingRight() +
                    getDecoratedLeft(view) + getDecoratedRight(view);
            final int heightUsed = getPaddingTop() + getPaddingBottom() +
                    getPaddingBottom() + getDecoratedBottom(view);

            view.measure(
                    ViewGroup.getChildMeasureSpec(widthSpec, widthUsed, lp.width),
                    ViewGroup.getChildMeasureSpec(heightSpec, heightUsed, lp.height)
            );

            childSize[0] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            childSize[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin + lp.topMargin;
            recycler.recycleView(view);
        }
    }
}
