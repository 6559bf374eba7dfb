/*
 * Verifies that turning off the folder switch on RecommendSettingActivity lowers folder_recommend
 * from 2 to 1 in AdConfigFactory's config. The change shows both in the config handed back right
 * away and after a forced new read of ad_config.json.
 */
package com.android.launcher3.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.R;
import com.android.launcher3.plugin.config.AdConfigFactory;
import com.android.launcher3.plugin.config.AdConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The folder switch of the recommendation settings turns the folder's plug-in slot off, for good. */
@RunWith(RobolectricTestRunner.class)
public class RecommendSettingActivityTest {

    /**
     * Writes ad_config.json to app files, forces AdConfigFactory to read it again, and opens the
     * settings as visible. It then taps the switch with a down and up pair at the switch's centre,
     * so the switch's own touch handling runs. The second assertion, made after configChanged is
     * set, shows that the new state reached the file and not just the cached config.
     */
    @Test
    public void folderSwitchTurnsTheSlotOff() throws IOException {
        try (FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad_config.json"))) {
            out.write("{\"ver\": 2, \"pt\": {\"folder_recommend\": 2}}");
        }
        AdConfigFactory.configChanged = true; // read again, as the launcher does at its start
        AdConfigFactory.createAdConfig(RuntimeEnvironment.getApplication());
        Activity settings = Robolectric.buildActivity(RecommendSettingActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View folderSwitch = settings.findViewById(R.id.lewaSwitchWidget);
        int[] at = new int[2];
        // Window coordinates match what the decor view expects for events dispatched to it.
        folderSwitch.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            settings.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, action,
                    at[0] + folderSwitch.getWidth() / 2f, at[1] + folderSwitch.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, AdConfigUtils.getPluginState(AdConfigFactory.createAdConfig(settings), "folder_recommend"));
        AdConfigFactory.configChanged = true;
        assertEquals(1, AdConfigUtils.getPluginState(AdConfigFactory.createAdConfig(settings), "folder_recommend"));
    }
}
