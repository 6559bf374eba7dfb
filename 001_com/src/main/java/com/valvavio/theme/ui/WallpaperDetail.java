/*
 * Shows one wallpaper taken from the intent under "wallpaper_item", with its preview, title, size
 * and an apply button. When isWallpaperServiceRunning reports true, the button opens a
 * single-choice dialog for home, lock screen or both; otherwise it calls the presenter's
 * applyWallpaper directly. WallpaperChoiceListener records the row picked and, on OK, calls the
 * matching presenter methods. The presenter is created in ThemeActivity.onCreate through
 * initPresenter, so it already exists when setupViews runs.
 */
package com.valvavio.theme.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.theme.AppResources.DrawableRes;
import com.valvavio.theme.AppResources.IdRes;
import com.valvavio.theme.AppResources.LayoutRes;
import com.valvavio.theme.AppResources.StringRes;
import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.presenter.BasePresenter;
import com.valvavio.theme.presenter.ThemeView;
import com.valvavio.theme.presenter.WallpaperApplyPresenter;
import com.valvavio.theme.util.ScreenMetrics;
import com.valvavio.wallpaper.ImageWallpaper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

public class WallpaperDetail extends ThemeActivity implements ThemeView.ArtistView {

	private Dialog dialog;

	private WallpaperApplyPresenter presenter;
	private WallpaperItem wallpaper;
	/**
	 * One listener serves the rows and both buttons, keeping the chosen row between clicks.
	 */
	private WallpaperChoiceListener choiceListener = new WallpaperChoiceListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.wallpaper_detail);
		this.wallpaper = getIntent().getParcelableExtra("wallpaper_item");
		// Runs after super.onCreate, so these sizes replace the column-based ones computed there.
		initImageSize();
		setupViews();
	}

	@Override
	protected void initPresenter() {
		this.presenter = new WallpaperApplyPresenter(this, this);
	}

	@Override
	protected BasePresenter getPresenter() {
		return this.presenter;
	}

	@Override
	protected String getPageTitle() {
		return ExternalResources.getLocalizedString(this, StringRes.wallpaper_title, "wallpaper_title");
	}

	private void initImageSize() {
		columnWidth = ScreenMetrics.getInstance(this).getMinSide();
		// Example: a shorter side of 1080 gives 1080 / 1.137255, truncated to 949.
		itemHeight = (int) (columnWidth / 1.137255f);
	}

	private void setupViews() {
		final ImageView imgPreview = (ImageView) findViewById(IdRes.wallpaper_img_preview);
		presenter.bindThumbnail(wallpaper, columnWidth, itemHeight, imgPreview);

		final ApplyProgressBar progressbar = (ApplyProgressBar) findViewById(IdRes.theme_progressbar_apply);
		progressbar.setText(ExternalResources.getLocalizedString(this, StringRes.apply, "apply"));
		progressbar.setProgressDrawable(getResources().getDrawable(DrawableRes.theme_progressbar_bg));
		progressbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isWallpaperServiceRunning()) {
					showApplyDialog();
				} else {
					// The same call the dialog's first row makes.
					presenter.applyWallpaper();
				}
			}
		});
		((TextView) findViewById(IdRes.wallpaper_txt_name)).setText(wallpaper.getTitle());
		((TextView) findViewById(IdRes.wallpaper_txt_size)).setText(formatSize(wallpaper.getSize()));
	}

	/**
	 * Returns true in three cases, checked in order: a running service whose class name is
	 * com.valvavio.wallpaper.ImageWallpaper, a non-null ImageWallpaper instance, or
	 * WallpaperManager declaring setKeyguardStream(InputStream). When none of these holds, the
	 * method lookup throws and the result is false.
	 */
	private boolean isWallpaperServiceRunning() {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system will report.
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : serviceList) {
			if ("com.valvavio.wallpaper.ImageWallpaper".equals(service.service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		if (!isRunning) {
			if (ImageWallpaper.getInstance() != null) {
				isRunning = true;
			} else {
				try {
					Method m = WallpaperManager.class.getDeclaredMethod("setKeyguardStream", new Class[]{InputStream.class});
					if (m != null) {
						return true;
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		return isRunning;
	}

	public void showApplyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] list = {
				ExternalResources.getStringOr(this, getString(StringRes.dialog_set_home_wallpaper), "dialog_set_home_wallpaper"),
				ExternalResources.getStringOr(this, getString(StringRes.dialog_set_lock_wallpaer), "dialog_set_lock_wallpaer"),
				ExternalResources.getStringOr(this, getString(StringRes.dialog_set_both), "dialog_set_both")};
		builder.setTitle(ExternalResources.getStringOr(this, getString(StringRes.dialog_set_wallpaper_title), "dialog_set_wallpaper_title"));
		// Rows 0, 1 and 2 map to home, lock screen and both in the listener's switch.
		choiceListener.selectedIndex = 0;
		builder.setSingleChoiceItems(list, 0, choiceListener);
		builder.setPositiveButton(android.R.string.ok, choiceListener);
		builder.setNegativeButton(android.R.string.cancel, choiceListener);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after ThemeActivity.onDestroy has forwarded to the presenter and detached the style
		// helper.
		if (null != dialog && dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}
	}

	private class WallpaperChoiceListener implements DialogInterface.OnClickListener {
		public int selectedIndex = 0;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Row clicks pass a zero or positive index, while buttons pass negative constants such
			// as BUTTON_POSITIVE, so this test separates the two.
			if (which >= 0) {
				selectedIndex = which;
				return;
			}
			// The index is reset to 0 each time the dialog is shown, so it matches the preselected row.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				switch (selectedIndex) {
					case 0:
						presenter.applyWallpaper();
						break;
					case 1:
						presenter.setKeyguardWallpaper();
						break;
					case 2:
						// For both targets, the lock screen is set first, then the home screen.
						presenter.setKeyguardWallpaper();
						presenter.applyWallpaper();
						break;
				}
			} else if (which == Dialog.BUTTON_NEGATIVE) {
				// This dialog is the clicked one passed in, which shadows the field of the same
				// name.
				if (dialog != null && !isFinishing()) {
					dialog.dismiss();
				}
			}
		}
	}

	private String formatSize(long size) {
		final String sizeString;
		if (size <= 0) {
			sizeString = "";
		} else {
			DecimalFormat format = new DecimalFormat("#.##");
			// 1048576 is 1024 * 1024, so bytes become megabytes with up to two decimals; 2621440
			// bytes gives " (2.5MB)", and sizes of zero or less show nothing.
			sizeString = " (" + format.format(size / 1048576.0) + "MB)";
		}
		return sizeString;
	}

	@Override
	public ArtistItem getArtist() {
		return this.wallpaper;
	}
}
