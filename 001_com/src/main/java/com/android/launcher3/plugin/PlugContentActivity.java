/*
 * Hosts an activity class loaded from a plugin APK. It reads the plugin package and class from
 * intent extras and gets an ApkContext, either the plugin manager's current one or a new one built
 * around a class loader cached per package. It then instantiates the class through that loader,
 * casts it to IDefaultActivity, attaches it to this host and forwards each lifecycle callback to
 * it. Any Exception or Error from plugin code is logged and mostly ends the host. Intents marked
 * "is_to_plugin" are redirected so the target plugin class opens in a new instance of this host.
 */
package com.android.launcher3.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.launcher3.R;
import com.android.launcher3.plugin.policy.ApkContext;
import com.android.launcher3.plugin.policy.IDefaultActivity;
import com.android.launcher3.plugin.supportlib.DefaultActivity;
import com.android.launcher3.plugin.supportlib.InterfaceCast;
import com.valvavio.launcher.model.external.Logger;

public class PlugContentActivity extends Activity {
	public static final Logger.LogTag TAG = new Logger.LogTag("Plug");
	Intent mOpenIntent;
	/**
	 * Stays null if loading fails. A forwarded call on null throws a NullPointerException, which
	 * the catch blocks turn into a log and finish.
	 */
	IDefaultActivity mPlugActivity;
	PluginManager mPluginManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOpenIntent = getIntent();
		Logger.i(TAG, "PlugContentActivity onCreate:" + mOpenIntent);
		if (mOpenIntent != null) {
			mPluginManager = PluginManager.getInstance();
			// The theme has to be applied before the plugin creates any views, so it is set ahead
			// of initPlugin.
			int thmeStyleId = mOpenIntent.getIntExtra("theme_style_id",
					R.style.Theme);
			setTheme(thmeStyleId);

			initPlugin(savedInstanceState);
		}
	}

	private void initPlugin(Bundle savedInstanceState) {
		try {
			String packageName = mOpenIntent
					.getStringExtra("plugin_package_name");
			String className = mOpenIntent
					.getStringExtra("plugin_class_name");
			ApkContext apkContext;

			// When true, the manager's current plugin context is reused. The cast can throw, which
			// the catch below turns into finish.
			boolean isapk = mOpenIntent.getBooleanExtra(
					"open_from_plugin", false);
			if (isapk) {
				apkContext = (ApkContext) mPluginManager
						.getCurrentPluginContext();
			} else {
				apkContext = getContextByPackageName(packageName);
			}
			Logger.i(TAG, "PlugContentActivity initPlugin apkContext:"
					+ apkContext + " packageName:" + packageName
					+ " className:" + className);
			// Any missing piece ends the host before any plugin class is loaded.
			if (apkContext == null || packageName == null || className == null) {
				finish();
				return;
			}
			// newInstance needs an accessible no-argument constructor. The instance is passed to
			// InterfaceCast.cast with IDefaultActivity and DefaultActivity listed, and the result
			// is used as IDefaultActivity.
			mPlugActivity = (IDefaultActivity) InterfaceCast.cast(IDefaultActivity.class,
					apkContext.getClassLoader().loadClass(className)
							.newInstance(), new Class<?>[] {
							IDefaultActivity.class, DefaultActivity.class });

			// Attach runs before the create call, giving the plugin its ApkContext, this host and
			// the launcher manager.
			mPlugActivity.attach(apkContext, this,
					mPluginManager.getLauncherManager());

			mPlugActivity.performCreateInternal(savedInstanceState);

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		} catch (Error e) {
			e.printStackTrace();
			finish();
		}

	}

	private ApkContext getContextByPackageName(String packageName) {
		if (packageName == null) {
			return null;
		}

		// A loader is built from "dex_load_path" only on the first open of a package and
		// registered for reuse. The ApkContext itself is new on every call.
		ClassLoader classLoader = mPluginManager.getClassLoader(packageName);
		String dirOpenFile = mOpenIntent
				.getStringExtra("dex_load_path");
		if (classLoader == null) {
			classLoader = PluginManager.makeClassLoader(this, dirOpenFile);
			mPluginManager.addClassLoader(packageName, classLoader);
		}
		ApkContext apkContext = new ApkContext(PlugContentActivity.this, 0,
				dirOpenFile, classLoader);
		return apkContext;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(TAG, "onConfigurationChanged + : newConfig = "
				+ newConfig.toString());
		try {
			mPlugActivity.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();
		} catch (Error e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();

		}
	}

	@Override
	protected void onStop() {
		Logger.d(TAG, "  onStop ");
		try {
			// The plugin stops before the host's own onStop, the reverse of start and resume
			// below.
			mPlugActivity.performStopInternal();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();
		} catch (Error e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();

		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.d(TAG, "  onDestroy ");
		try {
			// No finish here, as the activity is already being destroyed. The plugin reference is
			// dropped and the manager's context cleared after super.onDestroy.
			mPlugActivity.performDestroyInternal();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
		} catch (Error e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());

		}

		super.onDestroy();
		mPlugActivity = null;
		mPluginManager.destoryContext();  
	}

	@Override
	protected void onPause() {
		Logger.d(TAG, "  onPause ");
		try {
			mPlugActivity.performPauseInternal();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();
		} catch (Error e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();

		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.d(TAG, "  onResume ");
		try {
			mPlugActivity.performResumeInternal();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();
		} catch (Error e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();

		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		Logger.d(TAG, "  onStart ");
		try {
			mPlugActivity.performStartInternal();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();
		} catch (Error e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();

		}
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.d(TAG, "  onSaveInstanceState ");
		try {
			mPlugActivity.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();
		} catch (Error e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "  onActivityResult resultCode = " + resultCode
				+ " requestCode = " + requestCode);
		try {
			mPlugActivity.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();
		} catch (Error e) {
			e.printStackTrace();
			Logger.e(TAG, "" + e.getLocalizedMessage());
			finish();

		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		Logger.d(TAG, "  startActivityForResult requestCode = " + requestCode);
		// A null intent starts nothing and raises nothing.
		if (intent != null) {
			try {

				// For example, a component of package p and class p.A becomes the extras p and
				// p.A, and the component becomes this class. The new host then loads p.A through
				// initPlugin. Without "open_from_plugin", it needs "dex_load_path" unless p's
				// loader is already cached.
				if (intent.getBooleanExtra("is_to_plugin", false)) {
					// Route plugin targets through this host activity.
					ComponentName componentName = intent.getComponent()
							.clone();
					intent.putExtra("plugin_package_name",
							componentName.getPackageName());
					intent.putExtra("plugin_class_name",
							componentName.getClassName());
					intent.setComponent(new ComponentName(this,
							PlugContentActivity.class));
				}
				super.startActivityForResult(intent, requestCode, options);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "" + e.getLocalizedMessage());
				finish();
			} catch (Error e) {
				e.printStackTrace();
				Logger.e(TAG, "" + e.getLocalizedMessage());
				finish();

			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back is not forwarded to the plugin; it always finishes the host.
		finish();
	}
}
