/*
 * Host glue, not a test: starts one activity of the launcher under Robolectric and shows what it drew.
 * Surefire skips host classes unless asked by name, e.g. from the repo root:
 *   mvn -q -pl 001_com test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dapps=$PWD/apps.txt
 * System properties:
 *   apps      file (relative paths are from 001_com/) of installed apps, one "package,activity,label" a line (# comments, blank lines skipped);
 *             more fields after the label: "system" (a system app) or an action the activity handles
 *             ("action" or "action:scheme", e.g. android.media.action.IMAGE_CAPTURE, android.intent.action.SENDTO:smsto)
 *             or "action:mime/type" (a MIME type, e.g. android.intent.action.GET_CONTENT:image/*);
 *             "work": an app of the work profile (LauncherApps only, the profile's badge on its label);
 *             "provider:label:WxH:layout": an app widget provider (size in dp, the layout a resource name)
 *   contacts  file of the phone's contacts, call log and messages (see HostContacts)
 *   activity  class of the activity to start (default com.android.launcher3.Launcher)
 *   action    intent action (default MAIN, plus category HOME for the default activity)
 *   data      intent data URI; extras  "key=value;key2=value2" (string extras)
 *   out       output folder (default target/host), gets window.png (window-2.png... for later starts)
 *   restarts  how many times the activity is started in turn in the same app (default 1)
 *   tap       text of a view to click after printing; prints the activity it started
 *   install   apps installed after the first start ("package,activity,label;..."), uninstall packages removed ("a;b"), each with its broadcast; prints the tree again
 *   config    a config.json, put in the current theme's folder before the application starts
 *   theme     an unpacked theme folder, copied into <files>/currentTheme/ before the application starts
 *   input     touch and keys given to the first start's window, items split by ';' (see README):
 *             tap:T  longpress:T  drag:T>T2>...  swipe:T>T2  fling:T>T2  back  home  type:text (its keys in turn)
 *             wait:ms (real time, the looper run: for answers from a server); each toast shown and a finish are printed
 *             broadcast (-Dbroadcast with -Dextras) or broadcast:action>key=value>... (that action, its own extras)
 *             where T is a view's text or a point "x,y"; after each: the tree and input-N.png
 *             open (the activity the last input started comes up; when it finishes, back to the one below with its result)
 *             allow (grant the permissions asked)  download (the system finishes enqueued downloads)
 *             drop:file[>folder] (copied under another name, then renamed)
 *   wait      ms the main looper runs after the start and after each input (answers from other threads)
 *   qualifiers Robolectric qualifiers, e.g. w411dp-h731dp-xxhdpi (optional)
 *   pick      an image file: the storage permissions are granted and a picker intent (GET_CONTENT) an input
 *             starts is answered with it, as the user's choice
 *   broadcast action sent to the app after the start, as the system sends it (extras from "extras",
 *             whole numbers as ints); repeats its times, waiting wait ms (default 3000) after each for the answers;
 *             then prints the broadcasts the app sent and runs the services of the app it started (create, start;
 *             one that stops itself is destroyed after the input)
 *   push      a push message's JSON file (stub.firebase.FirebaseStandIn), delivered after the first start as FCM
 *             does (the service for com.google.firebase.MESSAGING_EVENT); prints the notifications posted
 *   firebase  the Firebase stand-ins' file: the token and the Remote Config values (read by the app); with a
 *             token, the first start is followed by the service for com.google.firebase.INSTANCE_ID_EVENT, as
 *             Firebase starts it when it first makes the token
 *   plugin    plug-in APKs (split by ;) put in <files>/plugin/apks/ before the launcher starts
 *   downloaded URLs (split by ;) the system's DownloadManager fetched into the Download folder before the start,
 *             as content://downloads/my_downloads/1, /2...
 * Prints the window's view tree (class, id name, text, bounds in the window) and the PNG's path.
 */
