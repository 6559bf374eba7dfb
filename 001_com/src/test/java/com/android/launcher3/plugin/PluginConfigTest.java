/*
 * Unit-checks the plug-in config parsing: how a provider descriptor string names the ad config
 * keys it serves and a widget's size, and how AdConfigUtils accepts a pushed config and reads the
 * state of each key.
 */
package com.android.launcher3.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.launcher3.plugin.config.AdConfig;
import com.android.launcher3.plugin.config.AdConfigUtils;
import com.android.launcher3.plugin.policy.WidgetPlugInfo;
import com.android.launcher3.plugin.supportlib.WidgetExtraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginConfigTest {

    /** A provider's description: the ad config keys it serves and a widget's size. */
    @Test
    public void descriptorNamesStubsAndSize() {
        WidgetPlugInfo info = new WidgetPlugInfo(new WidgetExtraInfo());
        // The square brackets list the stub keys the provider matches, and the parentheses give
        // the size, so (2x3) becomes {2, 3}.
        info.parserPluginConfig("[widget_a,widget_b],{t},(2x3)");
        assertTrue(info.isStubMatch("widget_b"));
        assertFalse(info.isStubMatch("widget_c"));
        assertArrayEquals(new int[] {2, 3}, info.getSize());
    }

    /** A pushed config is taken only with a version at least the default's and states 0 to 2; its changes are per key. */
    @Test
    public void pushedConfigIsCheckedAndComparedPerKey() {
        AdConfig local = AdConfigUtils.parserString("{\"ver\":2,\"pt\":{\"menu_recommend\":1}}");
        AdConfig server = AdConfigUtils.parserString("{\"ver\":2,\"pt\":{\"menu_recommend\":2,\"widget_x\":1}}");
        assertTrue(AdConfigUtils.supportConfig(local, server));
        // Refused because version 1 is below the local version 2.
        assertFalse(AdConfigUtils.supportConfig(local, AdConfigUtils.parserString("{\"ver\":1,\"pt\":{}}")));
        // A higher version is still refused, because state 5 lies outside the range 0 to 2.
        assertFalse(AdConfigUtils.supportConfig(local, AdConfigUtils.parserString("{\"ver\":3,\"pt\":{\"a\":5}}")));
        assertTrue(AdConfigUtils.configChanged(local, server, "widget_x"));
        assertFalse(AdConfigUtils.configChanged(local, local, "menu_recommend"));
        assertEquals(2, AdConfigUtils.getPluginState(server, "menu_recommend"));
        assertEquals(0, AdConfigUtils.getPluginState(server, "widget_y"));
    }
}
