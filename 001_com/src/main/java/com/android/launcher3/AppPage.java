package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A page of the drawer: a grid of app icons, with a divider line under a row. */
public class AppPage extends CellLayout {

    /** Handed to each icon of the page. */
    public View.OnFocusChangeListener focusListener;
    private int dividerRow;
    private Paint dividerPaint;

    public AppPage(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default, so without this the divider would never be drawn.
        setWillNotDraw(false);
    }

    public void clearPage() {
        removeAllViews();
        // Row 0 means no divider, so a cleared page draws no line.
        dividerRow = 0;
    }

    /** Draws a line under the given row; row 0 draws none. */
    public void drawDivider(int row, Paint paint) {
        dividerRow = row;
        dividerPaint = paint;
        invalidate();
    }

    public void addAppView(View view, int index, int id, CellLayout.LayoutParams lp, boolean markCells) {
        view.setId(id);
        addView(view, index, lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerRow > 0 && dividerPaint != null) {
            // For example, with top padding 10, row 2 and cell height 100, the line sits at y =
            // 210, the bottom edge of row 2.
            float y = getPaddingTop() + dividerRow * getCellHeight();
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, dividerPaint);
        }
    }
}
