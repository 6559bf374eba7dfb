/*
 * Shows ad offers as a grid of app icons in a folder-style screen. onCreate sets up the views,
 * gets the ad object from AdFactory, wraps it in a CacheAdProvider, starts the refresh icon
 * spinning and asks for data. The provider reports back through onAdLoadSuccess or onError, which
 * schedule the spin stop and then update the adapter or show a toast on the UI thread. Tapping
 * refresh and package install or removal broadcasts ask for data again. Each bound grid item
 * registers its icon view with the ad object, and taps on items go through performListener. A
 * close-system-dialogs broadcast finishes the screen, and onDestroy tears everything down.
 */
package com.obvitix.ad.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.plugin.supportlib.ShortcutProvider;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFolderActivity extends ShortcutProvider implements View.OnClickListener, AdLoadListener{
    final static String TAG  = AdFolderActivity.class.getSimpleName();
    RequestQueue mQueue;
    ImageLoader imageLoader;
    GridView gridFolder;
    EditText editTitle;
    ImageView imgRefresh;
    FolderAdpter folderAdpter;
    CacheAdProvider cacheAdProvider;
    ObjectAnimator refreshObjectAnimator;
    IAd mAd;
    /**
     * Set in onDestroy and checked in the UI-thread update, so a late load result does not touch
     * the adapter after destruction.
     */
    boolean isDestory = false;
    /**
     * Created when the activity is constructed, so mRunnable runs on that thread's looper.
     */
    Handler mHandle = new Handler();

    /**
     * Stops the refresh spin only if it is running; onAdLoadSuccess and onError post it with a
     * delay.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(refreshObjectAnimator != null && refreshObjectAnimator.isRunning()){
                refreshObjectAnimator.cancel();
            }
        }
    };
    /**
     * Must run after setContentView, because it looks views up by id, and before the adapter is
     * set in onCreate, because it assigns gridFolder.
     */
    void initViews(){
        imgRefresh = (ImageView)findViewById(R.id.img_refresh);
        imgRefresh.setOnClickListener(this);
        //扩大点击范围
        int dx = Tools.dip2px(getBaseContext(),20);
        int dy = Tools.dip2px(getBaseContext(),20);
        int left = Tools.dip2px(getBaseContext(), 20);
        int top = Tools.dip2px(getBaseContext(), 20);
        Tools.expandViewTouchDelegate(imgRefresh,dx,dy,left,top);

        gridFolder = (GridView) findViewById(R.id.grid_folder);
        // Returning true for ACTION_MOVE consumes every drag, so the grid never sees it and does
        // not scroll.
        gridFolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // A long press is consumed and does nothing.
        gridFolder.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });
        editTitle = (EditText)findViewById(R.id.edt_title);
        // Tapping the area around the folder closes the screen.
        findViewById(R.id.main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"click blank!");
                finish();
            }
        });
    }
    @Override
    public void onAdLoadSuccess(final List list) {
        Log.d(TAG,"onAdLoadSuccess "+list.size());
        // The stop runs 600 ms later, not at once, so the spin stays visible briefly even after a
        // fast load.
        AdAnimatorUtils.cancleRotationAnime(mHandle,mRunnable);

        // The result may arrive off the UI thread, so the adapter is changed only on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(list != null && !isDestory) {
                    // The adapter keeps this list reference itself rather than a copy.
                    folderAdpter.setmOffers(list);
                    folderAdpter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_refresh:
                // If the icon is already spinning, this only removes a pending stop instead of
                // restarting it.
                refreshObjectAnimator = AdAnimatorUtils.startRotationAnime(imgRefresh,refreshObjectAnimator,mHandle,mRunnable);
                if(cacheAdProvider != null){
                    // Refresh sets the loop flag to true, while the package receiver sets it to
                    // false before asking for data.
                    cacheAdProvider.getDataHandle().setLoop(true);
                    cacheAdProvider.getDatas(this);
                }
                Map bubble_refresh = new HashMap();
                // Reports a refresh event to the launcher with no extra data.
                getLauncherManager().postEvent("op_virtualfolder_refresh",bubble_refresh);
                break;
        }
    }

    /**
     * Reloads offers when an app is installed or removed, without starting the spinner.
     */
    BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           cacheAdProvider.getDataHandle().setLoop(false);
           cacheAdProvider.getDatas(AdFolderActivity.this);
        }
    };

    /**
     * Finishes the screen on a close-system-dialogs broadcast, which pressing Home also sends. It
     * unregisters itself right away, so the later unregister in onDestroy throws and is caught
     * there.
     */
    BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            try {
                unregisterReceiver(mHomeReceiver);
            }catch (Exception e){

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before anything else so callbacks for this instance are accepted.
        isDestory = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity);

        // On API 19 and 20, the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // On API 21 and later, the translucent flags are replaced by drawing behind the bars with
        // fully transparent bar colours.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            //取消设置Window半透明的Flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //设置系统状态栏处于可见状态
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
            window.setNavigationBarColor(0);
        }
        initViews();
        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue,new BitmapCache());
        // The ad must be created before getAd returns it for the provider.
        AdFactory.createAD(this,getLauncherManager().getChannelVendor());
        mAd=AdFactory.getAd();
        cacheAdProvider = new CacheAdProvider(mAd,new AdDataHandle(this,9),this,2);
        folderAdpter = new FolderAdpter(this);
        gridFolder.setAdapter(folderAdpter);
        // The spinner starts before the first request, so it turns until onAdLoadSuccess or
        // onError schedules its stop.
        refreshObjectAnimator = AdAnimatorUtils.startRotationAnime(imgRefresh,refreshObjectAnimator,mHandle,mRunnable);
        cacheAdProvider.getDatas(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(mPackageReceiver,packageFilter);

        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeReceiver,homeFilter);

        // Reports an impression event when the screen opens.
        Map impressionFolder = new HashMap();
        getLauncherManager().postEvent("op_virtualfolder_impression",impressionFolder);
    }

    @Override
    protected void onDestroy() {
        isDestory = true;
        // The provider is destroyed and dropped first, so later code sees no provider.
        if(cacheAdProvider != null){
            cacheAdProvider.destory();
            cacheAdProvider = null;
        }
        mAd = null;
        if(mQueue != null){
            mQueue.stop();
            mQueue = null;
        }
        imageLoader = null;
        // Each unregister is wrapped because the receiver may already be unregistered, as
        // mHomeReceiver does for itself.
        try {
            unregisterReceiver(mPackageReceiver);
        }catch (Exception e){
        }
        try {
            unregisterReceiver(mHomeReceiver);
        }catch (Exception e){
        }
        super.onDestroy();
    }

    @Override
    public void onError(final String msg) {
        Log.d(TAG,"onError "+msg);
        // Schedules the spin stop the same way a success does.
        AdAnimatorUtils.cancleRotationAnime(mHandle,mRunnable);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Concatenating with an empty string turns a null message into the text "null"
                // instead of passing null.
                Toast.makeText(AdFolderActivity.this,""+msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the offer list to grid cells; the list starts empty, so the grid shows nothing until
     * the first load arrives.
     */
    static class FolderAdpter extends BaseAdapter{
        final AdFolderActivity activity;
        private List<AdOffer> mOffers = new ArrayList<>();
        FolderAdpter(AdFolderActivity activity){
            this.activity = activity;
        }
        @Override
        public int getCount() {
            return mOffers.size();
        }

        @Override
        public Object getItem(int position) {
            return mOffers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled cells reuse their ViewHolder from the tag instead of looking up views
            // again.
            if(convertView == null){
                convertView = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.ad_item,null);
                viewHolder = new ViewHolder(activity);
                viewHolder.imageView = (LewaNetworkImageView)convertView.findViewById(R.id.icon);
                viewHolder.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            AdOffer mAd = mOffers.get(position);
            // The same drawable is shown while the icon loads and when loading fails.
            viewHolder.imageView.setDefaultImageResId(R.drawable.ad_open);
            viewHolder.imageView.setErrorImageResId(R.drawable.ad_open);
            viewHolder.imageView.setImageUrl(mAd.getIcon_url(),activity.imageLoader);
            viewHolder.txtTitle.setText(mAd.getName());
            // The offer is stored on the image view so performListener can read it back on a tap.
            viewHolder.imageView.setTag(mAd);
            viewHolder.imageView.setPerformListener(activity.performListener);
            // Registration is repeated on every bind, so a recycled cell is registered for its
            // current offer.
            activity.mAd.registerView(viewHolder.imageView,mAd);
            return convertView;
        }

        public List<AdOffer> getmOffers() {
            return mOffers;
        }

        public void setmOffers(List mOffers) {
            this.mOffers = mOffers;
        }
    }

    /**
     * Returns false after posting a click event with the offer's text when the Play Store is
     * installed; otherwise it shows a toast and returns true.
     */
    MenuLikeItem.PerformListener performListener = new MenuLikeItem.PerformListener() {
        @Override
        public boolean onClick(View view) {
            boolean ret = true;
            Map postExtra =new HashMap();
            if(Tools.checkPlayStoreInstalled(getBaseContext())){
                ret = false;
                AdOffer ad = (AdOffer) view.getTag();
                if(ad != null){
                    postExtra.put("ad",ad.toString());
                }
                getLauncherManager().postEvent("op_virtualfolder_click", postExtra);
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AdFolderActivity.this, R.string.play_store_not_found,Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return ret;
        }
    };

    static class ViewHolder{
        LewaNetworkImageView imageView;
        TextView txtTitle;
        final AdFolderActivity activity;
        ViewHolder(AdFolderActivity activity){
            this.activity = activity;
        }
    }
}
