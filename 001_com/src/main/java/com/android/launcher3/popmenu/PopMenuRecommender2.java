/*
 * Builds the quick-action entries for a launcher pop-up menu opened on an app component. A
 * background thread builds an ordered list of fillers, one kind per app type: camera, messaging,
 * dialer, contacts, alarm, one per system browser, calendar and email. fillForComponent asks the
 * fillers in that order and stops at the first one that adds any entry. It then appends uninstall
 * and app-info entries for components of other packages that ImageHelper.canResolve rejects. One
 * lock guards the fillers list, and both sides take it with tryLock. A static flag and a shared
 * preferences file hold an enable switch and per-key counters that openAll resets.
 */
package com.android.launcher3.popmenu;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;

import com.amazonaws.mobileconnectors.cognito.internal.util.StringUtils;
import com.android.launcher3.R;
import com.example.captain_miao.grantap.b.b_2;
import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;
import com.valvavio.launcher.model.render.ActivityResolver;
import com.valvavio.launcher.model.render.IconRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PopMenuRecommender2 {

    private static final Logger.LogTag logTag = PopMenu.logger;

    /**
     * Static, so closeAll and openAll change it for every instance at once; within this class only
     * getAllEnabled reads it.
     */
    private static boolean allEnabled = true;

    Context context;
    /**
     * Static and reassigned by every constructor, so all instances share the preferences of the
     * last one created; openAll reads it and so needs a constructor to have run first.
     */
    private static SharedPreferences prefs;

    /**
     * Matched directly by isEmailPackage and appended to the email filler's package name in
     * loadFillers.
     */
    private String emailPackage = "com.android.email";
    /**
     * Held by the loader thread while it rebuilds fillers and by collectFromFillers while it walks
     * them. Both use tryLock, so neither waits: a second load is skipped, and a lookup during a
     * load returns false.
     */
    private Lock lock = new ReentrantLock();

    /* package */ class CallActionFiller extends TypeActionFiller {

        /**
         * Matches a dialer app, then fills the menu with a new-contact entry plus recent callers.
         * A match comes from resolvesToTarget with the ACTION_DIAL target intent narrowed to the
         * package, or from matchSpecialFilter with the packageapp_phone array. The count includes
         * the new-contact entry, so a matched dialer always returns at least 1, even when the call
         * log is empty or unreadable.
         */
        @Override
        public int findBestMatch(List<PopMenuItem> list, String packageName, String className) {
            int count = 0;

            // Mutates the shared targetIntent; the package stays set on it after this call
            // returns.
            targetIntent.setPackage(packageName);
            boolean resolved = resolvesToTarget(targetIntent, packageName, className);

            resolved = resolved || matchSpecialFilter(context, className, context.getResources()
                    .getStringArray(R.array.packageapp_phone), ActionCategory.Call);

            if (resolved) {
                count++;
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.dir/person");
                intent.setType("vnd.android.cursor.dir/contact");
                intent.setType("vnd.android.cursor.dir/raw_contact");

                // Appended first so that callers, inserted at list.size() - 1, always land in
                // front of it.
                list.add(new PopMenuItem(context.getResources().getDrawable(
                        R.drawable.action_new_contact),
                        context.getString(R.string.popmenu_new_contact), intent, ActionCategory.Call));

                // The call-log section runs only when b_2.a returns true for
                // ImageHelper.CALL_LOG_PERMISSION; otherwise the result is the new-contact entry
                // alone and a count of 1.
                if (b_2.a(context, ImageHelper.CALL_LOG_PERMISSION)) {
                    try {
                        String[] projection = new String[] {
                                CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
                                CallLog.Calls.DURATION
                        };
                        // Sorted newest first, so the first distinct numbers reached are the most
                        // recent calls.
                        Cursor managedCursor = context.getContentResolver().query(
                                CallLog.Calls.CONTENT_URI,
                                projection/* projection */,
                                null/* where */,
                                null,
                                CallLog.Calls.DATE + " desc");

                        if (managedCursor != null) {
                            if (managedCursor.moveToFirst()) {

                                // Every distinct number read is recorded here, including ones with
                                // no matching contact, so later rows for the same number are
                                // skipped without another lookup.
                                ArrayList<String> arNum = new ArrayList<String>();
                                // The loop ends at the last call-log row or once the list holds
                                // more than three entries; from an empty list that is the
                                // new-contact entry plus at most three callers.
                                do {
                                    String id = managedCursor.getString(managedCursor
                                            .getColumnIndex(CallLog.Calls.NUMBER));
                                    if (id != null) {
                                        // Spaces are removed before comparing, so "555 123 4567"
                                        // and "5551234567" count as one number.
                                        id = id.replaceAll(" ", "");
                                        Logger.i(logTag, " CallActionFiller strNumber = " + id);

                                        // Drops exact repeats and numbers whose last seven or more
                                        // characters equal those of a number already seen; see
                                        // matchesNumberTail.
                                        if (!arNum.contains(id) && !matchesNumberTail(arNum, id)) {
                                            arNum.add(id);

                                            if (b_2.a(context, ImageHelper.CONTACTS_PERMISSION)) {
                                                // Looks the number up through the contacts
                                                // phone-filter path; only the first matching row is
                                                // used.
                                                Uri lookupUri = Uri.parse("content://com.android.contacts/data/phones/filter/" + id);
                                                Cursor cursor = context.getContentResolver().query(lookupUri, null,
                                                        null, null, null);

                                                if (cursor != null && cursor.getCount() > 0) {
                                                    cursor.moveToFirst();
                                                    String DisplayName = cursor
                                                            .getString(cursor
                                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                                    Logger.i(logTag, "CallActionFiller DisplayName = " + DisplayName);

                                                    // Rows whose first match has no display name are
                                                    // skipped after closing the lookup cursor; in a
                                                    // do-while, continue still evaluates the loop
                                                    // condition, so the call-log cursor advances
                                                    // normally.
                                                    if (DisplayName != null && !DisplayName.equals("")) {

                                                    } else {
                                                        cursor.close();
                                                        continue;
                                                    }

                                                    Drawable drawable = loadContactPhoto(context, cursor);
                                                    Intent callIntent = new Intent(Intent.ACTION_CALL,
                                                            Uri.parse("tel:" + id));
                                                    // Inserting before the last element keeps
                                                    // new-contact at the end with callers in call-log
                                                    // order above it, e.g. [New contact] becomes [A, New
                                                    // contact], then [A, B, New contact].
                                                    list.add(list.size() - 1, new PopMenuItem(
                                                            drawable == null ? context.getResources().getDrawable(
                                                                    R.drawable.action_contact)
                                                                    : drawable,
                                                            DisplayName, callIntent, ActionCategory.Call));

                                                    count++;
                                                }
                                                if (cursor != null) {
                                                    cursor.close();
                                                }
                                            }

                                        }
                                    }

                                } while (managedCursor.moveToNext() && list.size() <= 3);
                            }
                            managedCursor.close();
                        }

                    } catch (Exception ex) {
                        // A failure while reading is logged and swallowed; entries already added
                        // stay in the list and count still reflects them.
                        Logger.e(logTag, ex.toString(), new Throwable());
                    }
                }

            }
            return count;
        }
    }

    /* package */ class TextMessageActionFiller extends TypeActionFiller {

        /**
         * Matches a messaging app and lists a send-message entry plus recent correspondents from
         * the SMS provider. Besides resolvesToTarget and the packageapp_mms array, a component
         * whose short class name is found by getClassName().contains also matches. loadFillers
         * prepends a contacts message activity for that check.
         */
        @Override
        public int findBestMatch(
                List<PopMenuItem> list, String packageName, String className) {
            int count = 0;

            targetIntent.setPackage(packageName);
            boolean resolved = resolvesToTarget(targetIntent, packageName, className);

            resolved = resolved || matchSpecialFilter(context, className, context.getResources()
                    .getStringArray(R.array.packageapp_mms), ActionCategory.Message);

            if (!resolved) {
                if (getClassName() != null && getClassName().contains(className)) {
                    resolved = true;
                }
            }

            if (resolved) {
                count++;
                // The entry carries targetIntent itself, the smsto: intent with its package just
                // set, not a copy.
                list.add(new PopMenuItem(context.getResources().getDrawable(R.drawable.action_new_sms),
                        ExternalResources.getStringOr(context, context.getString(R.string.popmenu_send_message),
                                "popmenu_send_message"), targetIntent, ActionCategory.Message));

                // The history section runs only when b_2.a returns true for
                // ImageHelper.SMS_PERMISSION; otherwise the count is 1.
                if (b_2.a(context, ImageHelper.SMS_PERMISSION)) {
                    try {
                        Uri uri = Uri.parse("content://sms");
                        final String[] projection = new String[] {"address", "person", "date"};
                        String sort = "date desc";
                        Cursor cursor = context.getContentResolver().query(
                                uri,
                                projection,
                                null,
                                null,
                                sort);

                        if (cursor != null && cursor.moveToFirst()) {
                            int index_Address = cursor
                                    .getColumnIndex(projection[0]);
                            // Same de-duplication as the call filler: exact repeats and
                            // seven-character tail matches are dropped, whether or not a contact
                            // is found.
                            ArrayList<String> arNum = new ArrayList<String>();
                            do {
                                String strAddress = cursor.getString(index_Address);
                                if (strAddress != null) {
                                    strAddress = strAddress.replaceAll(" ", "");
                                    Logger.i(logTag, "TextMessageActionFiller address = " + strAddress);
                                    if (!arNum.contains(strAddress) && !matchesNumberTail(arNum, strAddress)) {
                                        arNum.add(strAddress);

                                        if (b_2.a(context, ImageHelper.CONTACTS_PERMISSION)) {

                                            Uri lookupUri = Uri.parse("content://com.android.contacts/data/phones/filter/" + strAddress);
                                            Cursor cursor1 = context.getContentResolver().query(lookupUri, null, null, null, null);

                                            if (cursor1 != null && cursor1.getCount() > 0) {
                                                cursor1.moveToFirst();
                                                String DisplayName = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                                Logger.i(logTag, "TextMessageActionFiller DisplayName = " + DisplayName);

                                                if (DisplayName != null && !DisplayName.equals("")) {

                                                } else {
                                                    cursor1.close();
                                                    continue;
                                                }

                                                Drawable drawable = loadContactPhoto(context, cursor1);
                                                // Each entry opens a conversation with that address
                                                // inside the matched package.
                                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + strAddress));
                                                intent.setPackage(packageName);
                                                // Inserted before the last element, which is the
                                                // send-message entry, and the loop ends once the
                                                // list holds more than three entries.
                                                list.add(list.size() - 1, new PopMenuItem(drawable == null ? context.getResources().getDrawable(R.drawable.action_contact) : drawable, DisplayName, intent, ActionCategory.Message));

                                                count++;
                                            }
                                            if (cursor1 != null) {
                                                cursor1.close();
                                            }
                                        }

                                    }
                                }

                            } while (cursor.moveToNext() && list.size() <= 3);

                        }

                        if (cursor != null) {
                            cursor.close();
                        }

                    } catch (Exception ex) {
                        Logger.e(logTag, ex.toString(), new Throwable());
                    }

                }

            }

            return count;
        }

    }

    /* package */ class CameraActionFiller extends TypeActionFiller {

        /**
         * Matches a camera app, then adds a still-photo entry and, when the package also handles
         * ACTION_VIDEO_CAPTURE, a video entry. It returns 2 or 1 on a match and 0 otherwise.
         */
        @Override
        public int findBestMatch(
                List<PopMenuItem> list, String packageName, String className) {
            int count = 0;
            targetIntent.setPackage(packageName);
            boolean resolved = resolvesToTarget(targetIntent, packageName, className);

            resolved = resolved || matchSpecialFilter(context, className, context.getResources()
                    .getStringArray(R.array.packageapp_camera), ActionCategory.Camera);

            if (resolved) {
                // A fresh intent rather than targetIntent: the ACTION_IMAGE_CAPTURE target is used
                // only for matching, while the entry opens the package's still-image camera.
                Intent intent = new Intent();
                intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intent.setPackage(packageName);

                count++;
                list.add(new PopMenuItem(context.getResources().getDrawable(
                        R.drawable.action_open_camera),
                        ExternalResources.getStringOr(context, context.getString(R.string.popmenu_take_picture),
                                "popmenu_take_picture"), intent,
                                ActionCategory.Camera));

                ActivityResolver resolver = ActivityResolver.getInstance(context);
                IconRequest request = IconRequest.current();
                Intent videoRecoderIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                videoRecoderIntent.setPackage(packageName);
                // The video entry is added only when ActivityResolver.resolve returns non-null for
                // the package-restricted intent under the current IconRequest.
                if (resolver.resolve(videoRecoderIntent, request) != null) {

                    count++;
                    list.add(new PopMenuItem(context.getResources().getDrawable(
                            R.drawable.action_open_video_recoder),
                            ExternalResources.getStringOr(context, context.getString(R.string.popmenu_take_video),
                                    "popmenu_take_video"),
                                    videoRecoderIntent, ActionCategory.Camera));
                }

            }
            return count;
        }

    }

    /* package */ class ListActionFiller extends TypeActionFiller {
        /**
         * Fixed entries added once at load time; the same PopMenuItem objects are appended to
         * every result list this filler fills.
         */
        ArrayList<PopMenuItem> items = new ArrayList<PopMenuItem>();

        public void addItem(PopMenuItem item) {
            this.items.add(item);
        }

        /**
         * Tries three matches in turn: an exact package-name equality, then targetIntent through
         * resolvesToTarget, then getClassName().contains with the short class name. Browser
         * fillers have no target intent, so the first test is their only match. On a match every
         * stored item is appended and the count equals items.size().
         */
        @Override
        int findBestMatch(
                List<PopMenuItem> list, String packageName, String className) {
            int count = 0;
            boolean found = false;
            // contentEquals compares characters, so an equal package string passed from a
            // ComponentName matches.
            if ((this.packageName != null) && this.packageName.contentEquals(packageName)) {
                found = true;
            } else if (targetIntent != null) {
                targetIntent.setPackage(packageName);
                found = resolvesToTarget(targetIntent, packageName, className);
            }

            if (!found) {
                if (getClassName() != null && getClassName().contains(className)) {
                    found = true;
                }
            }

            if (found) {
                for (PopMenuItem item : items) {
                    count++;
                    // Only items without a package get one. Because the items are reused, the
                    // first matched package stays on them for all later calls; for example, the
                    // bare alarm intents take the clock app's package on first match.
                    if (item.getIntent().getPackage() == null) {
                        item.getIntent().setPackage(packageName);
                    }
                    list.add(item);
                }
            }
            return count;
        }

    }

    /**
     * Tags each entry with the kind of action it came from; ThirdApp marks the uninstall and
     * app-info entries.
     */
    public enum ActionCategory {
        Camera, Message, Call, Contact, Alarm, Browser, Calendar, Email, ThirdApp, Others,
    }

    /**
     * Lists activities that handle a bare http VIEW intent with the BROWSABLE category and whose
     * package has FLAG_SYSTEM. Packages that cannot be found by getPackageInfo are skipped. A
     * package with several such activities appears once per activity, and each appearance later
     * gets its own filler.
     */
    public static List<ActivityInfo> getSystemBrowsers(Context context) {
        List<ActivityInfo> list = new ArrayList<ActivityInfo>();
        Intent intentA = new Intent(Intent.ACTION_VIEW);
        intentA.addCategory("android.intent.category.DEFAULT");
        intentA.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse("http://");
        intentA.setDataAndType(uri, null);
        List<ResolveInfo> apps = null;
        apps = context.getPackageManager().queryIntentActivities(intentA,
                PackageManager.GET_INTENT_FILTERS);
        final PackageManager packageManager = context.getPackageManager();
        for (int i = 0; i < apps.size(); i++) {
            PackageInfo info;
            try {
                info = packageManager.getPackageInfo(apps.get(i).activityInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            // Only packages flagged FLAG_SYSTEM are kept, so browsers installed by the user get no
            // browser filler.
            if (info != null && info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                list.add(apps.get(i).activityInfo);
            }
        }
        return list;
    }

    /**
     * Clears only the static flag; stored preference values are left as they are.
     */
    public static void closeAll() {
        Logger.i(logTag, "close all...");
        allEnabled = false;
    }

    public boolean getAllEnabled() {
        return allEnabled;
    }

    /**
     * Sets the flag and writes 0 under every key already in prefs, one apply per key; no new keys
     * are created. Each value is cast to Integer while iterating.
     */
    public static void openAll() {
        Logger.i(logTag, "open all...");
        allEnabled = true;

        Map<String, ?> map = prefs.getAll();
        Iterator<?> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            int tag = (Integer)entry.getValue();
            prefs.edit().putInt(key, 0).apply();
        }
    }

    private List<TypeActionFiller> fillers = new ArrayList<TypeActionFiller>();

    /**
     * The filler load runs on a background thread that may still be working when the constructor
     * returns, so fillForComponent right after construction can find no fillers.
     */
    public PopMenuRecommender2(Context context) {
        this.context = context;
        loadFillers();
        prefs = context.getSharedPreferences("PopMenuRecommend", Context.MODE_PRIVATE);
    }

    /**
     * Builds the fillers in the order collectFromFillers tries them: camera, messages, calls,
     * contacts, alarm, one per system browser, calendar, email. All of it runs inside tryLock, so
     * if another load holds the lock this run does nothing at all.
     */
    private void loadFillers() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // load the action fillers for the PopMenu asynchronously
                if (PopMenuRecommender2.this.lock.tryLock()) {

                    // Cleared under the lock, so a reload replaces the list instead of appending
                    // to it.
                    PopMenuRecommender2.this.fillers.clear();

                    TypeActionFiller cameraActionFiller = new CameraActionFiller();

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.addCategory("android.intent.category.DEFAULT");

                    cameraActionFiller.setTargetIntent(cameraIntent);

                    // Each filler's package is resolved once here from its target intent;
                    // collectFromFillers logs and skips any filler whose package name stays null.
                    cameraActionFiller.resolvePackageName(context);
                    fillers.add(cameraActionFiller);

                    TypeActionFiller TextActionFiller = new TextMessageActionFiller();
                    Intent mmsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    TextActionFiller.setTargetIntent(mmsIntent);
                    TextActionFiller.resolvePackageName(context);
                    // Adds a contacts message activity to the class names checked in
                    // TextMessageActionFiller.findBestMatch, so that component also matches as a
                    // messaging target.
                    TextActionFiller.prependClassName("com.android.contacts.activities.MessageActivity");
                    fillers.add(TextActionFiller);

                    TypeActionFiller callActionFiller = new CallActionFiller();
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callActionFiller.setTargetIntent(callIntent);
                    callActionFiller.resolvePackageName(context);
                    fillers.add(callActionFiller);

                    // The contacts filler matches through ACTION_VIEW on the contacts URI and
                    // offers only a new-contact entry.
                    ListActionFiller contactActionFiller = new ListActionFiller();

                    Intent contactIntent;
                    contactIntent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);

                    contactActionFiller.setTargetIntent(contactIntent);
                    contactActionFiller.resolvePackageName(context);

                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType("vnd.android.cursor.dir/person");
                    intent.setType("vnd.android.cursor.dir/contact");
                    intent.setType("vnd.android.cursor.dir/raw_contact");

                    contactActionFiller.addItem(new PopMenuItem(context.getResources().getDrawable(
                            R.drawable.action_new_contact), ExternalResources.getStringOr(
                                    context, context.getString(R.string.popmenu_new_contact),
                                    "popmenu_new_contact"),
                                    intent, ActionCategory.Contact));

                    fillers.add(contactActionFiller);

                    // The alarm filler offers set-alarm and timer entries; their intents carry no
                    // package until the first match fills it in.
                    ListActionFiller alarmActionFiller = new ListActionFiller();
                    Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
                    alarmActionFiller.setTargetIntent(alarmIntent);
                    alarmActionFiller.resolvePackageName(context);
                    alarmActionFiller.addItem(new PopMenuItem(context.getResources()
                            .getDrawable(
                                    R.drawable.ic_alarm),
                            ExternalResources.getStringOr(
                                    context, context.getString(R.string.popmenu_set_alarm),
                                    "popmenu_set_alarm"),
                            new Intent(AlarmClock.ACTION_SET_ALARM),
                            ActionCategory.Alarm));
                    alarmActionFiller.addItem(new PopMenuItem(context.getResources()
                            .getDrawable(
                                    R.drawable.ic_timer),
                            ExternalResources.getStringOr(
                                    context, context.getString(R.string.popmenu_timer),
                                    "popmenu_timer"),
                                    new Intent(AlarmClock.ACTION_SET_TIMER),
                                    ActionCategory.Alarm));

                    fillers.add(alarmActionFiller);

                    // One ListActionFiller per system browser activity, each matched only by that
                    // browser's package name.
                    List<ActivityInfo> lActivityInfos = getSystemBrowsers(context);
                    for (int i = 0; i < lActivityInfos.size(); i++) {
                        ListActionFiller brorwserActionFiller = new ListActionFiller();
                        brorwserActionFiller.setPackageName(lActivityInfos.get(i).packageName);
                        Logger.d(logTag, "   loading browser data:" + lActivityInfos.get(i).packageName);
                        Intent lIntent;

                        // browser search...
                        Iterator<Map.Entry<String, String>> iterator = ExternalConfig.popMenuBrowsers.entrySet().iterator();
                        // Entries from ExternalConfig.popMenuBrowsers use the key as label and the
                        // value as the URI to view. When the map is empty, three built-in search
                        // pages are used instead. Each browser filler gets its own entry objects.
                        if (ExternalConfig.popMenuBrowsers.size() > 0) {
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> pair = iterator
                                        .next();
                                String keyString = pair.getKey();
                                String valueString = pair.getValue();

                                lIntent = new Intent();
                                lIntent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(valueString);
                                lIntent.setData(content_url);
                                brorwserActionFiller.addItem(new PopMenuItem(context.getResources()
                                        .getDrawable(
                                                R.drawable.ic_browser_search),
                                        keyString, lIntent, ActionCategory.Browser));

                            }
                        } else {
                            lIntent = new Intent();
                            lIntent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("http://www.bing.com");
                            lIntent.setData(content_url);
                            brorwserActionFiller.addItem(new PopMenuItem(context.getResources()
                                    .getDrawable(
                                            R.drawable.ic_browser_search),
                                    "Bing", lIntent,
                                    ActionCategory.Browser));

                            lIntent = new Intent();
                            lIntent.setAction(Intent.ACTION_VIEW);
                            content_url = Uri.parse("http://www.google.com");
                            lIntent.setData(content_url);
                            brorwserActionFiller.addItem(new PopMenuItem(context.getResources()
                                    .getDrawable(
                                            R.drawable.ic_browser_search),
                                    "Google", lIntent,
                                    ActionCategory.Browser));

                            lIntent = new Intent();
                            lIntent.setAction(Intent.ACTION_VIEW);
                            content_url = Uri.parse("http://websearch.example/nav/02_2522.html");
                            lIntent.setData(content_url);
                            brorwserActionFiller.addItem(new PopMenuItem(context.getResources()
                                    .getDrawable(
                                            R.drawable.ic_browser_search),
                                    "Web Search", lIntent,
                                    ActionCategory.Browser));
                        }

                        fillers.add(brorwserActionFiller);
                    }


                    // Matches through resolvesToTarget on an ACTION_INSERT of
                    // CalendarContract.Events.CONTENT_URI, or through the packageapp_calendar
                    // array. It adds one create-event entry carrying targetIntent and returns 1 or
                    // 0.
                    TypeActionFiller calendarActionFiller = new TypeActionFiller() {
                        @Override
                        int findBestMatch(List<PopMenuItem> list, String pname, String cname) {
                            int count = 0;

                            targetIntent.setPackage(pname);
                            boolean resolved = resolvesToTarget(targetIntent, pname, cname);
                            resolved = resolved || matchSpecialFilter(context, cname, context.getResources()
                                 .getStringArray(R.array.packageapp_calendar), ActionCategory.Calendar);
                            if (resolved) {
                                list.add(new PopMenuItem(context.getResources().getDrawable(
                                                 R.drawable.ic_add_event),
                                        ExternalResources.getStringOr(
                                        context, context.getString(R.string.popmenu_create_events),
                                        "popmenu_create_events"),
                                        targetIntent, ActionCategory.Calendar));
                                count++;
                            }
                            return count;
                        }
                    };
                    intent = new Intent(Intent.ACTION_INSERT);
                    Uri mUri = CalendarContract.Events.CONTENT_URI;
                    intent.setData(mUri);
                    calendarActionFiller.setTargetIntent(intent);
                    calendarActionFiller.resolvePackageName(context);
                    fillers.add(calendarActionFiller);

                    // Like the calendar filler, but isEmailPackage lets emailPackage match even
                    // when resolution and packageapp_email both fail; returns 1 or 0.
                    TypeActionFiller emailActionFiller = new TypeActionFiller() {
                        @Override
                        int findBestMatch(List<PopMenuItem> list, String pname, String cname) {
                            int count = 0;

                            targetIntent.setPackage(pname);
                            boolean resolved = resolvesToTarget(targetIntent, pname, cname);
                            resolved = resolved || isEmailPackage(pname) || matchSpecialFilter(context, cname, context.getResources()
                                   .getStringArray(R.array.packageapp_email), ActionCategory.Email);

                            if (resolved) {
                                list.add(new PopMenuItem(
                                        context.getResources().getDrawable(R.drawable.action_new_sms),
                                        ExternalResources.getStringOr(
                                        context, context.getString(R.string.popmenu_new_email),
                                        "popmenu_new_email"),
                                        targetIntent, ActionCategory.Email));
                                count++;
                            }
                            return count;
                        }
                    };
                    // A mailto: SENDTO intent with no address, so it only reaches apps that handle
                    // mail composition.
                    intent = new Intent(Intent.ACTION_SENDTO);
                    mUri = Uri.parse("mailto:");
                    intent.setData(mUri);
                    emailActionFiller.setTargetIntent(intent);
                    emailActionFiller.resolvePackageName(context);
                    // Passes the resolved package name with emailPackage appended as one
                    // concatenated string.
                    emailActionFiller.setCustomPackageName(emailActionFiller.getPackageName() + emailPackage);
                    fillers.add(emailActionFiller);

                    // From here on, collectFromFillers can take the lock and see the complete
                    // list.
                    PopMenuRecommender2.this.lock.unlock();
                }
            }
        };
        thread.start();
    }

    /**
     * Plain string equality against emailPackage; a null argument never matches.
     */
    boolean isEmailPackage(String packageName) {
        return emailPackage.equals(packageName);
    }

    /**
     * Walks fillers in load order and stops at the first filler whose package matches and that
     * adds at least one entry; later fillers are not asked. Returns false for a null package or
     * class name, or when tryLock fails because a load is running.
     */
    private boolean collectFromFillers(List<PopMenuItem> list, String pname, String cname) {
        if (pname == null || cname == null) {
            return false;
        }
        boolean found = false;
        if (this.lock.tryLock()) {
            for (TypeActionFiller filler : this.fillers) {
                if (filler.getPackageName() == null) {
                    Logger.w(logTag, "err filler.getPackage == null  " + filler.toString());
                } else if (filler.matchesPackage(pname)) {
                    if (filler.findBestMatch(list, pname, cname) > 0) {
                        found = true;
                        break;
                    }
                }
            }
            this.lock.unlock();
        }
        return found;
    }


    /**
     * True for any component outside the launcher's own package; a null component gives false.
     */
    private boolean isThirdPartyPackage(ComponentName cn) {
        return (cn != null && !context.getPackageName().equals(cn.getPackageName()));
    }

    /**
     * Adds filler entries for the component first. Then, when ImageHelper.canResolve returns false
     * for an intent naming the component and it belongs to another package, it adds uninstall and
     * app-info entries. Returns true if either step added entries.
     */
    public boolean fillForComponent(
            List<PopMenuItem> list, ComponentName componentName) {
        boolean found = false;

        if (componentName != null) {
            String packageName = componentName.getPackageName();
            // The short class name, e.g. ".MainActivity" for a class inside the package, is what
            // the fillers compare with endsWith and contains.
            found = collectFromFillers(list, packageName, componentName.getShortClassName());

            Intent original = new Intent();
            original.setComponent(componentName);

            if (!ImageHelper.canResolve(context, original)) {
                if (isThirdPartyPackage(componentName)) {
                    // A package: URI with the package name as its scheme-specific part, the form
                    // ACTION_DELETE expects.
                    Uri uninstallUri = Uri.fromParts("package",
                            componentName.getPackageName(), null);
                    Intent intent = new Intent(Intent.ACTION_DELETE, uninstallUri);

                    list.add(new PopMenuItem(context.getResources().getDrawable(
                            R.drawable.ic_uninstall),
                            ExternalResources
                                    .getStringOr(
                                            context,
                                            context.getString(R.string.delete_target_uninstall_label),
                                            "delete_target_uninstall_label"), intent,
                                            ActionCategory.ThirdApp));

                    // App info is a click action rather than an intent; it takes ActivityResolver
                    // from the clicked view's context at click time.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityResolver resolver = ActivityResolver.getInstance(v.getContext());
                            IconRequest request = IconRequest.current();
                            resolver.showAppDetails(componentName, request);
                        }
                    };
                    list.add(new PopMenuItem(context.getResources().getDrawable(
                            R.drawable.ic_app_info),
                            ExternalResources.getStringOr(
                                    context,
                                    context.getString(R.string.info_target_label),
                                    "info_target_label"),
                                    clickListener, ActionCategory.ThirdApp));
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Reads CONTACT_ID from the current row of a phone-lookup cursor, loads that contact's photo
     * stream and decodes it. It returns null when nothing decodes, and callers then fall back to
     * the default contact icon. The cursor must be positioned on a row that has a contact_id
     * column.
     */
    public static Drawable loadContactPhoto(Context context, Cursor cursor) {
        Drawable drawable = null;
        Long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
        Uri uri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId);
        Bitmap contactPhotoBm =
                BitmapFactory.decodeStream(
                        ContactsContract.Contacts
                                .openContactPhotoInputStream(
                                        context.getContentResolver(),
                                        uri));
        if (contactPhotoBm != null) {
            // The target size is the call_log_list_contact_photo_size dimension truncated to whole
            // pixels, passed with two drawable resources.
            contactPhotoBm = ImageHelper.createContactPhoto(
                    context,
                    contactPhotoBm,
                    (int)context.getResources().getDimension(R.dimen.call_log_list_contact_photo_size),
                    R.drawable.bg_contact_photo_round,
                    R.drawable.bg_smart_contact_photo_flag);
            drawable = new BitmapDrawable(contactPhotoBm);
        }

        return drawable;
    }

    /**
     * Treats two numbers as the same when their last seven or more characters match. Both strings
     * are reversed and compared from index 0 up to the first mismatch. Example: "+441234567890"
     * against stored "01234567890" reverses to "098765432144+" and "09876543210"; the first seven
     * characters agree, so it returns true. Returns false for an empty list or empty number.
     */
    private boolean matchesNumberTail(ArrayList<String> arNum, String strNumber) {
        if (arNum != null && arNum.size() != 0 && !StringUtils.isEmpty(strNumber)) {
            for (int i = 0; i < arNum.size(); i++) {
                StringBuffer sb1 = new StringBuffer(arNum.get(i));
                StringBuffer sb2 = new StringBuffer(strNumber);
                String str1 = sb1.reverse().toString();
                String str2 = sb2.reverse().toString();
                int sameLength = Math.min(str1.length(), str2.length());
                int matchedCount = 0;

                // Only the shorter length is scanned, so numbers under seven characters can never
                // match here, only through the callers' exact contains check.
                for (int m = 0; m < sameLength; m++) {
                    if (str1.charAt(m) == str2.charAt(m)) {
                        matchedCount++;
                        if (matchedCount >= 7) {
                            Logger.i(logTag, "####match:" + strNumber);
                            return true;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides whether packageName/className is the app that handles targetIntent, whose package
     * the caller has already set. It resolves the default activity and requires
     * ImageHelper.canResolve too. It then tries a suffix match on the resolved name, and finally
     * checks the package's launcher activities, accepting aliases through targetActivity.
     */
    private boolean resolvesToTarget(Intent targetIntent, String packageName, String className) {
        PackageManager packageManager = context.getPackageManager();

        ResolveInfo info = packageManager.resolveActivity(targetIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && ImageHelper.canResolve(context, targetIntent)) {
            String name = info.activityInfo.name;
            if (name == null) {
                return false;
            }
            // A suffix test lets a short class name such as ".CameraActivity" match
            // "com.example.cam.CameraActivity".
            if (name.endsWith(className)) {
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // With exactly one launcher activity, a match needs its name to end with className or
            // its targetActivity to equal className.
            if (resolveInfos.size() == 1) {
                ActivityInfo activityInfo = resolveInfos.get(0).activityInfo;
                if (activityInfo.name.endsWith(className)
                        || (activityInfo.targetActivity != null &&
                        activityInfo.targetActivity.equals(className))) {
                    return true;
                }
            } else if (resolveInfos.size() > 1) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (resolveInfo.activityInfo.name.endsWith(className)
                            && resolveInfo.activityInfo.targetActivity != null
                            && resolveInfo.activityInfo.targetActivity.equals(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
