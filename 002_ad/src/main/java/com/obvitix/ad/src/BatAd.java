/*
 * Adapts the native-ad SDK to the IAd interface. init must run first: it starts a background
 * HandlerThread, and SDK init, loads and clicks are all posted to that thread's handler, so they
 * run in the order posted. loadAdOffer asks for up to 50 native ads for a placement chosen from
 * the pool id. The SDK answers through onAdLoadFinish or onAdError, which report to the single
 * stored load listener; onAdLoadFinish also keeps the returned BatNativeAd. click and registerView
 * find an SDK Ad again by matching an AdOffer's campaign id against that kept object, so they do
 * nothing until a load has finished.
 */
package com.obvitix.ad.src;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.batmobi.Ad;
import com.batmobi.AdError;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdConfig;
import com.batmobi.BatAdType;
import com.batmobi.BatNativeAd;
import com.batmobi.BatmobiLib;
import com.batmobi.IAdListener;
import com.obvitix.ad.AdLewaClickListener;
import com.obvitix.ad.AdLoadListener;
import com.obvitix.ad.AdOffer;
import com.obvitix.ad.IAd;

import java.util.ArrayList;
import java.util.List;

public class BatAd implements IAdListener,IAd{
	private static final String TAG = BatAd.class.getSimpleName();
	/**
	 * Result of the latest successful load; each new load replaces it, and click, registerView and
	 * onDestory all read it.
	 */
	BatNativeAd mBatNativeAd;
	/**
	 * Only one load listener is held, so a second loadAdOffer call replaces the first caller's
	 * listener.
	 */
	AdLoadListener mLoadListener;
	AdLewaClickListener mClickListener;
	Context mContext;
	/**
	 * Created in init; while these are null, loadAdOffer and click post nothing and fail silently.
	 */
	HandlerThread queryThread;
	Handler handler;
	String mChannel;

    public final String PID_APP_PICKS="YOUR_PID_APP_PICKS";                   //精选
    public final String PID_QUICK_PANEL="YOUR_PID_QUICK_PANEL";               //快捷面板
    public final String PID_VIRTUAL_FOLDER="YOUR_PID_VIRTUAL_FOLDER";         //虚拟文件夹
    public final String PID_POPTOUCH_RECOMMEND="YOUR_PID_POPTOUCH_RECOMMEND"; //泡泡
    public final String PID_CATEGORY_RECOMMEND="YOUR_PID_CATEGORY_RECOMMEND"; //分类推荐

    public final String APPKEY="YOUR_BATMOBI_APP_KEY";

    
    /**
     * Copies fields of one SDK ad into an AdOffer. The category is the app type turned into text
     * by string concatenation. The platform version is the SDK name rather than a per-ad value,
     * and the acquisition flow is always "CPI".
     */
    private AdOffer toAdOffer(Ad ad) {
    	AdOffer ado = new AdOffer();
    	ado.setCamp_id(ad.getCampId());
    	ado.setCategory(""+ad.getAppType());
    	ado.setSize(ad.getSize());
    	ado.setDescription(ad.getDescription());
    	ado.setIcon_url(ad.getIcon());
    	ado.setInstalls(ad.getInstalls());
    	ado.setName(ad.getName());
    	ado.setPackageName(ad.getPackageName());
    	ado.setPlatformVersion(BatmobiLib.getSdkName());
    	ado.setRate(ad.getStoreRating());
    	ado.setAcquisitionFlow("CPI");
    	return ado;
    }
    /**
     * 点击
     * @param ado
     * @param adLewaClickListener
     */
	@Override
	public void click(final AdOffer ado,AdLewaClickListener adLewaClickListener) {
		// A null offer is ignored.
		if (ado==null) {
			return;
		}
		// The listener is stored even when no ad matches below.
		mClickListener = adLewaClickListener;
		final String campaign=ado.getCamp_id();
		if (mBatNativeAd!=null) {
			Ad clickAd = null;
			// The loop does not stop at the first hit, so if several ads share a campaign id, the
			// last one is clicked.
			for(Ad ad:(List<Ad>) (List) mBatNativeAd.getAds()) {
				if (ad.getCampId().equals(campaign)) {
					clickAd = ad;
				}
			}
			if (clickAd!=null) {
				// The click is posted to the SDK thread, where it runs after any earlier init or
				// load still queued there.
				if (handler!=null&&queryThread!=null) {
					final Ad finalClickAd = clickAd;
					handler.post(new Runnable() {
		                @Override
		                public void run() {
		                	mBatNativeAd.clickAd(finalClickAd);
		                }
		            });
				}
			}
		}
	}

	@Override
	public void destoryLoadListener(AdLoadListener listener) {
		// Clears the listener only if it is the one passed in, so an older caller cannot drop the
		// listener of a newer load.
		if (mLoadListener!=null&&mLoadListener==listener) {
			mLoadListener = null;
		}
	}

