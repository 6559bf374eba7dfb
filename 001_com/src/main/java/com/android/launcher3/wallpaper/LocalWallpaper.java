/*
 * Hosts the local wallpaper grid: onCreate sets the layout, initialises a StyleHelper, makes the
 * window draw edge to edge under a transparent status bar on API 21 and later, applies the
 * device's custom theme if one exists, then puts a LocalWallpaperFragment into R.id.content. The
 * StyleHelper is released in onDestroy.
 */
package com.android.launcher3.wallpaper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.launcher3.R;
import com.obvitix.style.theme.ThemeManager;
import com.obvitix.style.widget.StyleHelper;
import com.valvavio.launcher.model.DeviceProfile;

public class LocalWallpaper extends Activity {

    private StyleHelper styleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        styleHelper = new StyleHelper();
        styleHelper.init(this, false, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent bar flags are cleared first so the window can draw its own bar
            // backgrounds and take the transparent colour.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (DeviceProfile.hasCustomTheme()) {
            ThemeManager.getInstance().applyTheme(DeviceProfile.getCustomTheme());
        }

        // Uses replace, so when the activity is recreated any restored fragment in R.id.content is
        // swapped for a fresh one.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, new LocalWallpaperFragment())
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (styleHelper != null) {
            styleHelper.release();
        }
    }
}
