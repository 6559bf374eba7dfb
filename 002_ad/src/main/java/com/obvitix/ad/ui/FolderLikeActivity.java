/*
 * Launcher plugin view that shows ad offers in a folder-style panel and reports clicks and
 * refreshes as launcher events. onCreateView inflates the layout, builds the Volley queue and
 * image loader, obtains the ad from AdFactory and starts a CacheAdProvider whose data handle keeps
 * its start index in shared preferences. Offers arrive in onAdLoadSuccess and are handed to
 * menuLike on the UI thread. The refresh button and updateView repeat the fetch with looping on.
 * onDestoryView tears down the provider and queue and sets isDestory so late results are dropped.
 */
package com.obvitix.ad.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.launcher3.plugin.supportlib.ExtraInfo;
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

public class FolderLikeActivity extends ViewProvider implements View.OnClickListener, AdLoadListener
{
	private static final String TAG = FolderLikeActivity.class.getSimpleName();
	FolderLikeNumberLinearLayout menuLike;
	IAd mAd;
	CacheAdProvider cacheAdProvider;
	RequestQueue mQueue;
	ImageLoader imageLoader;
	ExtraInfo mInfo;
	boolean isDestory = false;
	ImageView imgRefresh;

	void initViews(View v)
	{
		imgRefresh = ((ImageView) v.findViewById(R.id.img_refresh));
		imgRefresh.setOnClickListener(this);
		// Widens the refresh icon's touch area by 20 dp on every side, converted to pixels first.
		int outerPad = Tools.dip2px(getBaseContext(), 20);
		Tools.expandViewTouchDelegate(imgRefresh, outerPad, outerPad, outerPad, outerPad);
		menuLike = (FolderLikeNumberLinearLayout) v.findViewById(R.id.menu_like);
	}

	@Override
	public void onAdLoadSuccess(final List offers)
	{
		Log.d(TAG, "onAdLoadSuccess " + offers.size());
		// Views change only inside a runnable on the UI thread, and only while isDestory is false,
		// because a runnable already posted can still run after onDestoryView.
		runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				if (!isDestory)
				{
					menuLike.setOffers(offers, imageLoader);
					menuLike.setOnItemClickListener(mAd, performListener);
				}
			}
		});

	}

	/**
	 * The result goes back to MenuLikeItem: true on the early exits (no Play Store, or no offer
	 * tag), false once the click event has been posted.
	 */
	MenuLikeItem.PerformListener performListener = new MenuLikeItem.PerformListener()
	{

		@Override
		public boolean onClick(View view)
		{
			boolean performListener = true;
			Map map = new HashMap();
			if (!Tools.checkPlayStoreInstalled(getBaseContext()))
			{
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						Toast.makeText(FolderLikeActivity.this, R.string.play_store_not_found,
								Toast.LENGTH_SHORT).show();
					}
				});

				return performListener;
			}

			// The offer was stored under this key by FolderLikeNumberLinearLayout.setOffers.
			AdOffer ad = (AdOffer) view.getTag(R.id.menu_like);

			if (ad == null)
			{
				return performListener;
			}

			map.put("ad", ad.toString());
			if (getLauncherManager() != null)
			{
				getLauncherManager().postEvent("op_folder_like_click", map);
			}

			return false;
		}
	};

	@Override
	public void onError(String msg)
	{
		Log.d(TAG, "onError " + msg);
	}

	@Override
	protected void onAttachedToDestopWindow()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.img_refresh:
			// Turns looping on before asking for another batch, the same pair of calls that
			// updateView makes.
			cacheAdProvider.getDataHandle().setLoop(true);
			cacheAdProvider.getDatas(this);
			Map map = new HashMap();
			if (getLauncherManager() != null)
			{
				getLauncherManager().postEvent("op_folder_like_refresh", map);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected View onCreateView()
	{
		isDestory = false;
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.ad_folder_like_activity, null);
		initViews(view);
		mInfo = getExtraInfo();
		if (mInfo != null)
		{
			Log.d(TAG, "getExtraInfo().getCategory() ==" + mInfo.getCategory());
		}

		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// A null channel vendor is passed when no launcher manager is attached.
		AdFactory.createAD(this, getLauncherManager() == null ? null : getLauncherManager().getChannelVendor());
		mAd = AdFactory.getAd();

		cacheAdProvider = new CacheAdProvider(
				mAd,
				new AdDataHandle(this, 3, new AdDataHandle.Infilter() {

					@Override
					public boolean isCategorypackage(String pkg)
					{
						// Reports every package as belonging to the category.
						return true;
					}

				}) {

					@Override
					protected int getStartIndex()
					{
						// The start index persists in a private preferences file and defaults to 0
						// on first run; commit writes it synchronously.
						return getSharedPreferences("ad_widget_folder", Context.MODE_PRIVATE).getInt(
								"menu_like_start_index", 0);
					}

					@Override
					protected void saveStartIndex(int startIndex)
					{
						getSharedPreferences("ad_widget_folder", Context.MODE_PRIVATE).edit()
								.putInt("menu_like_start_index", startIndex).commit();
					}

				}, this, 4);
		cacheAdProvider.getDatas(this);
		return view;
	}

	@Override
	protected void onDestoryView()
	{
		// Set first so that any onAdLoadSuccess runnable already posted leaves the views alone.
		isDestory = true;
		if (cacheAdProvider != null)
		{
			cacheAdProvider.destory();
			cacheAdProvider = null;
		}

		if (mQueue != null)
		{
			mQueue.stop();
			mQueue = null;
		}
		imageLoader = null;
	}

	@Override
	protected void onDetachedFromDestopWindow()
	{
	}

	@Override
	protected void updateView()
	{
		cacheAdProvider.getDataHandle().setLoop(true);
		cacheAdProvider.getDatas(this);
	}

}
