/*
 * A RecyclerView subclass with no added behaviour; its three constructors forward unchanged to
 * RecyclerView's, so it can be created from code or XML like the base class.
 */
package com.obvitix.ad.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecommendRecyclerView extends RecyclerView{
    public RecommendRecyclerView(Context context) {
        super(context);
    }

    public RecommendRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
