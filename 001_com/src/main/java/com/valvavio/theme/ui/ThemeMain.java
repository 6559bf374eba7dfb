/*
 * Theme home screen: a three-column grid of themes under a header that links to local wallpapers,
 * local themes, a recommendation page hosted by a plugin container activity, and the online theme
 * list. When started with ACTION_CREATE_SHORTCUT it returns a shortcut result and finishes without
 * building the grid. ThemePresenter loads themes with loadThemes(1L, 6) when the grid is built,
 * when the retry text is tapped, and when the local-theme screen returns "refresh_theme_main". It
 * reports back through showThemes, which replaces the adapter's items and toggles the header's
 * failure and loading views. The presenter also receives item clicks and loads every thumbnail.
 */
package com.valvavio.theme.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.theme.AppResources;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.repository.DataSync;
import com.valvavio.theme.presenter.BasePresenter;
import com.valvavio.theme.presenter.ThemePresenter;
import com.valvavio.theme.presenter.ThemeView;
import com.valvavio.theme.util.Logger;

import java.io.File;
import java.util.List;

public class ThemeMain extends ThemeActivity implements ThemeView.ThemeListView {
    private static final Logger.LogTag logger = new Logger.LogTag("ThemeMain");

    private RecyclerView recyclerView;

    private ThemeAdapter adapter;
    private ThemePresenter presenter;
    private RelativeLayout loadFailView;
    private TextView loadingView;
    /**
     * A no-argument Handler binds to the thread creating the activity, the main thread, so posted
     * runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleHelper.applyStyle(this, false, false);
        TextView title = (TextView) findViewById(AppResources.IdRes.title);
        title.setText(getPageTitle());

        // Draw behind transparent system bars
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = getWindow();
            // The translucent flags are cleared because they would otherwise override the explicit
            // transparent status bar colour set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Without this flag the window ignores setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // A shortcut request skips setContentView and the list setup, so the grid fields stay
        // null; the activity finishes right away.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            createShortcut();
        } else {
            setContentView(AppResources.LayoutRes.common_recyclerview);
            initAdapter();
            initRecyclerView();

            // Runs 50 ms after onCreate. It passes both storage permission constants and a
            // message, and a callback whose a() does nothing and whose b() shows a localized
            // denial toast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.example.captain_miao.grantap.a_2.a(ThemeMain.this)
                            .a(ImageHelper.PERMISSION_READ_STORAGE, ImageHelper.PERMISSION_WRITE_STORAGE)
                            .a("request the permission")
                            .a(new com.example.captain_miao.grantap.a.a_2() {
                                @Override
                                public void a() {

                                }

                                @Override
                                public void b() {
                                    Toast.makeText(ThemeMain.this, ExternalResources.getLocalizedString(ThemeMain.this, AppResources.StringRes.permission_theme_denied, "permission_denied"), Toast.LENGTH_SHORT).show();
                                }
                            }).a();
                }
            }, 50);
        }
    }

    private void createShortcut() {
        // The shortcut reopens this same activity class, which is not a create-shortcut request,
        // so the grid is built.
        Intent shortcutIntent = new Intent(this, getClass());
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                ExternalResources.getLocalizedString(this, AppResources.StringRes.theme_main_title, "theme_main_title"));
        // Both a bitmap icon and an icon resource are supplied; the bitmap may be null.
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, loadShortcutIcon());
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
                AppResources.DrawableRes.theme_icon));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * The cast requires the icon resource to be a bitmap drawable; any other drawable type fails
     * with a ClassCastException.
     */
    private Bitmap loadShortcutIcon() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(AppResources.DrawableRes.theme_icon);
        if (bitmapDrawable != null) {
            return bitmapDrawable.getBitmap();
        }
        return null;
    }

    @Override
    protected void initPresenter() {
        presenter = new ThemePresenter(this, this);
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected String getPageTitle() {
        return ExternalResources.getLocalizedString(this, AppResources.StringRes.theme_main_title, "theme_main_title");
    }

    private void initAdapter() {
        adapter = new ThemeAdapter(this);
        // The presenter handles item clicks, so it must exist before the adapter is built.
        adapter.setOnItemClickListener(presenter);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(AppResources.IdRes.recyclerview);
        // Three spans, matching getColumnCount.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        final int gap = (int) getResources().getDimension(AppResources.DimenRes.theme_navigate_gap);
        // Adapter position 0, the header, gets only a right gap; every other item gets a top and a
        // right gap. With a gap of 8 px the header gets (0, 0, 8, 0) and the items get (0, 8, 8,
        // 0).
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.set(0, 0, gap, 0);
                } else {
                    outRect.set(0, gap, gap, 0);
                }
            }
        });
        adapter.applyGridSpan(recyclerView);
        // The header must be set before getHeaderView is read below.
        adapter.setHeader(AppResources.LayoutRes.theme_main_header, recyclerView);
        View headerView = adapter.getHeaderView();
        TextView wallpaper = (TextView) headerView.findViewById(AppResources.IdRes.theme_txt_navigate_wallpaper);
        wallpaper.setText(ExternalResources.getLocalizedString(this, AppResources.StringRes.wallpaper_title, "wallpaper_title"));
        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeMain.this, LocalWallpaper.class);
                startActivity(intent);
            }
        });
        TextView theme = (TextView) headerView.findViewById(AppResources.IdRes.theme_txt_navigate_theme);
        theme.setText(ExternalResources.getLocalizedString(this, AppResources.StringRes.theme_title, "theme_title"));
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeMain.this, LocalTheme.class);
                // Started with request code 0, which onActivityResult checks before reloading.
                startActivityForResult(intent, 0);
            }
        });
        TextView recommend = (TextView) headerView.findViewById(AppResources.IdRes.theme_txt_navigate_recommend);
        recommend.setText(ExternalResources.getLocalizedString(this, AppResources.StringRes.recommend_title, "recommend_title"));
        recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the recommendation page hosted by the plugin container activity
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("plugin_package_name", "com.valvavio.plugin.adwidget");
                intent.putExtra("plugin_class_name", "com.obvitix.ad.ui.ThemeRecommend");
                intent.putExtra("open_from_plugin", false);
                // Resolves to <app files dir>/plugin/apks/plugin.apk.
                intent.putExtra("dex_load_path", getFilesDir().getAbsolutePath() + File.separator +
                        "plugin/apks/plugin.apk");
                intent.putExtra("theme_style_id", AppResources.StyleRes.RecommendTheme);
                // The explicit class name makes this intent target the container activity in this
                // package; the MAIN action plays no part in choosing it.
                intent.setClassName(getPackageName(), "com.android.launcher3.plugin.PlugContentActivity");
                startActivity(intent);
            }
        });
        TextView boutiqueTheme = (TextView) headerView.findViewById(AppResources.IdRes.theme_txt_boutique);
        boutiqueTheme.setText(ExternalResources.getLocalizedString(this, AppResources.StringRes.theme_boutique, "theme_boutique"));
        TextView more = (TextView) headerView.findViewById(AppResources.IdRes.more);
        more.setText(ExternalResources.getLocalizedString(this, AppResources.StringRes.more, "more"));
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeMain.this, OnLineTheme.class);
                startActivity(intent);
            }
        });

        // The failure and loading views sit inside the header, so they are looked up there rather
        // than on the activity.
        loadFailView = (RelativeLayout) headerView.findViewById(AppResources.IdRes.load_fail);
        loadingView = (TextView) headerView.findViewById(AppResources.IdRes.loading);
        TextView reload = (TextView) headerView.findViewById(AppResources.IdRes.fail_retry);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the same arguments as the first load.
                presenter.loadThemes(1L, 6);
            }
        });

        // The adapter is attached before the first load, so showThemes always has a target.
        recyclerView.setAdapter(adapter);
        presenter.loadThemes(1L, 6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the local-theme screen that carries the refresh flag triggers a
        // reload; the result code is ignored.
        if (requestCode == 0 && data != null) {
            if (data.getBooleanExtra("refresh_theme_main", false)) {
                presenter.loadThemes(1L, 6);
            }
        }
    }

    @Override
    public int getColumnCount() {
        // Matches the three spans given to the GridLayoutManager.
        return 3;
    }

    @Override
    public float getAspectRatio() {
        return 1.137255F;
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {

        protected ImageView thumbnailView;
        protected TextView nameView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(AppResources.IdRes.item_img_thumbnail);
            nameView = (TextView) itemView.findViewById(AppResources.IdRes.item_txt_name);
        }
    }

    private class ThemeAdapter extends ArtistAdapter<ThemeItem> {
        public ThemeAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A null from the base adapter marks a regular item; header and footer holders come
            // back already made.
            RecyclerView.ViewHolder vh = super.onCreateViewHolder(parent, viewType);
            if (vh == null) {
                View view = inflater.inflate(AppResources.LayoutRes.item_theme, null);
                vh = new ThemeViewHolder(view);
                // Registers the click listener that forwards item clicks to the presenter set in
                // initAdapter.
                setItemClickListener(vh);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (!(viewHolder instanceof HeaderFooterViewHolder)) {
                ThemeViewHolder holder = (ThemeViewHolder) viewHolder;
                // The adapter position is converted before indexing items, so the header row does
                // not shift the data.
                ThemeItem item = items.get(toDataPosition(position));
                holder.nameView.setText(item.getTitle());
                // The presenter loads the thumbnail into the holder's image view at the grid cell
                // size; the first argument is passed as null.
                presenter.showThemeImage(null, item, columnWidth, itemHeight, holder.thumbnailView);
            } else {
                ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
                // Only staggered-grid params get a full span; with the GridLayoutManager used here
                // the params are not of that type, so nothing changes.
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp)
                            .setFullSpan(true);
                }
            }
        }
    }

    /**
     * Change notifications are ignored; the grid is updated only through showThemes.
     */
    @Override
    public void onDataChanged(DataSync.DataListener.ChangeType type, ThemeItem item) {

    }

    @Override
    public void showThemes(List<ThemeItem> items) {

        // A null or empty result keeps the previous items, so a failed reload after a success
        // leaves the grid as it was.
        if (items != null && items.size() > 0) {
            adapter.replaceItems(items);
            Logger.logDebug(logger, "show theme count:" + items.size());
        } else {
            Logger.logError(logger, "show wallpaper is null");
        }
        Logger.logDebug(logger, "notifyDataSetChanged()");
        updateEmptyState();
    }

    /**
     * The failure view shows whenever the adapter holds no items, and the loading label is hidden
     * in both cases once a result arrives.
     */
    private void updateEmptyState() {
        if (adapter.getDataSize() <= 0) {
            loadFailView.setVisibility(View.VISIBLE);
        } else {
            loadFailView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
    }
}
