/*
 * Shows one theme's details: a swipeable preview pager, the title, size, update date and author,
 * and an apply/download progress bar, plus an action-bar delete button for eligible local themes.
 * The theme is resolved in onCreate and again in onNewIntent, either from the intent's data URI
 * through the presenter or from a "theme_item" parcelable, which the presenter looks up again when
 * it is online. The ThemeDetailPresenter made in initPresenter drives the page through the
 * ThemeDetailView callbacks and receives clicks on the progress bar. It must already exist when
 * onCreate resolves the theme. currentTheme is the state shared by the views, the pager adapter
 * and the presenter through getCurrentTheme and getArtist.
 */
package com.valvavio.theme.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvitix.style.widget.StyledDialog;
import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.theme.AppResources;
import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.presenter.BasePresenter;
import com.valvavio.theme.presenter.ThemeDetailPresenter;
import com.valvavio.theme.presenter.ThemeView;
import com.valvavio.theme.util.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThemeDetail extends ThemeActivity implements ThemeView.ThemeDetailView {
    private static final Logger.LogTag logger = new Logger.LogTag("ThemeDetail");

    private ViewPager previewPager;

    private ThemeItem currentTheme;
    private ThemeDetailPresenter presenter;

    /**
     * Stays null until initViews runs, which is why each view callback below checks it before use.
     */
    private ApplyProgressBar applyProgress;
    /**
     * Built lazily by hideLoading and then reused, and dismissed by showLoading and onDestroy.
     */
    private StyledDialog loadingDialog;
    /**
     * Kept across calls so repeated taps reuse one builder, while each call still creates a new
     * deleteDialog from it.
     */
    private StyledDialog.Builder deleteDialogBuilder;
    private Dialog deleteDialog;

    /**
     * Holds the delete button; initViews sets its visibility once a theme is known.
     */
    private LinearLayout actionBarView;

    /**
     * Returns the current theme as an ArtistItem, so it is null until a theme has been resolved.
     */
    @Override
    public ArtistItem getArtist() {
        return getCurrentTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(AppResources.LayoutRes.theme_detail);
        // Fills columnWidth and itemHeight, which the pager adapter passes to bindThumbnail, so
        // this must run before initViews.
        loadDimensions();

        Uri uri = getIntent().getData();
        Logger.logDebug(logger, "THE_ onCreate URI: " + uri);
        // A data URI takes precedence over the "theme_item" extra.
        if (uri != null) {
            currentTheme = presenter.findThemeByUri(uri);
        } else {
            currentTheme = getIntent().getParcelableExtra("theme_item");
            // An online item is replaced by the presenter's lookup, which may return null and then
            // ends the activity below.
            if (currentTheme.isOnline()) {
                currentTheme = presenter.findTheme(currentTheme);
            }
        }
        // A null theme finishes the activity without building views, so initViews always gets a
        // resolved theme.
        if (currentTheme == null) {
            finish();
        } else {
            initViews();
        }

        Logger.logDebug(logger, " Current ThemeItem: " + currentTheme);
    }

    private void initActionBar() {
        actionBarView = styleHelper.createActionBarView();
        View view = LayoutInflater.from(this).inflate(AppResources.LayoutRes.actionbar_delete_theme, null);
        ImageView delete = (ImageView) view.findViewById(AppResources.IdRes.delete);
        // The listener is on the inflated root rather than the delete icon, so the whole button
        // area opens the confirmation.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        actionBarView.addView(view);
    }

    private void showDeleteDialog() {

        if (deleteDialogBuilder == null) {
            deleteDialogBuilder = new StyledDialog.Builder(this);
        }
        deleteDialogBuilder.setMessage(AppResources.StringRes.theme_delete_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, deletes through the presenter and hands back the caller's
                        // "delete_position" (-1 when absent) with result code 0, the same value as
                        // RESULT_CANCELED, before finishing.
                        presenter.deleteTheme();
                        Intent intent = new Intent();
                        intent.putExtra("delete_position", getIntent().getIntExtra("delete_position", -1));
                        setResult(0, intent);
                        finish();
                    }
                }).setNegativeButton(android.R.string.cancel, null);
        // A fresh dialog is created on each call and replaces the previous reference.
        deleteDialog = deleteDialogBuilder.create();
        deleteDialog.setCancelable(true);
        deleteDialog.show();
    }

    /**
     * Resolves the theme in the same order as onCreate and finishes when the result is null. The
     * new intent becomes getIntent(), from which the data is read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Uri uri = getIntent().getData();
        Logger.logDebug(logger, "THE_ onCreate URI: " + uri);
        if (uri != null) {
            currentTheme = presenter.findThemeByUri(uri);
        } else {
            currentTheme = getIntent().getParcelableExtra("theme_item");
            if (currentTheme.isOnline()) {
                currentTheme = presenter.findTheme(currentTheme);
            }
        }
        if (currentTheme == null) {
            finish();
        } else {
            // Runs initViews again, which sets a new pager adapter and calls applyOrDownload again
            // for the new theme.
            initViews();
        }

        Logger.logDebug(logger, "THE_ On new intent Current ThemeItem: " + currentTheme);
    }

    @Override
    protected void initPresenter() {
        // The activity is passed both as the context and as the view the presenter reports to.
        presenter = new ThemeDetailPresenter(this, this);
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected String getPageTitle() {
        return ExternalResources.getLocalizedString(this, AppResources.StringRes.theme_title, "theme_title");
    }

    /**
     * getDimension returns pixels as a float; the int cast drops any fraction.
     */
    private void loadDimensions() {
        final Resources res = getResources();
        columnWidth = (int) res.getDimension(AppResources.DimenRes.theme_detail_width);
        itemHeight = (int) res.getDimension(AppResources.DimenRes.theme_detail_height);
    }

    private void initViews() {
        previewPager = (ViewPager) findViewById(AppResources.IdRes.theme_preview_viewpager);

        // With at most one preview, the pager's margins are zeroed so the single page fills the
        // container; with more, the layout margins stay.
        if (currentTheme != null && currentTheme.getPreviewCount() <= 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewPager.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }
        // Keeps up to three pages on each side attached, so swiping through a few previews does
        // not destroy and rebind them.
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageMargin((int) getResources().getDimension(AppResources.DimenRes.theme_preview_gap));
        previewPager.setAdapter(new PreviewPagerAdapter(this));
        RelativeLayout container = (RelativeLayout) findViewById(AppResources.IdRes.container_viewpager);
        // Forward touches on the whole container to the pager so neighbouring previews can be swiped
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Returns whatever the pager reports, so the container consumes only the events
                // the pager handles.
                return previewPager.dispatchTouchEvent(ev);
            }
        });

        TextView title = (TextView) findViewById(AppResources.IdRes.theme_name);
        title.setText(currentTheme.getLocalizedTitle());
        TextView size = (TextView) findViewById(AppResources.IdRes.theme_size);
        // formatSize returns an empty string for an unknown or zero size.
        size.setText(formatSize(currentTheme.getSize()));
        TextView update = (TextView) findViewById(AppResources.IdRes.theme_update);
        // Only online themes show an update date; for local ones the field keeps whatever the
        // layout gives it.
        if (currentTheme.isOnline()) {
            update.setText(formatDate(currentTheme.getUpdateTime()));
        }
        TextView author = (TextView) findViewById(AppResources.IdRes.theme_author);
        author.setText(currentTheme.getLocalizedAuthorName());

        applyProgress = (ApplyProgressBar) findViewById(AppResources.IdRes.theme_progressbar_apply);
        // The presenter picks the button's initial state before it starts receiving the button's
        // clicks.
        presenter.applyOrDownload();
        applyProgress.setOnClickListener(presenter);

        if (currentTheme != null) {
            // The extra defaults to false, so a theme opened any other way never shows the delete
            // button.
            boolean fromLocal = getIntent().getBooleanExtra("from_local_theme", false);
            // Only local themes that are not system, default or applied can be deleted
            boolean deletable = !(currentTheme.isSystem()
                    || currentTheme.isDefault()
                    || currentTheme.isApplied())
                    && fromLocal;
            actionBarView.setVisibility(deletable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialogs so their windows are not left attached to the destroyed
        // activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isShowing() && !isFinishing()) {
            deleteDialog.dismiss();
        }
    }

    /**
     * A time of zero or less gives an empty string; otherwise the epoch milliseconds are formatted
     * as a short month name, a two-digit day and a four-digit year in the default locale.
     */
    private String formatDate(long time) {
        String date = "";
        if (time > 0L) {
            Date dateTime = new Date(time);
            SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy");
            date = df.format(dateTime);
        }
        return date;
    }

    /**
     * A null item keeps the previous theme, but the button is still reset to the "apply" label and
     * its normal background.
     */
    @Override
    public void showTheme(ThemeItem item) {
        if (item != null) {
            currentTheme = item;
            Logger.logDebug(logger, "Update Current ThemeItem: " + currentTheme);
        }
        if (applyProgress != null) {
            applyProgress.setText(ExternalResources.getLocalizedString(this, AppResources.StringRes.apply, "apply"));
            applyProgress.setProgressDrawable(getResources().getDrawable(AppResources.DrawableRes.theme_progressbar_bg));
        }
    }

    /**
     * Shows a non-cancelable, centred loading dialog. The dialog is built on the first call and
     * shown again on later calls.
     */
    @Override
    public void hideLoading() {
        // Nothing is shown while the activity is finishing, since a dialog cannot be shown on a
        // window that is going away.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                View loadingView = LayoutInflater.from(this).inflate(AppResources.LayoutRes.progress, null);
                TextView txtLoading = (TextView) loadingView.findViewById(AppResources.IdRes.message);
                txtLoading.setText(AppResources.StringRes.loading);
                loadingDialog = new StyledDialog.Builder(this
                        , AppResources.StyleRes.translucent)
                        .setView(loadingView)
                        .setCancelable(false).show();
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            } else if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Dismisses the loading dialog if it is open and keeps the instance for hideLoading to show
     * again.
     */
    @Override
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String msg) {
        if (applyProgress != null) {
            applyProgress.setText(msg);
        }
    }

    /**
     * Passes the value through unchanged; its range is whatever ApplyProgressBar accepts.
     */
    @Override
    public void showProgress(int progress) {
        if (applyProgress != null) {
            applyProgress.setProgress(progress);
        }
    }

    /**
     * The drawable replaces the bar's background until showTheme resets it.
     */
    @Override
    public void showPreview(Drawable drawable) {
        if (applyProgress != null) {
            applyProgress.setProgressDrawable(drawable);
        }
    }

    /**
     * Converts bytes to mebibytes with at most two decimals: 1572864 / 1048576 = 1.5, giving "
     * (1.5MB)" with a leading space; zero or a negative size gives "".
     */
    private String formatSize(long size) {
        if (size <= 0) return "";

        // The double divisor keeps the division from truncating to whole megabytes.
        double sizeM = size / (1024 * 1024D);
        DecimalFormat df = new DecimalFormat("#.##");
        return " (" + df.format(sizeM) + "MB)";
    }

    /**
     * Creates one preview page per position; getCount comes from the presenter.
     */
    private class PreviewPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public PreviewPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand, since the pager
            // adapter must attach its pages itself.
            View item = inflater.inflate(AppResources.LayoutRes.theme_detail_item, null);
            ImageView preview = (ImageView) item.findViewById(AppResources.IdRes.theme_detail_img_preview);
            // The "DefaultTheme" path shows the bundled drawable on every page. Any other theme
            // has the presenter load the preview for this position at the size read by
            // loadDimensions.
            if ("DefaultTheme".equals(currentTheme.getFilePath())) {
                preview.setImageResource(AppResources.DrawableRes.default_theme);
            } else {
                presenter.bindThumbnail(currentTheme, position, columnWidth, itemHeight, preview);
            }
            container.addView(item);
            return item;
        }

        @Override
        public int getCount() {
            // The page count is whatever the presenter's getItemPosition returns for the current
            // theme.
            return presenter.getItemPosition(currentTheme);
        }
    }

    /**
     * Null until onCreate or onNewIntent resolves a theme.
     */
    public ThemeItem getCurrentTheme() {
        return currentTheme;
    }
}