	@Override
	public void loadAdOffer(AdLoadListener callback,int poolid) {
		mLoadListener = callback;
		String placementId = getPlacementId(poolid);
		if (placementId==null) {
			placementId = PID_VIRTUAL_FOLDER;
		}
		// Passes this object as the SDK listener, so results come back through onAdLoadFinish or
		// onAdError.
		final BatAdBuild.Builder batBuider = new BatAdBuild.Builder(mContext,
				placementId, BatAdType.NATIVE.getType(), this)
				.setAdsNum(50);
		// Posted after init's runnable on the same looper, so the SDK is initialised before the
		// load runs.
		if (handler!=null&&queryThread!=null) {
			handler.post(new Runnable() {
	                @Override
	                public void run() {
	                	BatmobiLib.load(batBuider.build());
	                }
	            });
		}
	}

	
	/**
	 * Maps pool ids 0 to 4 to placement ids. For example, 3 gives PID_POPTOUCH_RECOMMEND, while 2
	 * and any other value such as -1 or 7 give PID_VIRTUAL_FOLDER, so the result is never null.
	 */
	public String getPlacementId(int poolid) {
		
		String pid=PID_VIRTUAL_FOLDER;
        switch (poolid)
        {
            case 0:
                pid = PID_APP_PICKS;
                break;
            case 1:
                pid = PID_QUICK_PANEL;
                break;
            case 2:
                pid = PID_VIRTUAL_FOLDER;
                break;
            case 3:
                pid = PID_POPTOUCH_RECOMMEND;
                break;
            case 4:
                pid = PID_CATEGORY_RECOMMEND;
                break;
            default:
                pid = PID_VIRTUAL_FOLDER;
                break;
        }
		return pid;
	}

	@Override
	public boolean needOutTime() {
		return false;
	}

	@Override
	public void init(Context ctx,String channel) {
		// The application context is kept so this object does not hold on to the calling Activity.
		mContext = ctx.getApplicationContext();
		final BatAdConfig config = new BatAdConfig();
		// A null or empty channel is replaced by a fixed default, and the result is also stored
		// for onAdLoadFinish.
		if (channel==null||channel.equals("")) {
			channel = "ziwa2c";
		}
		mChannel = channel;
		config.setChannel(channel);
		config.setAdsNum(50);
		config.setCreatives(new String[] { "320x200" });
		// Each call starts a new thread and replaces the handler.
		queryThread = new HandlerThread("bat-thread");
		queryThread.start();
		handler = new Handler(queryThread.getLooper());
		// SDK init runs on the worker thread, not on the caller's thread.
		handler.post(new Runnable() {
            @Override
            public void run() {
            	BatmobiLib.init(mContext, APPKEY, config);
            }
        });
	}

	@Override
	public void onAdLoadFinish(Object ad) {
		// Starts empty, so the listener always gets a list, and gets an empty one when the result
		// is not a BatNativeAd.
		List<AdOffer> data =new ArrayList<AdOffer>();
		if(ad != null && ad instanceof BatNativeAd){
			mBatNativeAd = (BatNativeAd) ad;
			// The ad object gets the same app key and channel that were used at init.
			mBatNativeAd.setAppKey(APPKEY);
			if (mChannel!=null) {
				mBatNativeAd.setChannel(mChannel);
			}
			for (Ad a:(List<Ad>) (List) mBatNativeAd.getAds()) {
				data.add(toAdOffer(a));
			}
		}
		// If the listener was cleared, the result is not reported, but mBatNativeAd is still
		// replaced.
		if (mLoadListener!=null) {
			mLoadListener.onAdLoadSuccess(data);
		}
	}

	@Override
	public void onAdClosed() {
		
	}

	@Override
	public void onAdError(AdError arg0) {
		if (mLoadListener!=null) {
			mLoadListener.onError(arg0.getMsg());
		}
	}

	@Override
	public void onAdShowed() {
		
	}

	@Override
	public void onAdClicked() {
		
	}

	@Override
	public void onDestory() {
		// Releases the SDK ad object of the latest load.
		if (mBatNativeAd!=null) {
			mBatNativeAd.clean();
		}
	}

	@Override
	public void registerView(View view,AdOffer ado) {
		// Finds the ad the same way as click, but registers the view straight away on the caller's
		// thread instead of posting it.
		if (ado==null) {
			return;
		}
		final String campaign=ado.getCamp_id();
		if (mBatNativeAd!=null) {
			Ad viewAd = null;
			for(Ad ad:(List<Ad>) (List) mBatNativeAd.getAds()) {
				if (ad.getCampId().equals(campaign)) {
					viewAd = ad;
				}
			}
			if (viewAd!=null) {
				mBatNativeAd.registerView(view, viewAd);
			}
		}
	}
}
