/*
 * Base activity that attaches style handling, sets the page title, makes the status bar
 * transparent on Lollipop and later, and derives a column width and item height from the screen's
 * shorter side. It then forwards each lifecycle step to a presenter supplied by the subclass,
 * skipping every forward when hasPresenter returns false. Subclasses provide the title and
 * presenter, and can change the column count and aspect ratio used for sizing.
 */
package com.valvavio.theme.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvitix.style.manager.StyleManager;
import com.obvitix.style.widget.StyleHelper;
import com.valvavio.launcher.model.DeviceProfile;
import com.valvavio.theme.AppResources;
import com.valvavio.theme.presenter.BasePresenter;
import com.valvavio.theme.util.ScreenMetrics;

public abstract class ThemeActivity extends Activity {

	protected int columnWidth;
	protected int itemHeight;

	protected StyleHelper styleHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		styleHelper = new StyleHelper();
		styleHelper.attach(this, false, true);

		((TextView) findViewById(AppResources.IdRes.title)).setText(getPageTitle());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Content is laid out under the status and navigation bars, and the window draws the
			// transparent status bar itself.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		if (DeviceProfile.hasStyle()) {
			StyleManager.getInstance().applyStyle(DeviceProfile.getStyle());
		}

		int padding = (int) getResources().getDimension(AppResources.DimenRes.theme_navigate_gap);
		// The shorter side is shared among the columns after padding is left on both outer edges
		// and between columns. Example: shorter side 1080, padding 20 and 3 columns give (1080 -
		// 4*20) / 3 = 333.
		columnWidth = (ScreenMetrics.getInstance(this).getMinSide() - (getColumnCount() + 1) * padding) / getColumnCount();
		// Height is width divided by the ratio; with the default ratio of 1 the item is square.
		itemHeight = (int) (columnWidth / getAspectRatio());

		// Built after the sizes above, so code in a subclass's onCreate that runs after
		// super.onCreate can already use the presenter.
		initPresenter();

		if (hasPresenter()) {
			getPresenter().onCreate();
		}
	}

	protected abstract void initPresenter();

	protected abstract BasePresenter getPresenter();

	protected boolean hasPresenter() {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (hasPresenter()) {
			getPresenter().onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (hasPresenter()) {
			getPresenter().onStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (hasPresenter()) {
			getPresenter().onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (hasPresenter()) {
			getPresenter().onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (hasPresenter()) {
			getPresenter().onDestroy();
		}

		if (styleHelper != null) {
			styleHelper.detach();
		}
	}

	public int getColumnCount() {
		return 1;
	}

	public float getAspectRatio() {
		return 1f;
	}

	protected abstract String getPageTitle();
}
