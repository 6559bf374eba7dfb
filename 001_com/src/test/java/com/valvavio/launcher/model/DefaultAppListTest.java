package com.valvavio.launcher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;

import com.android.launcher3.LauncherTest;
import com.valvavio.launcher.model.DefaultAppList.BuiltinApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DefaultAppListTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(context.getPackageManager());

    /** The list is built once a process; each test starts from the apps it installs. */
    @Before
    public void forgetTheList() throws Exception {
        // Clears the static "instance" by reflection, so renaming that field breaks every test
        // here.
        Field instance = DefaultAppList.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Entries are read by BuiltinApp ordinal, so the list order and the enum order must agree.
     */
    private String[] keys(BuiltinApp app) {
        return DefaultAppList.getEntries(context).get(app.ordinal()).getKeys();
    }

    /** An app with a launcher activity and a second activity that takes pictures. */
    private void installCaptureApp(String pkg) {
        // The package name doubles as the label.
        LauncherTest.install(pkg, pkg + ".Main", pkg);
        ComponentName capture = new ComponentName(pkg, pkg + ".Capture");
        pm.addActivityIfNotPresent(capture);
        // Implicit activity intents only match filters that carry CATEGORY_DEFAULT, so without it
        // this activity would never answer the capture intent.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(capture, filter);
    }

    @Test
    public void picksTheCameraAppOfTheList() {
        LauncherTest.install("com.example.notes", "com.example.notes.Main", "Notes");
        installCaptureApp("com.example.snap");
        LauncherTest.install("com.android.camera2", "com.android.camera.CameraLauncher", "Camera");

        // A candidate name wins over an app that only answers the capture intent.
        String[] camera = keys(BuiltinApp.Camera);
        // Key layout: [1] is package/class, [3] the class alone and [4] the package.
        assertEquals("com.android.camera2/com.android.camera.CameraLauncher", camera[1]);
        assertEquals("com.android.camera.CameraLauncher", camera[3]);
        assertEquals("com.android.camera2", camera[4]);
        // No gallery app is installed, so that entry has no keys at all.
        assertNull(keys(BuiltinApp.Gallery));
    }

    /**
     * Without a listed name the capture intent decides: com.google.* packages come first, and the
     * key names the package's launcher activity, not the one that answered.
     */
    @Test
    public void captureIntentPrefersGooglePackagesAndNamesTheirLauncherActivity() {
        installCaptureApp("com.example.snap");
        installCaptureApp("com.google.snap");

        assertEquals("com.google.snap/com.google.snap.Main", keys(BuiltinApp.Camera)[1]);
    }

    /**
     * Stk describes every listed package: the second one shows its own icon, so it has no
     * application key of its own, and none is left over from the first.
     */
    @Test
    public void stkKeysEachPackageOnItsOwn() {
        LauncherTest.install("com.android.stk", "com.android.stk.StkLauncherActivity", "SIM");
        LauncherTest.install("com.android.stk2", "com.android.stk2.StkLauncherActivity", "SIM 2");
        // A non-zero icon on the activity makes it show its own icon, which is what drops its
        // application key.
        pm.addActivityIfNotPresent(new ComponentName("com.android.stk2",
                "com.android.stk2.StkLauncherActivity")).icon = 1;

        String[] stk = keys(BuiltinApp.Stk);
        // Five keys per package: at 5n the application key, at 5n+1 the component. Two packages
        // give 10 keys, so the second package's application key sits at 5.
        assertEquals(10, stk.length);
        assertEquals("com.android.stk", stk[0]);
        assertEquals("com.android.stk/com.android.stk.StkLauncherActivity", stk[1]);
        assertNull(stk[5]);
        assertEquals("com.android.stk2/com.android.stk2.StkLauncherActivity", stk[6]);
    }
}
