/*
 * Checks that pushed ad configs add the plug-in's widget and shortcut to the launcher's workspace
 * and later remove them. find() walks the view tree and collects every view tagged with an
 * ItemInfo, and item() returns the first of these with a given item type; PlugContentTest reuses
 * item(). The test installs the plug-in and an app, starts the launcher, and sends
 * UPGRADE_AD_CONFIG broadcasts whose body is the JSON config. It pauses and resumes the launcher
 * after each config so the launcher applies it.
 */
package com.android.launcher3.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.valvavio.host.HostPlugin;
import com.valvavio.host.ShadowMappedApk;
import com.valvavio.launcher.model.ItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMappedApk.class)
public class PluginDesktopTest {

    /**
     * Searches depth first and records a view before its children, so tagged views inside tagged
     * groups are also collected; it returns out so calls can be chained.
     */
    static List<View> find(View v, List<View> out) {
        if (v.getTag() instanceof ItemInfo) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Returns null when no workspace view carries an ItemInfo of that type; the test uses 5 for
     * the plug-in widget and 1 for its shortcut.
     */
    static View item(Launcher launcher, int itemType) {
        for (View v : find(launcher.getWorkspace(), new ArrayList<View>())) {
            if (((ItemInfo) v.getTag()).itemType == itemType) {
                return v;
            }
        }
        return null;
    }

    /** A pushed config with the plug-in's widget and shortcut at state 2 puts them on the home screen at the next resume; state 0 takes them off. */
    @Test
    public void pushedConfigPlacesAndRemovesThePluginWidgetAndShortcut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HostPlugin.signLauncher(app);
        HostPlugin.install(app, new File(HostPlugin.BUILT, "plugin.apk"));
        com.android.launcher3.LauncherTest.install("com.example.maps", "com.example.maps.Main", "Maps");
        ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = c.get();

        app.sendBroadcast(new Intent("com.valvavio.launcher.UPGRADE_AD_CONFIG").putExtra("body",
                "{\"ver\":2,\"pt\":{\"widget_vir_folder\":2,\"shortcut_vir_folder\":2,\"quick_panel\":1}}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Placement follows the resume, so this pause and resume is what brings the pushed states
        // onto the workspace.
        c.pause().resume();
        View widget = item(launcher, 5);
        assertNotNull("the plug-in widget is on the home screen", widget);
        assertTrue(((ViewGroup) widget).getChildCount() > 0);
        View shortcut = item(launcher, 1);
        assertEquals("Hot apps", ((TextView) shortcut).getText().toString());

        // Clicking the shortcut opens PlugContentActivity, which hosts the plug-in class named in
        // the extra.
        shortcut.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PlugContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.obvitix.ad.ui.AdFolderActivity", started.getStringExtra("plugin_class_name"));

        // a body that is not JSON is refused as unsupported, not thrown out of the receiver
        app.sendBroadcast(new Intent("com.valvavio.launcher.UPGRADE_AD_CONFIG").putExtra("body", "{\"ver\":"));
        // Idling delivers the malformed body to the receiver, and the test goes on only if no
        // exception escapes it.
        shadowOf(Looper.getMainLooper()).idle();

        // State 0 for both keys takes them off at the next resume, while quick_panel stays at 1.
        app.sendBroadcast(new Intent("com.valvavio.launcher.UPGRADE_AD_CONFIG").putExtra("body",
                "{\"ver\":2,\"pt\":{\"widget_vir_folder\":0,\"shortcut_vir_folder\":0,\"quick_panel\":1}}"));
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().resume();
        assertEquals(null, item(launcher, 5));
        assertEquals(null, item(launcher, 1));
    }
}
