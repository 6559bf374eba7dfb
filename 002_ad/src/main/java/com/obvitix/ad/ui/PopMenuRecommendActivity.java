/*
 * A launcher-plugin view provider that shows one recommended ad offer and a refresh button.
 * onCreateView inflates the layout, builds the Volley queue and image loader, and creates the ad
 * through AdFactory. It wraps the ad in a CacheAdProvider whose data handle keeps a start index in
 * shared preferences, then starts the refresh spin and requests data. Results arrive through
 * onAdLoadSuccess or onError, which bind the first offer on the UI thread and stop the spin. The
 * refresh click and updateView request data again with looping on, and onDestoryView releases the
 * provider and queue.
 */
package com.obvitix.ad.ui;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.plugin.supportlib.ViewProvider;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obvitix.ad.AdDataHandle;
import com.obvitix.ad.AdFactory;
import com.obvitix.ad.AdLoadListener;
import com.obvitix.ad.AdOffer;
import com.obvitix.ad.CacheAdProvider;
import com.obvitix.ad.IAd;
import com.obvitix.ad.Tools;
import com.valvavio.plugin.adwidget.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PopMenuRecommendActivity extends ViewProvider implements AdLoadListener,View.OnClickListener{
    private final static String TAG = "PopMenuRecommendA";
    ImageLoader imageLoader;
    RequestQueue mQueue;
    IAd mAd;
    ViewHolder mViewHodler;
    CacheAdProvider cacheAdProvider;
    /**
     * Set in onDestoryView and checked inside the posted UI runnable, so a result that arrives
     * after teardown does not touch the views.
     */
    boolean isDestory = false;

    ImageView imgRefresh;
    ObjectAnimator refreshObjectAnimator;
    
    void initViews(View view) {
        mViewHodler = new ViewHolder(this,view);

        imgRefresh = (ImageView) view.findViewById(R.id.popmenu_recommend_refresh);
        imgRefresh.setOnClickListener(this);
        
        // Converts 20 dp to pixels and passes it for all four sides, widening the small refresh
        // icon's touch target.
        int delta = Tools.dip2px(getBaseContext(), 20);
        Tools.expandViewTouchDelegate(imgRefresh, delta, delta, delta, delta);
    }

    @Override
    public void onAdLoadSuccess(final List list) {
        Log.d(TAG, "onAdLoadSuccess " + list.size());

        // The load callback may come from another thread, so binding views is posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestory) {
                    for (AdOffer ad : (List<AdOffer>) list){
                        Log.d(TAG, String.valueOf(ad));
                    }

                    if(list != null && list.size() >0){
                        // Only the first offer is displayed; the rest are only logged above.
                        AdOffer adOffer = (AdOffer)list.get(0);
                        mViewHodler.setAdOffer(adOffer);
                    }
                }
            }
        });
        
        // mRunnable cancels refreshObjectAnimator if it is running; it is handed over with mHandle
        // so the spin stops once loading ends.
        AdAnimatorUtils.cancleRotationAnime(mHandle, mRunnable);
    }

    @Override
    protected void onAttachedToDestopWindow() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.popmenu_recommend_refresh:{
                // The returned animator is stored so that mRunnable can cancel it later.
                refreshObjectAnimator = AdAnimatorUtils.startRotationAnime(imgRefresh, refreshObjectAnimator, mHandle, mRunnable);

                cacheAdProvider.getDataHandle().setLoop(true);
                cacheAdProvider.getDatas(this);
                HashMap<String, String> options = new HashMap<>();
                // The event is posted only when a launcher manager is present, with an empty
                // options map.
                if (getLauncherManager() != null) {
                    getLauncherManager().postEvent("op_quickpanel_refresh", options);
                }
            }
            break;

            default:
                break;
        }
    }
    
    /**
     * The default Handler constructor binds to the Looper of the thread that creates this
     * provider.
     */
    Handler mHandle = new Handler();
    Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Does nothing when no spin was started or it has already ended.
			if(refreshObjectAnimator != null && refreshObjectAnimator.isRunning()){
				refreshObjectAnimator.cancel();
			}
		}
	};

    @Override
    protected View onCreateView() {
        isDestory = false;
        LayoutInflater inflate = LayoutInflater.from(getBaseContext());
        View view =  inflate.inflate(R.layout.popmenu_recomment,null);
        initViews(view);
        
        // The queue is stopped and dropped in onDestoryView; imageLoader, which depends on it, is
        // dropped there too.
        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        // The channel vendor is passed only when a launcher manager exists; otherwise null goes to
        // AdFactory.
        AdFactory.createAD(this,getLauncherManager() != null ?getLauncherManager().getChannelVendor(): null);
        mAd = AdFactory.getAd();
        AdLoadListener listener = this;
        cacheAdProvider = new CacheAdProvider(mAd,new AdDataHandle(this,1){
            @Override
            protected List getHandleDatas(List source) {
                getExtraInfo();
                return super.getHandleDatas(source);
            }

            // The start index lives in the "ad_widget_folder" preferences under
            // "menu_like_start_index" (default 0), so it survives a restart. saveStartIndex writes
            // it with commit, which writes synchronously.
            @Override
            protected int getStartIndex() {
                return getSharedPreferences("ad_widget_folder",0).getInt("menu_like_start_index",0);
            }

            @Override
            protected void saveStartIndex(int index) {
                getSharedPreferences("ad_widget_folder",0).edit().putInt("menu_like_start_index",index).commit();
            }
        },PopMenuRecommendActivity.this,3);
        // imgRefresh is assigned in initViews above, so the spin has to start after initViews.
        refreshObjectAnimator = AdAnimatorUtils.startRotationAnime(imgRefresh, refreshObjectAnimator, mHandle, mRunnable);
        
        cacheAdProvider.getDatas(listener);
        return view;
    }

    @Override
    protected void onDestoryView() {
        isDestory = true;
        // The null checks let teardown run a second time without failing.
        if(cacheAdProvider != null){
            cacheAdProvider.destory();
            cacheAdProvider = null;
        }
        if(mQueue != null){
            mQueue.stop();
            mQueue = null;
        }
        imageLoader = null;

    }

    @Override
    protected void onDetachedFromDestopWindow() {
    }

    @Override
    public void onError(String msg) {
        Log.d(TAG, "onError " + msg);
        AdAnimatorUtils.cancleRotationAnime(mHandle, mRunnable);
    }

    @Override
    protected void updateView() {
        // Same reload as the refresh click, but without the spin or the posted event.
        cacheAdProvider.getDataHandle().setLoop(true);
        cacheAdProvider.getDatas(this);
    }

    /**
     * Keeps only offers whose category equals the given one; an offer with a null category is
     * removed. A null category, null list or empty list leaves the list unchanged.
     */
    private  void filterOutCategory(List sets,String category){
        if(category == null || sets ==null || sets.size() ==0 ){
            return;
        }

        Iterator<AdOffer> iterator = ((List<AdOffer>) sets).iterator();
        while (iterator.hasNext()){
            AdOffer ad = iterator.next();
            Log.v(TAG,"filterOutCategory:"+ad.getName()+"/"+ad.getCategory() +" #KO# "+category);
            if(!category.equals(ad.getCategory())){
                iterator.remove();
            }
        }
    }

    private void update(){

    }

    /**
     * Holds the views of one offer card and the offer currently bound to it.
     */
    static class ViewHolder{
        PopMenuRecommendActivity activity;

        TextView title;
        LewaNetworkImageView icon;
        TextView name;
        TextView category;
        RatingBar star;
        ImageView refresh;
        TextView size;
        ImageView tips;

        /**
         * Null until setAdOffer runs; the icon's click listener checks it.
         */
        AdOffer ad;

        public ViewHolder(PopMenuRecommendActivity activity, View view) {
            this.activity = activity;
            title = (TextView) view.findViewById(R.id.popmenu_recommend_title);
            icon = (LewaNetworkImageView) view.findViewById(R.id.popmenu_recommend_icon);
            icon.setDefaultImageResId(R.drawable.ad_open);
            icon.setErrorImageResId(R.drawable.ic_allapps);
            icon.setPerformListener(new MenuLikeItem.PerformListener() {
                @Override
                public boolean onClick(View view) {
                    // Returns true while no offer is bound, and false after posting the click
                    // event; the value goes back to the icon's perform listener.
                    if (ad == null) {
                        return true;
                    } else {
                        Map params = new HashMap();
                        // The "ad" entry is added only when the Play Store is installed; otherwise
                        // a toast is shown and the event is posted with empty params.
                        if(Tools.checkPlayStoreInstalled(activity.getBaseContext())){
                            params.put("ad",ad.toString());
                        }else{
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, R.string.play_store_not_found,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        if (activity.getLauncherManager() != null) {
                            activity.getLauncherManager().postEvent("op_quickpanel_click", params);
                        }
                        return false;
                    }
                }
            });
            name = (TextView) view.findViewById(R.id.popmenu_recommend_name);
            category = (TextView) view.findViewById(R.id.popmenu_recommend_category);
            star = (RatingBar) view.findViewById(R.id.popmenu_recommend_star);
            refresh = (ImageView) view.findViewById(R.id.popmenu_recommend_refresh);
            size = (TextView) view.findViewById(R.id.popmenu_recommend_size);
            tips = (ImageView) view.findViewById(R.id.popmenu_recommend_tips);
        }

        public void setAdOffer(AdOffer ad){
            this.ad = ad;
            name.setText(ad.getName());
            // The category text comes from the activity's extra info, not from the offer, and is
            // empty when there is none.
            category.setText(activity.getExtraInfo()!=null?activity.getExtraInfo().getCategory():"");
            star.setRating(ad.getRate());
            size.setText(ad.getSize());

            // Uses the image loader created in onCreateView.
            icon.setImageUrl(ad.getIcon_url(),activity.imageLoader);

            // Each newly bound offer is registered with the ad together with the icon view.
            activity.mAd.registerView(icon,this.ad);
        }



    }
}
