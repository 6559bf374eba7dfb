/*
 * Lays out a row of mNumber children of equal width, supplied by the subclass, and shows only the
 * first few of them. setNumber stores the count, builds the children through init and hides them
 * all; setNumVisible then reveals the first num. Click listeners go on every child, or, in the IAd
 * overload, only on children tagged with an AdOffer.
 */
package com.obvitix.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obvitix.ad.AdOffer;
import com.obvitix.ad.IAd;
import com.valvavio.plugin.adwidget.R;

public abstract  class  NumLinearLayout extends LinearLayout{

    protected  int mNumber = 4;
    /**
     * -1 means no count has been applied yet, so the first setNumVisible call is never skipped as
     * unchanged.
     */
    int numVisible = -1;
    public NumLinearLayout(Context context) {
        this(context,null);
    }

    public NumLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NumLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    protected abstract View getChildView();

    void init(){
        int width = getResources().getDisplayMetrics().widthPixels; //屏幕的宽
        int padding = getResources().getDimensionPixelSize(R.dimen.menu_like_padding);
        int widthMin = getResources().getDimensionPixelSize(R.dimen.menu_like_width_min);
        // With a 1080 px screen, 40 px padding and four items, each item is (1080 - 40) / 4 = 260
        // px. The minimum width can raise this past the screen width.
        int itemWidth = (width- padding ) / mNumber;
        itemWidth = Math.max(itemWidth,widthMin);
        for(int i=0;i<mNumber;i++){
            View item = getChildView();
            addView(item);

            // addView gives the child default LinearLayout params when it has none, so this cast
            // and the width change apply to a non-null object.
            LayoutParams lp = (LayoutParams) item.getLayoutParams();
            lp.width = itemWidth;
            item.setLayoutParams(lp);
        }

    }

    void setNumVisible(int num){
        // Counts above mNumber are ignored and leave visibility as it was; repeating the last
        // count skips the loop.
        if(num > mNumber){
            return;
        }else if(numVisible == num){
            return;
        }
        for(int i =0;i<mNumber;i++){
            if(i <num ){
                getChildAt(i).setVisibility(VISIBLE);
             }else {
                // INVISIBLE rather than GONE keeps each hidden slot's space, so the visible items
                // stay in fixed positions.
                getChildAt(i).setVisibility(INVISIBLE);
             }
        }
        numVisible = num;

    }

    public void setNumber(int num){
        mNumber = num;
        init();
        setNumVisible(0);
    }

    public void setOnItemClickListener(OnClickListener clickListener){
        for(int i=0;i<getChildCount();i++){
            getChildAt(i).setOnClickListener(clickListener);
        }
    }

    public void setOnItemClickListener(IAd ad, MenuLikeItem.PerformListener clickListener){
        for(int i=0;i<getChildCount();i++){
            Object offer = getChildAt(i).getTag(R.id.menu_like);
            // Untagged slots are skipped, so only children that setOffers bound to an AdOffer get
            // the listener and are registered with the ad.
            if( offer != null && offer instanceof AdOffer){
                ((MenuLikeItem) getChildAt(i)).setPerformListener(clickListener);
                ad.registerView(getChildAt(i),(AdOffer) offer);
            }
        }
    }

}
