/*
 * Draws a solid divider of fixed height and colour under RecyclerView items. getItemOffsets
 * reserves mHeight pixels below each item. onDrawOver, which runs after the children are drawn,
 * paints a rectangle into that gap across the parent's width minus its horizontal padding.
 */
package com.obvitix.ad.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecommendItemDecoration extends RecyclerView.ItemDecoration {
    private int mColor;
    private int mHeight;
    private Paint mPaint;

    public RecommendItemDecoration(int height,int color) {
        mHeight = height;
        mColor = color;
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if(position != parent.getAdapter().getItemCount()){
            outRect.bottom = mHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            // The divider starts below the child's bottom margin. For example, a bottom of 200,
            // margin 8 and height 2 fill rows 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mHeight;
            c.drawRect(left,top,right,bottom,mPaint);
        }
    }
}
