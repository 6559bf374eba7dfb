/*
 * LinearLayout that shows one inflated settings_item row for each PopMenuItem, taking the icon,
 * label text and click listener from the item. The constructor reads the spacing dimension once,
 * and setItems rebuilds all children from the given list. The overridden inflate, measure and
 * layout callbacks only defer to LinearLayout.
 */
package com.android.launcher3.QuickPanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.popmenu.PopMenuItem;

import java.util.ArrayList;

public class SettingsPanel extends LinearLayout {

    Context context;
    int padding;

    public SettingsPanel(Context context) {
        this(context, null);
    }

    public SettingsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SettingsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Read once at construction and used as the unit for every row's right margin.
        padding = getResources().getDimensionPixelSize(R.dimen.quick_panel_settings_paddings);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setItems(ArrayList<PopMenuItem> list) {
        // A null or empty list leaves the current children in place instead of clearing them.
        if (list != null && list.size() != 0) {
            removeAllViews();
            int index = 0;
            for (PopMenuItem item : list
                    ) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).
                        inflate(R.layout.settings_item, this, false);
                ImageView image = (ImageView) layout.findViewById(R.id.settings_item_image);
                image.setImageDrawable(item.getIcon());
                TextView textView = (TextView) layout.findViewById(R.id.settings_item_tittle);
                // The label comes from the item's toString.
                textView.setText(item.toString());
                layout.setOnClickListener(item.getClickListener());
                // Each row wraps its content in both directions.
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                        .LayoutParams
                        .WRAP_CONTENT);
                // The last item gets one padding of right margin and the rest get two; e.g. 3
                // items with padding 8 px get 16, 16 and 8.
                if (index == list.size() - 1) {
                    lp.rightMargin = padding;
                } else {
                    lp.rightMargin = padding * 2;
                }
                index++;
                layout.setLayoutParams(lp);
                addView(layout);
            }
            invalidate();
        }
    }
}
