/*
 * Shows ad offers as a row of four menu-style items, built on NumLinearLayout's fixed child slots.
 * The constructor creates the four children through setNumber, which calls back into getChildView,
 * then keeps the first slot visible with a default icon and hidden tips as a placeholder.
 * setOffers binds each offer to the child at the same index and tags it for later click
 * registration. It then shows the tips marker on the first slot only when offers exist.
 */
package com.obvitix.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.obvitix.ad.AdOffer;
import com.valvavio.plugin.adwidget.R;

import java.util.List;

public class MenuLikeNumLinearLayout extends NumLinearLayout{
    private List mOffers;

    public MenuLikeNumLinearLayout(Context context) {
        this(context,null);
    }

    public MenuLikeNumLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MenuLikeNumLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        // The children exist only after this call, so getChildAt(0) below depends on it coming
        // first.
        setNumber(4);
        MenuLikeItem item0 = ((MenuLikeItem)getChildAt(0));
        item0.setVisibility(View.VISIBLE);
        LewaNetworkImageView icon  = (LewaNetworkImageView) item0.findViewById(R.id.icon);
        icon.setDefaultImageResId(R.drawable.ad_open);
        item0.findViewById(R.id.tips).setVisibility(View.INVISIBLE);
    }

    @Override
    protected View getChildView() {
        MenuLikeItem item = MenuLikeItem.fromXml(getContext(), R.layout.menu_like_item,null);
        return item;
    }

    public List getOffers() {
        return mOffers;
    }

    public void setOffers(List offers, ImageLoader imageLoader) {
        mOffers = offers;
        if(offers != null && offers.size() > 0 ){
            for(int i=0;i<offers.size();i++){
                MenuLikeItem item = ((MenuLikeItem) getChildAt(i));
                item.setAdOffer((AdOffer)offers.get(i),imageLoader);
                // This tag is what NumLinearLayout.setOnItemClickListener(IAd, ...) reads to
                // decide which children get registered with the ad.
                item.setTag(R.id.menu_like,offers.get(i));
            }
            setNumVisible(offers.size());
        }else {
            setNumVisible(0);
        }

        if(offers != null && offers.size() > 0 ){
            View viewOpen = getChildAt(0).findViewById(R.id.tips);
            viewOpen.setVisibility(View.VISIBLE);
        }else {
            // setNumVisible(0) has just hidden every slot, so slot 0 is shown again here as the
            // empty placeholder.
            MenuLikeItem item0 = ((MenuLikeItem)getChildAt(0));
            item0.setVisibility(View.VISIBLE);
            View viewOpen = getChildAt(0).findViewById(R.id.tips);
            viewOpen.setVisibility(View.INVISIBLE);
        }
    }

}
