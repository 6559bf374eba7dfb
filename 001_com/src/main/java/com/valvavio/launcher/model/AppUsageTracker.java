package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Counts the launches of each app, kept in the preferences file "app_usage" by component. The
 * listeners are the process's, so every tracker tells them of a launch that any tracker records.
 */
public class AppUsageTracker {

    private static final String FILE = "app_usage";
    /**
     * Static, so shared by every tracker; always accessed under its own lock.
     */
    private static final ArrayList<UsageListener> listeners = new ArrayList<>();

    /** Told after a launch count changed. */
    public interface UsageListener {
        void onAppUseChanged();
    }

    /** How often one app was launched. */
    public static class UsageRecord {
        public final ComponentName component;
        public final int count;

        public UsageRecord(ComponentName component, int count) {
            this.component = component;
            this.count = count;
        }
    }

    private final Handler handler;

    public AppUsageTracker(Handler handler) {
        this.handler = handler;
    }

    public void addListener(UsageListener listener) {
        // There is no removal, and a listener added twice is told twice.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Adds one launch of the component and tells the listeners on the handler's thread. */
    public void recordLaunch(Context context, ComponentName component) {
        // The flattened component is the key that getLaunchCount reads and getRecords unflattens.
        String key = component.flattenToString();
        SharedPreferences prefs = prefs(context);
        // apply() writes to disk in the background, but later reads in this process see the new
        // count at once.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
        // Listeners run on the handler's thread, not the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<UsageListener> copy;
                synchronized (listeners) {
                    // Copied under the lock, so listeners run without holding it and may add
                    // listeners while being told.
                    copy = new ArrayList<>(listeners);
                }
                for (UsageListener listener : copy) {
                    listener.onAppUseChanged();
                }
            }
        });
    }

    /** How often the component was launched, as the launcher's trackers counted it. */
    public static int getLaunchCount(ComponentName component) {
        // Reads the same file through the launcher's context, so it sees counts that any tracker
        // recorded.
        return prefs(com.android.launcher3.LauncherConstants.getInstance().getContext())
                .getInt(component.flattenToString(), 0);
    }

    /** The launched apps, most launched first. */
    public ArrayList<UsageRecord> getRecords(Context context) {
        ArrayList<UsageRecord> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            ComponentName component = ComponentName.unflattenFromString(entry.getKey());
            // Keys that do not unflatten and values that are not ints are skipped.
            if (component != null && entry.getValue() instanceof Integer) {
                records.add(new UsageRecord(component, (Integer) entry.getValue()));
            }
        }
        Collections.sort(records, new Comparator<UsageRecord>() {
            @Override
            public int compare(UsageRecord a, UsageRecord b) {
                // b before a sorts the highest count first; equal counts keep the map's order,
                // which is unspecified.
                return Integer.compare(b.count, a.count);
            }
        });
        return records;
    }

    /** Reads the records on a worker thread and sends them to the target as what=1, obj=the list. */
    public void loadRecentApps(final Context context, final Handler target) {
        // A new thread for each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list arrives on the target handler's thread.
                Message.obtain(target, 1, getRecords(context)).sendToTarget();
            }
        }, "RecentApps").start();
    }
}
