/*
 * Row of MenuLikeItem children, created through getChildView, that setOffers fills with ad offers.
 * The constructor and any empty or null offer list force the first child visible with its tips
 * hidden, and the constructor gives it a default image. Each bound child is tagged with its offer
 * under R.id.menu_like, which the click handler reads back.
 */
package com.obvitix.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.obvitix.ad.AdOffer;
import com.valvavio.plugin.adwidget.R;

import java.util.List;

public class FolderLikeNumberLinearLayout extends NumLinearLayout
{
	private List mOffers;

	public FolderLikeNumberLinearLayout(Context context) {
		this(context, null);
	}

	public FolderLikeNumberLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FolderLikeNumberLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setNumber(3);
		MenuLikeItem firstItem = (MenuLikeItem) getChildAt(0);
		firstItem.setVisibility(View.VISIBLE);
		
		LewaNetworkImageView imageview = (LewaNetworkImageView)firstItem.findViewById(R.id.icon);
		imageview.setDefaultImageResId(R.drawable.ad_open);
		firstItem.findViewById(R.id.tips).setVisibility(View.INVISIBLE);
	}

	@Override
	protected View getChildView() {
		return MenuLikeItem.fromXml(getContext(), R.layout.menu_like_item,
				null);
	}

	public List getOffers() {
		return mOffers;
	}

	public void setOffers(List offers, ImageLoader imageloader) {
		mOffers = offers;
		if (mOffers != null && mOffers.size() > 0) {
			// Offers beyond the child count meet a null child and are skipped. For example, two
			// offers bind children 0 and 1 and then call setNumVisible(2).
			for (int i = 0; i < mOffers.size(); i++) {
				MenuLikeItem item = (MenuLikeItem) getChildAt(i);
				if (item == null) {
					continue;
				}
				
				item.setAdOffer((AdOffer) mOffers.get(i), imageloader);
				item.setTag(R.id.menu_like, mOffers.get(i));
				item.txtTitle.setTextSize(12f);
			}
			setNumVisible(mOffers.size());
		} else {
			
			setNumVisible(0);
		}
		if (mOffers != null && mOffers.size() > 0)
		{
			getChildAt(0).findViewById(R.id.tips).setVisibility(View.VISIBLE);
		}
		else{
			// Even after setNumVisible(0), the first child is kept visible as a placeholder with
			// its tips hidden.
			getChildAt(0).setVisibility(View.VISIBLE);
			getChildAt(0).findViewById(R.id.tips).setVisibility(View.INVISIBLE);
		}
			
	}
}
