/*
 * Shows a scrolling list of ad offers on a launcher plugin screen. onCreate makes the status bar
 * transparent and inflates the layout. init then creates the Volley queue, image loader, ad object
 * and CacheAdProvider, and setupView sizes the header, wires the RecyclerView and asks the
 * provider for offers. onAdLoadSuccess hands the offers to the adapter on the UI thread and posts
 * an analytics event. Each row's install button forwards the offer to the ad object or shows a
 * toast. onDestroy sets isDestory and releases the provider, ad and queue so that late results are
 * dropped.
 */
package com.obvitix.ad.ui;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.plugin.supportlib.ShortcutProvider;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obvitix.ad.AdDataHandle;
import com.obvitix.ad.AdFactory;
import com.obvitix.ad.AdLewaClickListener;
import com.obvitix.ad.AdLoadListener;
import com.obvitix.ad.AdOffer;
import com.obvitix.ad.CacheAdProvider;
import com.obvitix.ad.IAd;
import com.obvitix.ad.Tools;
import com.valvavio.plugin.adwidget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeRecommend extends ShortcutProvider implements AdLoadListener{

    /**
     * Created in init and attached in setupView, so init must run first.
     */
    RecommendAdapter mRecommendAdapter;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecommendRecyclerView;
    private RequestQueue mQueue;
    ImageLoader imageLoader;
    IAd mAd;
    private static final String TAG = "ThemeRecommend";
    private CacheAdProvider cacheAdProvider;
    /**
     * Read by the UI-thread callback in onAdLoadSuccess so that offers arriving after onDestroy
     * are skipped.
     */
    boolean isDestory = false;

    /**
     * On KitKat the status bar is only made translucent. On Lollipop and later the first branch
     * also runs, but its flag is cleared again and replaced by a transparent status bar color that
     * the window draws itself, with content laid out underneath.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initHeader() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Returns the pixel height of the custom action bar: status bar height plus title height, e.g.
     * 72 + 112 = 184 px, so the title sits below the transparent status bar set in initHeader.
     */
    private int getHeaderHeight() {
        int heightHeader = 0;
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                result = getResources().getDimensionPixelSize(resourceId);
                // If the title dimension lookup throws after this line, the status bar height
                // alone is kept, because it is already positive.
                heightHeader += result;
                heightHeader += (int)getResources().getDimension(R.dimen.recommend_title_height);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }

        // The fallback applies only when the system dimension is missing or its lookup failed
        // before anything was added; resourceId is reused here to hold a pixel size, not an id.
        if (heightHeader <= 0) {
            resourceId = (int) getResources().getDimension(R.dimen.recommend_actionbar_height);
            heightHeader = resourceId;
        }

        return heightHeader;
    }

    private void init() {
        Log.d("NEL_Theme", "init");
        mRecommendAdapter = new RecommendAdapter();
        mLayoutManager = new LinearLayoutManager(this);
        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        // The ad instance is read from AdFactory only after createAD has been called with the
        // launcher's channel vendor.
        AdFactory.createAD(this, getLauncherManager().getChannelVendor());
        mAd = AdFactory.getAd();
        // The handler passes the fetched list through unchanged, so offers reach onAdLoadSuccess
        // in the provider's order.
        cacheAdProvider = new CacheAdProvider(mAd, new AdDataHandle(this, 0) {
            @Override
            protected List getHandleDatas(List datas) {
                return datas;
            }
        }, this, 0);
    }

    private void setupView() {

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.custom_actionbar);
        // The height is set in code because it depends on the runtime status bar height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,getHeaderHeight());
        layout.setLayoutParams(params);

        ImageView up = (ImageView) findViewById(R.id.up);
        up.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecommendRecyclerView = (RecyclerView)findViewById(R.id.recommend_recyclerview);
        mRecommendRecyclerView.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so data updates
        // skip a full relayout.
        mRecommendRecyclerView.setHasFixedSize(true);
        mRecommendRecyclerView.addItemDecoration(new RecommendItemDecoration((int) getResources().getDimension(R.dimen.recommend_divider_height), (getResources().getColor(R.color.recommend_divider_color))));
        mRecommendRecyclerView.setAdapter(mRecommendAdapter);

        // Starts the load with this activity as listener; results arrive in onAdLoadSuccess or
        // onError.
        cacheAdProvider.getDatas(this);
    }

    public enum ViewType {
        HEADER,
        FOOTER,
        NORMAL
    }

    /**
     * Uses a single row type. Every list element is cast to AdOffer when bound, so the provider
     * must supply only AdOffer objects.
     */
    class RecommendAdapter extends RecyclerView.Adapter {
        private List mData = new ArrayList();
        private LayoutInflater mLayoutInflater;
        public RecommendAdapter() {
            mLayoutInflater = LayoutInflater.from(ThemeRecommend.this);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int positon) {
            if (holder instanceof RecommendViewHolder) {
                RecommendViewHolder recommendViewHolder = (RecommendViewHolder)holder;
                final AdOffer offer = (AdOffer)mData.get(positon);
                recommendViewHolder.mTxtName.setText(offer.getName());
                recommendViewHolder.mTxtContext.setText(offer.getDescription());
                // The ad_open drawable stays visible while the icon downloads and replaces it if
                // the download fails.
                recommendViewHolder.mIcon.setDefaultImageResId(R.drawable.ad_open);
                recommendViewHolder.mIcon.setErrorImageResId(R.drawable.ad_open);

                recommendViewHolder.mIcon.setImageUrl(offer.getIcon_url(), ThemeRecommend.this.imageLoader);

                recommendViewHolder.mTxtInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stays empty when the Play Store check fails, so the click event below is
                        // still posted but without a click_ad entry.
                        Map event = new HashMap();
                        if (Tools.checkPlayStoreInstalled(ThemeRecommend.this.getBaseContext())) {
                            ThemeRecommend.this.mAd.click(offer, new AdLewaClickListener() {
                                @Override
                                public void onClickEnd(AdOffer adOffer) {

                                }

                                @Override
                                public void onClickError(String error) {

                                }
                            });
                            event.put("click_ad", offer.toString());
                        }else{
                            // The click already runs on the UI thread, so the toast is shown
                            // immediately.
                            ThemeRecommend.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ThemeRecommend.this, R.string.play_store_not_found,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        ThemeRecommend.this.getLauncherManager().postEvent("op_apppicks_click", event);
                    }
                });

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout params on the item's root element are not
            // applied.
            View v = mLayoutInflater.inflate(R.layout.recommend_item, null);
            return new RecommendViewHolder(v);
        }

        /**
         * A null or empty list is ignored and the current rows remain; callers must call
         * notifyDataSetChanged afterwards, as onAdLoadSuccess does.
         */
        public void setData(List data) {
            if (data == null || data.size() <= 0) {
                return;
            }
            mData.clear();
            mData.addAll(data);
        }
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        protected LewaNetworkImageView mIcon;
        protected TextView mTxtName;
        protected TextView mTxtContext;
        protected TextView mTxtInstall;
        public RecommendViewHolder(View v) {
            super(v);
            mIcon = (LewaNetworkImageView)v.findViewById(R.id.img_icon);
            mTxtName = (TextView)v.findViewById(R.id.txt_name);
            mTxtContext = (TextView)v.findViewById(R.id.txt_content);
            mTxtInstall = (TextView)v.findViewById(R.id.txt_install);
        }
    }

    @Override
    public void onAdLoadSuccess(final List list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null && !isDestory) {
                    Log.d(TAG, "onAdLoadSuccess adOffers size is " + list.size());
                    mRecommendAdapter.setData(list);
                    mRecommendAdapter.notifyDataSetChanged();
                    int size = 0;
                    if (list != null) {
                        size = list.size();
                    }
                    Map<String, String> event = new HashMap<>();
                    event.put("size", String.valueOf(size));
                    ThemeRecommend.this.getLauncherManager().postEvent("op_apppicks_loading_success", event);
                } else {
                    Log.e(TAG, "onAdLoadSuccess, adOffers is null ");
                }
            }
        });
    }

    @Override
    public void onError(String error) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("NEL_Theme", "oncreate");
        // Reset because the flag is an instance field checked by posted callbacks.
        isDestory = false;
        // Window flags are applied before the layout is inflated; init must then precede
        // setupView, which uses the adapter, layout manager and provider it creates.
        initHeader();
        setContentView(R.layout.theme_recommend);
        init();
        setupView();
        Map<String, String> event = new HashMap<>();
        getLauncherManager().postEvent("op_apppicks_impression", event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the fields are cleared, so a result posted later finds the flag true and
        // never reaches the released adapter data path.
        isDestory = true;
        if(cacheAdProvider != null) {
            cacheAdProvider.destory();
            cacheAdProvider = null;
        }
        mAd = null;
        if(mQueue != null) {
            // Stopping the queue halts pending icon downloads started by the image loader.
            mQueue.stop();
            mQueue = null;
        }
        imageLoader = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, just like the up arrow wired in setupView.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
