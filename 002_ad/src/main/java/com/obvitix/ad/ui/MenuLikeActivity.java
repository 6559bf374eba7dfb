/*
 * Shows a panel of ad offers as a launcher view provider and reloads them on demand. onCreateView
 * inflates the layout, builds a Volley queue and image loader, creates the ad through AdFactory,
 * wraps it in a CacheAdProvider, starts the refresh spin and requests data. Results come back
 * through onAdLoadSuccess or onError, and both stop the spin. On success the list and image loader
 * go to the panel on the UI thread. The refresh icon and updateView both request again with
 * looping on, and onDestoryView releases the provider and queue.
 */
package com.obvitix.ad.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Map;

public class MenuLikeActivity extends ViewProvider implements
		View.OnClickListener, AdLoadListener {
	private static final String TAG = MenuLikeActivity.class.getSimpleName();

	MenuLikeNumLinearLayout menuLike;

	IAd mAd;

	ImageLoader imageLoader;

	RequestQueue mQueue;

	CacheAdProvider cacheAdProvider;
	
    ObjectAnimator refreshObjectAnimator;
    Handler mHandle = new Handler();
    /**
     * Cancels the refresh rotation only if it is still running. It is handed, together with
     * mHandle, to AdAnimatorUtils when the spin starts and when it is cancelled.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(refreshObjectAnimator != null && refreshObjectAnimator.isRunning()){
                refreshObjectAnimator.cancel();
            }
        }
    };

    ImageView imgRefresh;
	void initViews(View root) {
        imgRefresh = (ImageView) root.findViewById(R.id.img_refresh);
		imgRefresh.setOnClickListener(this);
        // 20 dp is converted to pixels and passed as all four margins to widen the small refresh
        // icon's touch target.
        int margin = Tools.dip2px(getBaseContext(), 20);
        Tools.expandViewTouchDelegate(imgRefresh, margin, margin, margin, margin);

		menuLike = (MenuLikeNumLinearLayout) root.findViewById(R.id.menu_like);
	}

	@Override
	protected View onCreateView() {

		View root = LayoutInflater.from(getBaseContext()).inflate(R.layout.ad_menu_like_activity,
				null);

		initViews(root);

		// The queue and loader must exist before getDatas is called below, because onAdLoadSuccess
		// passes imageLoader on to the panel.
		mQueue = Volley.newRequestQueue(this);
		BitmapCache bitmapCache = new BitmapCache();
		imageLoader = new ImageLoader(mQueue, bitmapCache);

		// The channel vendor is passed only when a launcher manager is present, otherwise null.
		// getAd is read after createAD, so these two calls must stay in this order.
		AdFactory.createAD(this, getLauncherManager() != null ? getLauncherManager().getChannelVendor() : null);
		mAd = AdFactory.getAd();
		// The handle keeps its start index in the private ad_widget_folder preferences under
		// menu_like_start_index. A later session therefore reads back the last saved value, and 0
		// if none was saved.
		AdDataHandle adDataHandle = new AdDataHandle(this, 4) {
			@Override
			protected void saveStartIndex(int startIndex) {
                SharedPreferences preferences = MenuLikeActivity.this.getSharedPreferences("ad_widget_folder", Context.MODE_PRIVATE);
                // commit writes synchronously and returns whether it succeeded; that result is
                // ignored here.
                preferences.edit().putInt("menu_like_start_index",startIndex).commit();
            }

			@Override
			protected int getStartIndex() {
                SharedPreferences preferences = MenuLikeActivity.this.getSharedPreferences("ad_widget_folder", Context.MODE_PRIVATE);
				return preferences.getInt("menu_like_start_index",0);
			}
		};
		cacheAdProvider = new CacheAdProvider(mAd, adDataHandle, this,
				1);
        // The spin starts before getDatas runs, and each of the two load callbacks cancels it.
        refreshObjectAnimator = AdAnimatorUtils.startRotationAnime(imgRefresh,refreshObjectAnimator,mHandle,mRunnable);
		cacheAdProvider.getDatas(this);
		return root;
	}

	@Override
	protected void onDestoryView() {
		// Each field is nulled after it is released and checked before release, so a second
		// teardown call skips what is already gone.
		if (cacheAdProvider != null) {
			cacheAdProvider.destory();
			cacheAdProvider = null;
		}

		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}

		imageLoader = null;
	}

	@Override
	protected void onAttachedToDestopWindow() {

	}

	@Override
	protected void onDetachedFromDestopWindow() {

	}

	@Override
	protected void updateView() {
        // Switches the data handle to looping before asking for data again, the same steps as a
        // refresh click.
        cacheAdProvider.getDataHandle().setLoop(true);
        cacheAdProvider.getDatas(this);
	}
	
	private void update(){

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_refresh:
            // Spins the icon, reloads with looping on, then posts a refresh event with an empty
            // tag map, but only when a launcher manager exists.
            refreshObjectAnimator = AdAnimatorUtils.startRotationAnime(imgRefresh,refreshObjectAnimator,mHandle,mRunnable);
			cacheAdProvider.getDataHandle().setLoop(true);
			cacheAdProvider.getDatas(this);
            HashMap<String,String> tags = new HashMap<String,String>();
            if(getLauncherManager() != null) {
                getLauncherManager().postEvent("op_quickpanel_refresh",tags);
            }
			break;
		}
	}

	@Override
	public void onAdLoadSuccess(final List list) {
		Log.d(TAG, "onAdLoadSuccess " + list.size());
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				menuLike.setOffers(list, imageLoader);
				menuLike.setOnItemClickListener(mAd,performListener);
			}
		});
        AdAnimatorUtils.cancleRotationAnime(mHandle,mRunnable);
	}

	@Override
	public void onError(String error) {
		Log.d(TAG, "onError " + error);
        AdAnimatorUtils.cancleRotationAnime(mHandle,mRunnable);
	}

	/**
	 * Returning true makes the item skip its default click; returning false lets it through. If
	 * the Play Store is installed and an AdOffer is tagged under R.id.menu_like, it posts a click
	 * event with that offer and returns false. Without the store it shows a toast and returns
	 * true, and with no offer it also returns true.
	 */
	MenuLikeItem.PerformListener performListener = new MenuLikeItem.PerformListener() {
		@Override
        public boolean onClick(View v) {
            boolean needAd = true;
            Map<String,String> tags = new HashMap<String,String>();
            if(Tools.checkPlayStoreInstalled(getBaseContext())){
                AdOffer offer = (AdOffer) v.getTag(R.id.menu_like);
                if(offer != null){

                    needAd = false;

                    tags.put("ad",offer.toString());

                    if(getLauncherManager() != null) {
                        getLauncherManager().postEvent("op_quickpanel_click",tags);
                    }
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MenuLikeActivity.this,R.string.play_store_not_found,Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return needAd;
		}
	};
};
