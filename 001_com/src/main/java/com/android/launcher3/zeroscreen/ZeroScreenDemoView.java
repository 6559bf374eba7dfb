/*
 * Builds its content in code instead of from layout: one ImageView holding the splash drawable,
 * scaled to fit inside the view without cropping and centered by the layout's gravity, over a
 * translucent light grey background.
 */
package com.android.launcher3.zeroscreen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.launcher3.R;

/**
 * demo view showing a centered splash image
 */
public class ZeroScreenDemoView extends RelativeLayout {
    public ZeroScreenDemoView(Context context) {
        this(context, null);
    }

    public ZeroScreenDemoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ZeroScreenDemoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ImageView ivCenterIcon=new ImageView(context);
        ivCenterIcon.setImageResource(R.drawable.quixey_splash);
        ivCenterIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.setGravity(Gravity.CENTER);
        this.addView(ivCenterIcon);
        // In #AARRGGBB form, alpha 0x2f is about 18% opaque over light grey.
        this.setBackgroundColor(Color.parseColor("#2fdddddd"));
    }
}
