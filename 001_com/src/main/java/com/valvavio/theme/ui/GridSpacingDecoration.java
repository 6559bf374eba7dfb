/*
 * Gives every item the same gap on its right and top edges, sized by the spacing value passed in.
 */
package com.valvavio.theme.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int columnSpacing;

    public GridSpacingDecoration(int spacing, int columnSpacing) {
        this.spacing = spacing;
        this.columnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left and bottom stay at zero, so gaps come only from these two edges.
        outRect.right = spacing;
        outRect.top = spacing;
    }
}
