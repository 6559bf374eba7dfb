/*
 * A Robolectric test, run with the ShadowMappedApk shadow, of how plug-ins are loaded when the
 * launcher starts. It installs a plug-in APK signed with another key, then one signed with the
 * launcher's key, and starts a Launcher after each install. Through the PluginManager singleton it
 * checks which plug-in entries, container types, views and class loaders exist. It ends by making
 * two proxies from one provider entry and checking that the first keeps its own id.
 */
package com.android.launcher3.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.launcher3.Launcher;
import com.android.launcher3.plugin.policy.ApkContext;
import com.android.launcher3.plugin.policy.PlugInfo;
import com.android.launcher3.plugin.supportlib.WidgetViewProvider;
import com.valvavio.host.HostPlugin;
import com.valvavio.host.ShadowMappedApk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMappedApk.class)
public class PluginHostTest {

    /** The launcher's start finds plugin.apk, reads its providers and keeps the other key's copy out. */
    @Test
    public void startLoadsThePluginSignedWithTheLauncherKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher's signing key is set first, and the installed APKs are judged against it.
        HostPlugin.signLauncher(app);
        HostPlugin.install(app, new File(HostPlugin.BUILT, "plugin-otherkey.apk"));
        Robolectric.buildActivity(Launcher.class).setup();
        // The same singleton is queried after the second start too, so its entries must be
        // refreshed by each launcher start.
        PluginManager pm = PluginManager.getInstance();
        assertTrue(pm.isInited);
        assertNull("an APK signed with another key is refused", pm.getPluginInfo("menu_recommend"));

        HostPlugin.install(app, new File(HostPlugin.BUILT, "plugin.apk"));
        Robolectric.buildActivity(Launcher.class).setup();
        PlugInfo widget = pm.getPluginInfo("widget_vir_folder");
        assertEquals(0, widget.getContainerType());
        assertEquals("com.obvitix.ad.ui.WidgetActivity", widget.getProvider().getClassName());
        assertEquals(1, pm.getPluginInfo("shortcut_vir_folder").getContainerType());
        assertEquals(2, pm.getPluginInfo("folder_recommend").getContainerType());
        assertNotNull(pm.getEmdView("popmenu_recommend"));
        assertNotNull(pm.getClassLoader("com.valvavio.plugin.adwidget"));

        // two widgets of the plug-in: each provider keeps its own id
        ClassLoader loader = pm.getClassLoader("com.valvavio.plugin.adwidget");
        ApkContext apk = new ApkContext(app, 0, widget.loadPath, loader);
        // Two proxies are made with ids 1 and 2, and the first one's target must still report id
        // 1, so making the second must not overwrite the first one's extra info.
        Object first = widget.newProxy(apk, loader, pm.getLauncherManager(), "1");
        widget.newProxy(apk, loader, pm.getLauncherManager(), "2");
        // mTarget is read by reflection from the invocation handler behind the first proxy.
        WidgetViewProvider target = ReflectionHelpers.getField(Proxy.getInvocationHandler(first), "mTarget");
        assertEquals("1", target.getExtraInfo().getId());
    }
}