package com.valvavio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * PAUSED looper: nothing that is posted runs until idle or idleFor is called, hence the calls to
 * them after every step. NATIVE graphics make draw produce real pixels for the PNGs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Start.HostApplication.class, shadows = {ShadowGlobalSearch.class, ShadowMappedApk.class, ShadowHostDownloads.class,
    ShadowProfileBadge.class, ShadowWidgetLayout.class, ShadowWebViewSize.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

  /** The launcher's application, with the config.json the device would hold when it starts. */
  public static class HostApplication extends com.android.launcher3.LauncherApplication {
    @Override
    public void onCreate() {
      // The theme is copied before config.json, which goes inside currentTheme, so the given
      // config overwrites the theme's own. Both happen before super.onCreate, so the launcher
      // finds them at start.
      String theme = System.getProperty("theme");
      if (theme != null && !theme.isEmpty()) {
        java.nio.file.Path from = new File(theme).toPath();
        java.nio.file.Path to = new File(getFilesDir(), "currentTheme").toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(from)) {
          for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
            // The first path walked is from itself; its empty relative path resolves to the target
            // folder itself.
            java.nio.file.Path t = to.resolve(from.relativize(f).toString());
            if (Files.isDirectory(f)) Files.createDirectories(t);
            else Files.copy(f, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
          }
        } catch (java.io.IOException e) {
          throw new RuntimeException(e);
        }
      }
      String config = System.getProperty("config");
      if (config != null && !config.isEmpty()) {
        File dir = new File(getFilesDir(), "currentTheme/" + getPackageName());
        dir.mkdirs();
        try {
          java.nio.file.Files.copy(new File(config).toPath(), new File(dir, "config.json").toPath(),
              java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
          throw new RuntimeException(e);
        }
      }
      super.onCreate();
    }
  }

  static final String LAUNCHER = "com.android.launcher3.Launcher";

  @Test
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    String qualifiers = System.getProperty("qualifiers");
    // Set before any activity is built, so the first start already uses them.
    if (qualifiers != null && !qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
    String apps = System.getProperty("apps");
    if (apps != null && !apps.isEmpty()) {
      for (String line : Files.readAllLines(new File(apps).toPath())) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) continue;
        // There is no split limit: fields after the label are the extras. A line without a label
        // is labelled with its package.
        String[] f = line.split(",");
        install(app, f[0].trim(), f[1].trim(), f.length > 2 ? f[2].trim() : f[0].trim(),
            f.length > 3 ? java.util.Arrays.copyOfRange(f, 3, f.length) : new String[0]);
      }
    }
    String contacts = System.getProperty("contacts");
    if (contacts != null && !contacts.isEmpty()) HostContacts.install((android.app.Application) app, new File(contacts));
    // The installed launcher carries the plug-in key's certificate; -Dplugin puts APKs (split by ;)
    // where the launcher looks for plug-ins.
    if (new File(HostPlugin.BUILT, "launcher.cer").exists()) HostPlugin.signLauncher(app);
    String plugin = System.getProperty("plugin");
    if (plugin != null && !plugin.isEmpty()) {
      for (String apk : plugin.split(";")) HostPlugin.install(app, new File(apk.trim()));
    }
    String name = System.getProperty("activity", LAUNCHER);
    // The system's download ids are database rows, counted from 1.
    ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowDownloadManager.class, "queueCounter", 0L);
    // The counter reset just above makes the first download id 1.
    String downloaded = System.getProperty("downloaded"); // what the system downloaded before, e.g. for a browser
    if (downloaded != null && !downloaded.isEmpty()) {
      File folder = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
      folder.mkdirs();
      for (String url : downloaded.split(";")) {
        Uri from = Uri.parse(url.trim());
        app.getSystemService(android.app.DownloadManager.class).enqueue(new android.app.DownloadManager.Request(from)
            .setDestinationUri(Uri.fromFile(new File(folder, from.getLastPathSegment()))));
      }
      // Runs only after all are enqueued; each URL is fetched over the network here.
      downloads(app);
    }
    Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class); // sandbox loader
    File out = new File(System.getProperty("out", "target/host")).getAbsoluteFile();
    out.mkdirs();
    int restarts = Integer.parseInt(System.getProperty("restarts", "1"));
    String tap = System.getProperty("tap");
    String pick = System.getProperty("pick");
    // Granted before the first start, so the app can read the picked file when the picker answers.
    if (pick != null) {
      shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Each round builds a new activity on the same application. Only round 1 gets the token,
    // package changes, input and push.
    for (int i = 1; i <= restarts; i++) {
      Intent intent = intent(app, name);
      System.out.println("== start " + i + "/" + restarts + ": " + intent.toUri(0));
      ActivityController<? extends Activity> c = setup(Robolectric.buildActivity(cls, intent));
      Activity activity = c.get();
      // idle runs what was posted; settle then waits real time if -Dwait is given.
      shadowOf(Looper.getMainLooper()).idle();
      settle();
      if (activity.isFinishing()) { // e.g. the answer to CREATE_SHORTCUT
        Intent r = shadowOf(activity).getResultIntent();
        System.out.println("finished: result " + shadowOf(activity).getResultCode() + (r == null ? "" : " " + r.getExtras()));
      }
      View decor = activity.getWindow().getDecorView();
      // A window never laid out, for example of an activity that finished in onCreate, gets
      // 1080x1920. Without that, Bitmap.createBitmap would throw on a 0 size.
      if (decor.getWidth() == 0 || decor.getHeight() == 0) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
      }
      print(decor, 0);
      if (activity.isFinishing()) { // e.g. the answer to CREATE_SHORTCUT
        Intent r = shadowOf(activity).getResultIntent();
        System.out.println("finished, result " + shadowOf(activity).getResultCode() + ": " + (r == null ? "none"
            : r.toUri(0) + " shortcut " + r.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
      }
      // Round 1 writes window.png, round 2 window-2.png, and so on.
      File png = new File(out, i == 1 ? "window.png" : "window-" + i + ".png");
      Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(bitmap));
      try (FileOutputStream s = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
      }
      System.out.println("png: " + png);
      if (i == 1 && com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken() != null) {
        token(app);
      }
      if (i == 1 && (System.getProperty("install") != null || System.getProperty("uninstall") != null)) {
        packageChanges(app);
        print(decor, 0);
      }
      if (i == 1 && System.getProperty("input") != null) {
        int n = 0;
        int toasts = 0; // the toasts shown so far, printed; a toast shown again counts again
        // Installed before any input, so an exit during the inputs is caught.
        interceptExit();
        // The stack of activities under the one in front; opened holds the intent each one
        // started, pushed and popped together with it.
        java.util.Deque<ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();
        java.util.Deque<Intent> opened = new java.util.ArrayDeque<>();
        Intent last = shadowOf(activity).getNextStartedActivity(); // started by the start itself, e.g. a permission request
        if (last != null) System.out.println("started: " + last.toUri(0));
        for (String in : System.getProperty("input").split(";")) {
          if (in.isBlank()) continue;
          System.out.println("== input " + in.trim());
          Intent target = last; // the result goes back for the intent started, not for the explicit copy opened
          // An implicit intent: the installed activity that resolves it is opened.
          if (in.trim().equals("open") && last != null && last.getComponent() == null // an implicit intent: the activity that handles it
              && c.get().getPackageManager().resolveActivity(last, 0) != null) {
            android.content.pm.ActivityInfo handler = c.get().getPackageManager().resolveActivity(last, 0).activityInfo;
            target = new Intent(last).setClassName(handler.packageName, handler.name);
          }
          if (in.trim().equals("open") && target != null && target.getComponent() != null) { // the activity the last input started comes to the front
            // The one in front is paused and stopped under the new one. last, not target, is
            // pushed, so the result comes back for the intent the app started.
            below.push(c.pause().stop());
            opened.push(last);
            c = setup(Robolectric.buildActivity(Class.forName(target.getComponent().getClassName()).asSubclass(Activity.class), target));
          } else if (in.trim().equals("allow") && last != null
              && "android.content.pm.action.REQUEST_PERMISSIONS".equals(last.getAction())) { // the user allows what the app asked
            String[] names = last.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(c.get().getApplication()).grantPermissions(names);
            // An int[] of zeros answers every permission as PERMISSION_GRANTED, which is 0.
            shadowOf(c.get()).receiveResult(last, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
          } else {
            input(c, in.trim());
          }
          settle();
          // Only with an activity below; the first activity finishing is printed further down, not
          // popped.
          if (c.get().isFinishing() && !below.isEmpty()) { // back to the activity below, with the result
            System.out.println("finished: " + c.get().getLocalClassName() + " result " + shadowOf(c.get()).getResultCode());
            Activity top = c.get();
            // It may already be destroyed, for example by setup when it finished in onCreate.
            if (!top.isDestroyed()) c.pause().stop().destroy();
            c = below.pop();
            shadowOf(c.get()).receiveResult(opened.pop(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            c.restart().resume();
            settle();
          }
          // Read again, because open or back may have changed which controller is in front.
          activity = c.get();
          decor = activity.getWindow().getDecorView();
          Intent started = shadowOf(activity).getNextStartedActivity();
          if (started != null) System.out.println("started: " + started.toUri(0));
          if (started != null && pick != null && Intent.ACTION_GET_CONTENT.equals(started.getAction())) {
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(pick).getAbsoluteFile())));
            shadowOf(Looper.getMainLooper()).idle();
          }
          // toasts carries over between inputs, so each toast is printed once.
          for (java.util.List<android.widget.Toast> shown = shadowOf((android.app.Application) app).getShownToasts();
              toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
          }
          if (activity.isFinishing()) System.out.println("finished");
          Bitmap wallpaper = shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
          if (wallpaper != null) System.out.println("wallpaper: " + wallpaper.getWidth() + "x" + wallpaper.getHeight());
          // last changes only when something new was started, so a later open or allow still
          // reaches the earlier intent.
          if (started != null) last = started;
          // After the app's System.exit the inputs stop; no tree or PNG is written for that input.
          if (exitStatus != null) {
            System.out.println("exit: System.exit(" + exitStatus + "); the app's process ends here");
            afterExit(app);
            break;
          }
          print(decor, 0);
          if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("dialog:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1);
          }
          // n counts only the inputs that got this far, so the PNG numbers have no gaps.
          png = new File(out, "input-" + (++n) + ".png");
          bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
          decor.draw(new Canvas(bitmap));
          try (FileOutputStream s = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
          }
          System.out.println("png: " + png);
        }
      }
      // Searched in decor as it stands after the inputs, which may be another activity's.
      if (tap != null && !tap.isEmpty()) {
        View v = find(decor, tap);
        if (v == null) {
          System.out.println("tap: no view with text \"" + tap + "\"");
        } else {
          v.performClick();
          shadowOf(Looper.getMainLooper()).idle();
          Intent next = shadowOf(activity).getNextStartedActivity();
          System.out.println("started: " + (next == null ? "nothing"
              : next.getComponent() != null ? next.getComponent().flattenToShortString() : next.toUri(0)));
        }
      }
      String broadcast = System.getProperty("broadcast");
      if (broadcast != null && !broadcast.isEmpty()) {
        // Sent on every round, not only the first.
        broadcast(app, broadcast, System.getProperty("extras", "").split(";"));
      }
      String push = System.getProperty("push");
      if (i == 1 && push != null && !push.isEmpty()) {
        push(app, push);
      }
      // It may already be destroyed by setup or by a back. The idle runs what destroying posted
      // before the next round.
      if (!c.get().isDestroyed()) c.pause().stop().destroy();
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Starts the activity as Android does: one that finishes in onCreate is neither started nor resumed, but destroyed. */
  static ActivityController<? extends Activity> setup(ActivityController<? extends Activity> c) {
    c.create();
    // An activity that finishes in onCreate goes straight to destroy and is never made visible.
    return c.get().isFinishing() ? c.destroy() : c.start().postCreate(null).resume().visible().topActivityResumed(true);
  }

  // volatile: it is set on whatever thread calls System.exit and read by settle on the main
  // thread.
  static volatile Integer exitStatus;

  /** Lets the app's System.exit (applying a theme ends in it) stop only the calling thread, so what it left can be printed. */
  @SuppressWarnings("removal")
  static void interceptExit() {
    // An empty checkPermission lets every other check pass; only exit is changed.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(java.security.Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        // Only an exit with app code on the stack is caught; an exit from the runner goes through.
        for (StackTraceElement f : new Throwable().getStackTrace()) { // the app's exits only, not the test runner's
          if (f.getClassName().startsWith("com.valvavio.theme.") || f.getClassName().startsWith("com.android.launcher3.")) {
            exitStatus = status;
            // Throwing from checkExit stops System.exit, and the Error unwinds the calling thread
            // instead.
            throw new ExitIntercepted();
          }
        }
      }
    });
  }

  /** Ends the exiting thread's work; an Error, so that an app's catch (Exception) does not take it for a failure. */
  static class ExitIntercepted extends Error {
    ExitIntercepted() {
      super("exit intercepted");
    }
  }

  /** What an applied theme left: the current theme's files, the theme marked applied, the wallpaper. */
  static void afterExit(Context app) {
    File current = new File(app.getFilesDir(), "currentTheme");
    // If currentTheme is missing, the walk throws and the error is printed instead.
    try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(current.toPath())) {
      files.filter(Files::isRegularFile).forEach(f -> System.out.println("currentTheme: " + current.toPath().relativize(f)));
    } catch (java.io.IOException e) {
      System.out.println("currentTheme: " + e);
    }
    com.valvavio.theme.model.ThemeItem applied =
        com.valvavio.theme.model.dao.impl.ThemeDaoImpl.getInstance(app).getAppliedTheme();
    System.out.println("applied theme: " + (applied == null ? "none" : applied.getTitle() + " " + applied.getFilePath()));
    System.out.println("wallpaper set: " + (shadowOf(android.app.WallpaperManager.getInstance(app))
        .getBitmap(android.app.WallpaperManager.FLAG_SYSTEM) != null));
  }

  /** With -Dwait=ms, runs the main looper that long (answers from other threads come in), or until the app exits. */
  static void settle() throws InterruptedException {
    String wait = System.getProperty("wait");
    if (wait == null || wait.isEmpty()) return;
    // Each pass moves the looper's clock 50 ms, then sleeps 50 ms real time so other threads can
    // post. It stops early on an exit.
    for (long end = System.currentTimeMillis() + Long.parseLong(wait);
        System.currentTimeMillis() < end && exitStatus == null; Thread.sleep(50)) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  /** The system's DownloadManager fetches each download the app enqueued into its destination, reports progress
   * and completion on content://downloads/my_downloads/<id>, and broadcasts ACTION_DOWNLOAD_COMPLETE. */
  static void downloads(Context app) throws java.io.IOException {
    Robolectric.setupContentProvider(HostDownloads.class, "downloads");
    var dm = shadowOf((android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    // Ids run 1 to the count, since the counter starts at 0. The loop starts at 0 and skips ids
    // without a request.
    for (long id = 0; id <= dm.getRequestCount(); id++) {
      android.app.DownloadManager.Request request = dm.getRequest(id);
      if (request == null) continue;
      org.robolectric.shadows.ShadowDownloadManager.ShadowRequest r = org.robolectric.shadow.api.Shadow.extract(request);
      // Downloads already finished are skipped, so a later download input fetches only new ones.
      if (r.getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL) continue;
      byte[] body;
      // A real network fetch. A failure throws IOException to the caller; the download input
      // prints it.
      try (java.io.InputStream s = new java.net.URL(r.getUri().toString()).openStream()) {
        body = s.readAllBytes();
      }
      Uri row = Uri.parse("content://downloads/my_downloads/" + id);
      r.setTotalSize(body.length);
      // Half is reported first, then all: a 1000-byte body shows 500, then 1000. The idle lets
      // observers see RUNNING before the file exists.
      r.setBytesSoFar(body.length / 2);
      r.setStatus(android.app.DownloadManager.STATUS_RUNNING);
      app.getContentResolver().notifyChange(row, null);
      shadowOf(Looper.getMainLooper()).idle();
      // The file is written before the status becomes SUCCESSFUL, so a reader woken by completion
      // finds the file whole.
      Files.write(new File(r.getDestination().getPath()).toPath(), body);
      r.setBytesSoFar(body.length);
      r.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
      app.getContentResolver().notifyChange(row, null);
      // Sent through send, so broadcast() counts it as the system's and does not print it as the
      // app's.
      send(app, new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
          .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
      System.out.println("downloaded: " + r.getUri() + " -> " + r.getDestination().getPath() + " (" + body.length + " bytes)");
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The system's download provider: a finished download's file, opened by DownloadManager.openDownloadedFile. */
  public static class HostDownloads extends android.content.ContentProvider {
    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
      android.app.DownloadManager.Request request = shadowOf((android.app.DownloadManager) RuntimeEnvironment
          .getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(Long.parseLong(uri.getLastPathSegment()));
      org.robolectric.shadows.ShadowDownloadManager.ShadowRequest r =
          request == null ? null : org.robolectric.shadow.api.Shadow.extract(request);
      // Reads as a missing file until the download has finished.
      if (r == null || r.getStatus() != android.app.DownloadManager.STATUS_SUCCESSFUL) throw new java.io.FileNotFoundException(uri.toString());
      return android.os.ParcelFileDescriptor.open(new File(r.getDestination().getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public boolean onCreate() { return true; }
    @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
  }

  /** One input, as Android gives it to the window: touch through the activity's window, the looper run between events. */
  static void input(ActivityController<? extends Activity> c, String in) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // A dialog that is showing takes the input, as the window on top.
    Window.Callback a = dialog != null && dialog.isShowing() ? dialog : c.get();
    View decor = a == dialog ? dialog.getWindow().getDecorView() : c.get().getWindow().getDecorView();
    // "tap:a>b" gives kv[0] "tap" and path {"a", "b"}. The limit of 2 keeps any ':' inside a text
    // or a broadcast's extras.
    String[] kv = in.split(":", 2);
    String[] path = kv.length > 1 ? kv[1].split(">") : new String[0];
    switch (kv[0].trim()) {
      case "broadcast": // the -Dbroadcast broadcast (-Dextras), or broadcast:action>k=v>k2=v2 with its own extras, sent now
        try {
          if (path.length > 0) broadcast(c.get().getApplication(), path[0].trim(), java.util.Arrays.copyOfRange(path, 1, path.length));
          else broadcast(c.get().getApplication(), System.getProperty("broadcast"), System.getProperty("extras", "").split(";"));
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
        break;
      case "back": // the view root offers a key to the focused view before the IME (onKeyPreIme)
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
          KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
          // Only a key the pre-IME pass left unconsumed reaches the window callback.
          if (!decor.dispatchKeyEventPreIme(key)) {
            a.dispatchKeyEvent(key);
          }
        }
        break;
      case "type": // the keys of the text, each pressed and released, as a hardware keyboard gives them
        // A key takes the window out of touch mode, as the view root does for a key on a device.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(decor,
            "getViewRootImpl"), "ensureTouchMode", ClassParameter.from(boolean.class, false));
        for (KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
            .getEvents(kv[1].toCharArray())) {
          a.dispatchKeyEvent(key);
          shadowOf(Looper.getMainLooper()).idle();
        }
        try {
          Thread.sleep(300); // searches run on the app's worker threads and post back
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        break;
      case "wait":
        // Unlike settle, this only runs what is already due, without moving the looper's clock,
        // and does not stop on an exit.
        for (long end = System.currentTimeMillis() + Long.parseLong(kv[1].trim()); System.currentTimeMillis() < end; ) {
          shadowOf(Looper.getMainLooper()).idle();
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            throw new RuntimeException(e);
          }
        }
        break;
      case "download":
        try {
          downloads(c.get().getApplicationContext());
        } catch (java.io.IOException e) {
          System.out.println("download: " + e);
        }
        break;
      case "drop": // drop:file[>folder] copies a file into the app's launcher/themes (or that) folder, as a user copies one there
        try {
          File themes = new File(android.os.Environment.getExternalStorageDirectory(),
              "Android/data/" + c.get().getPackageName() + "/launcher/" + (path.length > 1 ? path[1] : "themes"));
          themes.mkdirs();
          // copied under another name, then renamed: a watcher of the folder never reads it half-written
          File part = new File(themes, new File(path[0]).getName() + ".part");
          Files.copy(new File(path[0]).toPath(), part.toPath());
          Files.move(part.toPath(), new File(themes, new File(path[0]).getName()).toPath(),
              java.nio.file.StandardCopyOption.ATOMIC_MOVE);
          System.out.println("dropped into " + themes);
        } catch (java.io.IOException e) {
          System.out.println("drop: " + e);
        }
        break;
      case "home": // the system turns the home key into a HOME intent for the home activity, paused meanwhile
        // onNewIntent reaches the activity while it is paused, as Android delivers it.
        c.pause().newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).resume();
        break;
      case "tap":
        touch(a, decor, path, 0, 1, 50);
        break;
      case "longpress":
        // Held 100 ms past the long-press timeout, so the long press fires before the up.
        touch(a, decor, path, ViewConfiguration.getLongPressTimeout() + 100, 1, 50);
        break;
      case "drag": // long press on the first, then move through each point in turn, holding at each
        // Ten steps per leg, with 600 ms held at each middle point, so the dragged item can settle
        // over a target.
        touch(a, decor, path, ViewConfiguration.getLongPressTimeout() + 100, 10, 600);
        break;
      case "swipe":
        // Ten steps at 16 ms; the fling below takes only three, so its speed is high enough for a
        // fling.
        touch(a, decor, path, 0, 10, 30);
        break;
      case "fling":
        touch(a, decor, path, 0, 3, 10);
        break;
      default:
        System.out.println("input: unknown \"" + in + "\"");
    }
    // stopped runs after the idle, so a service that stopped itself during the input is destroyed.
    shadowOf(Looper.getMainLooper()).idle();
    stopped();
  }

  /** Down on path[0], held holdMs, then steps moves to each later point (16 ms apart), held pauseMs there, up on the last, then 300 ms. */
  static void touch(Window.Callback a, View decor, String[] path, long holdMs, int steps, long pauseMs) {
    // Every point is found before any event, so a missing text sends nothing at all.
    float[][] at = new float[path.length][];
    for (int i = 0; i < path.length; i++) {
      at[i] = point(decor, path[i].trim());
      if (at[i] == null) {
        System.out.println("input: no view with text \"" + path[i].trim() + "\"");
        return;
      }
    }
    // All events of the gesture share this down time.
    long down = SystemClock.uptimeMillis();
    float[] p = at[0];
    send(a, down, MotionEvent.ACTION_DOWN, p);
    idle(holdMs);
    for (int i = 1; i < at.length; i++) {
      float[] from = p;
      for (int s = 1; s <= steps; s++) {
        // A straight line: from (0,0) to (100,50) in 10 steps, step 3 is at (30,15).
        p = new float[] {from[0] + (at[i][0] - from[0]) * s / steps, from[1] + (at[i][1] - from[1]) * s / steps};
        send(a, down, MotionEvent.ACTION_MOVE, p);
        // About one frame between moves.
        idle(16);
      }
      // There is no hold at the last point; the up comes right after the last move.
      if (i < at.length - 1) idle(pauseMs);
    }
    send(a, down, MotionEvent.ACTION_UP, p);
    idle(300); // the finger takes its time to come down again; a press at once would be no long press
  }

  static void send(Window.Callback a, long down, int action, float[] p) {
    MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
    a.dispatchTouchEvent(e);
    // Recycled after dispatch, so the event is not used after this.
    e.recycle();
  }

  static void idle(long ms) {
    // idleFor moves the looper's clock, so delayed messages such as the long-press check fire; 0
    // only runs what is due.
    if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    else shadowOf(Looper.getMainLooper()).idle();
  }

  /** A point "x,y" in the window, or the centre of the shown view with that text. */
  static float[] point(View decor, String t) {
    // "12,340" or "-5.5,10" is a point; anything else is a view's text.
    if (t.matches("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?")) {
      String[] xy = t.split(",");
      return new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
    }
    return shown(decor, t, decor.getWidth(), decor.getHeight());
  }

  /** The centre of the first view with that text that is shown inside the window. */
  static float[] shown(View v, String text, int w, int h) {
    // A view that is not VISIBLE is skipped, together with everything inside it.
    if (v.getVisibility() != View.VISIBLE) return null;
    int[] at = new int[2];
    v.getLocationInWindow(at);
    float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
    // The text matches, or the hint when the view is empty. The centre must lie inside the window,
    // so a view scrolled out of it is not taken.
    if (v instanceof TextView && (text.equals(String.valueOf(((TextView) v).getText()))
            || ((TextView) v).length() == 0 && text.equals(String.valueOf(((TextView) v).getHint())))
        && x >= 0 && x < w && y >= 0 && y < h) return new float[] {x, y};
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      // Children are searched last first, so the one drawn on top wins.
      for (int i = g.getChildCount() - 1; i >= 0; i--) {
        float[] f = shown(g.getChildAt(i), text, w, h);
        if (f != null) return f;
      }
    }
    return null;
  }

  static Intent intent(Context app, String name) {
    String action = System.getProperty("action", Intent.ACTION_MAIN);
    Intent intent = new Intent(action).setComponent(new ComponentName(app.getPackageName(), name));
    // HOME is added only for the launcher activity with no -Daction, whether the launcher was
    // named or taken as the default.
    if (name.equals(LAUNCHER) && System.getProperty("action") == null) intent.addCategory(Intent.CATEGORY_HOME);
    String data = System.getProperty("data");
    if (data != null && !data.isEmpty()) intent.setData(Uri.parse(data));
    String extras = System.getProperty("extras");
    if (extras != null) {
      for (String kv : extras.split(";")) {
        int eq = kv.indexOf('=');
        // The key must not be empty. The value is not trimmed, and it always goes in as a string,
        // unlike broadcast's numbers.
        if (eq > 0) intent.putExtra(kv.substring(0, eq).trim(), kv.substring(eq + 1));
      }
    }
    return intent;
  }

  /** Installs (-Dinstall, "package,activity,label" items split by ';') and removes (-Duninstall, packages split by ';') apps, each with the broadcast Android sends. */
  static void packageChanges(Context app) throws Exception {
    for (String item : System.getProperty("install", "").split(";")) {
      if (item.isBlank()) continue;
      // The limit of 3 lets the label hold commas. Installed apps take no extras.
      String[] f = item.split(",", 3);
      install(app, f[0].trim(), f[1].trim(), f.length > 2 ? f[2].trim() : f[0].trim());
      packageBroadcast(app, Intent.ACTION_PACKAGE_ADDED, f[0].trim());
    }
    for (String pkg : System.getProperty("uninstall", "").split(";")) {
      if (pkg.isBlank()) continue;
      var pm = shadowOf(app.getPackageManager());
      // The activities are removed before the package. An unknown package throws
      // NameNotFoundException.
      for (ActivityInfo a : app.getPackageManager().getPackageInfo(pkg.trim(), PackageManager.GET_ACTIVITIES).activities) {
        pm.removeActivity(new ComponentName(a.packageName, a.name));
      }
      pm.removePackage(pkg.trim());
      packageBroadcast(app, Intent.ACTION_PACKAGE_REMOVED, pkg.trim());
    }
  }

  static void packageBroadcast(Context app, String action, String pkg) {
    System.out.println("== " + action + " " + pkg);
    // The package: URI that package broadcasts carry.
    send(app, new Intent(action, Uri.fromParts("package", pkg, null)));
    shadowOf(Looper.getMainLooper()).idle();
  }


  /** The broadcasts the system (the host) sent, which are not the app's. */
  static final java.util.Set<Intent> fromSystem = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

  static void send(Context app, Intent intent) {
    fromSystem.add(intent);
    app.sendBroadcast(intent);
  }

  /** Sends the action with the extras ("key=value" each) as the system does. */
  static void broadcast(Context app, String action, String[] extras) throws InterruptedException {
    for (int n = Integer.parseInt(System.getProperty("repeats", "1")); n > 0; n--) {
      Intent intent = new Intent(action);
      for (String kv : extras) {
        int eq = kv.indexOf('=');
        if (eq < 0) continue;
        String v = kv.substring(eq + 1);
        // 1 to 9 digits always fit an int: "count=42" becomes int 42, while "id=1234567890" stays
        // a string.
        if (v.matches("-?\\d{1,9}")) intent.putExtra(kv.substring(0, eq).trim(), Integer.parseInt(v));
        else intent.putExtra(kv.substring(0, eq).trim(), v);
      }
      System.out.println("== broadcast: " + intent.toUri(0));
      send(app, intent);
      shadowOf(Looper.getMainLooper()).idle();
      // Each repeat waits, 3000 ms by default. The idle does not move the looper's clock.
      for (long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("wait", "3000"));
          System.currentTimeMillis() < end; Thread.sleep(50)) {
        shadowOf(Looper.getMainLooper()).idle();
      }
    }
    // Printed once, after all repeats.
    for (Intent sent : shadowOf((android.app.Application) app).getBroadcastIntents()) {
      if (!fromSystem.contains(sent)) System.out.println("sent: " + sent.toUri(0));
    }
    shadowOf((android.app.Application) app).clearBroadcastIntents(); // each is printed once
    // Services the app started during the broadcasts are run only after them.
    for (Intent started; (started = shadowOf((android.app.Application) app).getNextStartedService()) != null; ) {
      service(app, started);
    }
  }

  /** The app's services that run, by class; a service started again gets only onStartCommand. */
  static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> running =
      new java.util.HashMap<>();

  /** Runs a service of the app that the app started, as Android does: onCreate, then onStartCommand with the intent. */
  static void service(Context app, Intent intent) {
    System.out.println("service: " + intent.toUri(0));
    android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
    ComponentName cn = intent.getComponent() != null ? intent.getComponent()
        : info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    try {
      // Only the app's own services are run; any other is only printed.
      if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
        // Keyed by class, so a service started again keeps its instance and gets only
        // onStartCommand.
        var s = running.get(cn.getClassName());
        if (s == null) {
          s = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(android.app.Service.class), intent).create();
          running.put(cn.getClassName(), s);
        }
        // Always flags 0 and start id 1.
        s.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
      }
    } catch (ClassNotFoundException e) {
      System.out.println("service: " + e);
    }
  }

  /** A service that stopped itself is destroyed, as Android does. */
  static void stopped() {
    // Removed through the iterator while iterating.
    for (var it = running.values().iterator(); it.hasNext(); ) {
      var s = it.next();
      if (shadowOf(s.get()).isStoppedBySelf()) {
        System.out.println("service stopped: " + s.get().getClass().getName());
        s.destroy();
        it.remove();
      }
    }
  }

  /** Starts the app's service for the push message of the file as FCM does, and prints the notifications posted. */
  static void push(Context app, String file) throws Exception {
    Intent intent = stub.firebase.FirebaseStandIn.message(stub.firebase.FirebaseStandIn.read(new File(file)));
    // The package is set, so only the app's own service for the action is found.
    String service = app.getPackageManager().resolveService(new Intent(intent).setPackage(app.getPackageName()), 0)
        .serviceInfo.name;
    System.out.println("== push to " + service + ": " + intent.toUri(0));
    // A new instance for every push; it is not kept in running, so stopped never destroys it.
    Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class), intent).create()
        .startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    for (android.app.Notification n : shadowOf((android.app.NotificationManager)
        app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      System.out.println("notification: " + n.extras.getString(android.app.Notification.EXTRA_TITLE) + " | "
          + n.extras.getString(android.app.Notification.EXTRA_TEXT) + " -> "
          + shadowOf(n.contentIntent).getSavedIntent().toUri(0));
    }
  }

  /** Starts the app's token service as Firebase does once it has made the device's token. */
  static void token(Context app) {
    Intent intent = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
    String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
    System.out.println("== token to " + service + ": " + com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
    service(app, intent);
  }

  /** Registers one launchable app with the package manager and with LauncherApps. */
  static void install(Context app, String pkg, String activity, String label) throws Exception {
    install(app, pkg, activity, label, new String[0]);
  }

  /** extras: "system" (a system app), "work" (an app of the work profile), "provider:label:WxH:layout" (an app
   * widget provider, <package>.WidgetProvider), or an action the activity handles by default ("action",
   * "action:scheme" or "action:mime/type"). */
  public static void install(Context app, String pkg, String activity, String label, String... extras) throws Exception {
    // ".Main" in package com.x becomes com.x.Main.
    if (activity.startsWith(".")) activity = pkg + activity;
    // A work app is listed only in LauncherApps; its other extras are ignored.
    if (java.util.Arrays.asList(extras).contains("work")) {
      installWork(app, pkg, activity, label);
      return;
    }
    ApplicationInfo ai = new ApplicationInfo();
    ai.packageName = pkg;
    ai.nonLocalizedLabel = label;
    ai.enabled = true;
    PackageInfo pi = new PackageInfo();
    pi.packageName = pkg;
    pi.applicationInfo = ai;
    var pm = shadowOf(app.getPackageManager());
    pm.installPackage(pi);
    ComponentName cn = new ComponentName(pkg, activity);
    ActivityInfo act = pm.addActivityIfNotPresent(cn);
    act.applicationInfo = ai;
    // labelRes 0 makes the label come from nonLocalizedLabel.
    act.labelRes = 0;
    act.nonLocalizedLabel = label;
    act.exported = true;
    act.enabled = true;
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    // The MAIN/LAUNCHER filter makes it a launchable app.
    pm.addIntentFilterForActivity(cn, filter);
    for (String extra : extras) {
      String[] as = extra.trim().split(":", 2);
      if (as[0].equals("system")) {
        ai.flags |= ApplicationInfo.FLAG_SYSTEM;
        continue;
      }
      if (as[0].equals("provider")) {
        // The limit of 4 keeps the layout name whole, since "android:layout/x" holds a ':' of its
        // own.
        installProvider(app, ai, extra.trim().split(":", 4));
        continue;
      }
      IntentFilter handles = new IntentFilter(as[0]);
      // CATEGORY_DEFAULT lets an implicit startActivity resolve to it.
      handles.addCategory(Intent.CATEGORY_DEFAULT);
      if (as.length > 1 && as[1].contains("/")) handles.addDataType(as[1]);
      else if (as.length > 1) handles.addDataScheme(as[1]);
      pm.addIntentFilterForActivity(cn, handles);
    }
    addToLauncherApps(app, act, Process.myUserHandle());
  }

  /** LauncherApps.getActivityList reads its own list in Robolectric. */
  static void addToLauncherApps(Context app, ActivityInfo act, android.os.UserHandle user) {
    // The constructor is hidden, so it is called by reflection. The states say the app is not
    // loading incrementally and is fully loaded.
    LauncherActivityInfo lai = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
        ClassParameter.from(Context.class, app),
        ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
            act, new IncrementalStatesInfo(false, 1f, 0), user)));
    shadowOf(app.getSystemService(LauncherApps.class)).addActivity(user, lai);
  }

  /** An app of the user's work profile (user 10, a managed profile made at its first app): only LauncherApps lists it. */
  static void installWork(Context app, String pkg, String activity, String label) {
    var users = shadowOf(app.getSystemService(android.os.UserManager.class));
    android.os.UserHandle work = android.os.UserHandle.of(10);
    // The profile is added only once, at the first work app.
    if (!app.getSystemService(android.os.UserManager.class).getUserProfiles().contains(work)) {
      users.addProfile(Process.myUserHandle().getIdentifier(), 10, "Work", org.robolectric.shadows.ShadowUserManager.FLAG_MANAGED_PROFILE);
    }
    ActivityInfo act = new ActivityInfo();
    act.packageName = pkg;
    act.name = activity;
    act.nonLocalizedLabel = label;
    act.exported = true;
    act.enabled = true;
    act.applicationInfo = new ApplicationInfo();
    act.applicationInfo.packageName = pkg;
    act.applicationInfo.nonLocalizedLabel = label;
    act.applicationInfo.enabled = true;
    addToLauncherApps(app, act, work);
  }

  /** An app widget provider of the app: f = provider, label, "WxH" (dp), the layout's resource name (e.g.
   * android:layout/simple_list_item_1). The launcher, a privileged app of the system image, binds widgets
   * when its manifest asks for BIND_APPWIDGET. */
  static void installProvider(Context app, ApplicationInfo ai, String[] f) throws Exception {
    android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
    // The provider's class is always <package>.WidgetProvider.
    info.provider = new ComponentName(ai.packageName, ai.packageName + ".WidgetProvider");
    info.providerInfo = new ActivityInfo();
    info.providerInfo.packageName = ai.packageName;
    info.providerInfo.name = info.provider.getClassName();
    info.providerInfo.nonLocalizedLabel = f[1];
    info.providerInfo.applicationInfo = ai;
    info.label = f[1];
    float density = app.getResources().getDisplayMetrics().density;
    // dp to px: "110x40" at density 2.75 gives 303x110, since 302.5 rounds up.
    info.minWidth = Math.round(Integer.parseInt(f[2].split("x")[0]) * density);
    info.minHeight = Math.round(Integer.parseInt(f[2].split("x")[1]) * density);
    // Resolved against the launcher's package unless the name gives its own, as in
    // "android:layout/...". An unknown name gives 0.
    info.initialLayout = app.getResources().getIdentifier(f[3], "layout", app.getPackageName());
    var widgets = shadowOf(android.appwidget.AppWidgetManager.getInstance(app));
    widgets.addInstalledProvider(info);
    // Set again on every provider install; true only if the launcher's manifest requests
    // BIND_APPWIDGET.
    widgets.setAllowedToBindAppWidgets(java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
        PackageManager.GET_PERMISSIONS).requestedPermissions).contains(android.Manifest.permission.BIND_APPWIDGET));
  }

  static void print(View v, int depth) {
    // One line per view, indented two spaces per level: class, id name, text or hint, bounds in
    // the window, and visibility.
    StringBuilder b = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      try {
        b.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
      } catch (Resources.NotFoundException e) {
        // generated id: no name
      }
    }
    if (v instanceof TextView) b.append(" \"").append(((TextView) v).getText()).append('"');
    if (v instanceof TextView && ((TextView) v).length() == 0 && ((TextView) v).getHint() != null) {
      b.append(" hint \"").append(((TextView) v).getHint()).append('"');
    }
    int[] at = new int[2];
    v.getLocationInWindow(at);
    b.append(" [").append(at[0]).append(',').append(at[1]).append("][")
        .append(at[0] + v.getWidth()).append(',').append(at[1] + v.getHeight()).append(']');
    if (v.getVisibility() != View.VISIBLE) b.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
    System.out.println(b);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
    }
  }

  static View find(View v, String text) {
    // The first exact text match in tree order, first child first, with no visibility check,
    // unlike shown.
    if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View f = find(g.getChildAt(i), text);
        if (f != null) return f;
      }
    }
    return null;
  }
}
