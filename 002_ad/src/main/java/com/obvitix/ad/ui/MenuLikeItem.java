/*
 * One cell of the offer panel, showing a network-loaded icon and a title. After inflation it finds
 * both child views, and setAdOffer fills them from an AdOffer. A PerformListener can intercept
 * clicks before the default handling runs.
 */
package com.obvitix.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obvitix.ad.AdOffer;
import com.valvavio.plugin.adwidget.R;

public class MenuLikeItem extends LinearLayout {

    LewaNetworkImageView imageView;
	TextView txtTitle;
	int mCellWidth;
	int mCellHeight;

	public MenuLikeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * When root is non-null, inflate attaches to it and returns root rather than the new item. The
     * cast therefore holds only for a null root or a root that is itself a MenuLikeItem.
     */
    public static MenuLikeItem fromXml(Context context, int resId,ViewGroup root) {
		return (MenuLikeItem) LayoutInflater.from(context).inflate(
                resId, root);

	}

	void init() {
		imageView = (LewaNetworkImageView) findViewById(R.id.icon);
		txtTitle = (TextView) findViewById(R.id.txt_title);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		init();
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The placeholder and the error image are both ad_open, so the icon shows it while loading and
     * after a failure.
     */
    void setAdOffer(AdOffer offer, ImageLoader mImageLoader) {
		imageView.setDefaultImageResId(R.drawable.ad_open);
		imageView.setErrorImageResId(R.drawable.ad_open);
		imageView.setImageUrl(offer.getIcon_url(), mImageLoader);
		txtTitle.setText(offer.getName());
	}

    PerformListener mPerformListener;

    /**
     * A listener returning true consumes the click; false, or no listener, runs the normal click
     * handling.
     */
    @Override
    public boolean performClick() {
        if(mPerformListener != null && mPerformListener.onClick(this)) return true;
        return super.performClick();
    }

    public void setPerformListener(PerformListener performListener) {
        this.mPerformListener = performListener;
    }

    interface PerformListener {
        boolean onClick(View view);
    }
}
