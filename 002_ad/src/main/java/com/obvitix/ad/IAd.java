/*
 * Contract for an ad backend: init once, load offers for an int placement, unregister load
 * listeners, associate views and clicks with offers, and release. Five int constants name
 * placements.
 */
package com.obvitix.ad;

import android.content.Context;
import android.view.View;

public interface IAd {

    public static final int APP_PICKS = 0;
    public static final int QUICK_PANEL = 1;
    public static final int VIRTUAL_FOLDER = 2;
    public static final int POPTOUCH_RECOMMEND = 3;
    public static final int CATEGORY_RECOMMEND = 4;
    public void init(Context context, String placementKey);
	public void loadAdOffer(AdLoadListener adLoadListener, int index);
    public void destoryLoadListener(AdLoadListener listener);
	public void registerView(View v, AdOffer adOffer);
	public void click(AdOffer adOffer, AdLewaClickListener adLoadListener);
    public void onDestory();
    public boolean needOutTime();
}
