/*
 * Decides when to launch MyFirebaseActivity from remote config flags and a time window. It keeps a
 * show count and the next allowed show time in the private "firebase" preferences. checkPromotion
 * shows the promotion at most once per repeat interval while inside the window, and resets both
 * stored values once outside it. handleNotificationIntent opens the same activity when an intent's
 * extras carry the FCM message keys and the "push.promotion" action.
 */
package com.android.launcher3.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.launcher3.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Date;

/**
 * Manages everything about launcher promotion.
 */
public class PromotionManager {

    /**
     * Needed to start activities, and passed to MyFirebaseActivity intents, which add
     * FLAG_ACTIVITY_NEW_TASK so a non-activity context also works.
     */
    private final Context context;
    private final SharedPreferences prefs;
    private final FirebaseRemoteConfig remoteConfig;

    public PromotionManager( Context context ) {
        this.context = context;
        prefs = this.context.getSharedPreferences( "firebase", Context.MODE_PRIVATE );

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // The XML defaults make every getter below return a value even before any fetch has
        // succeeded.
        remoteConfig.setDefaults( R.xml.remote_configs );
    }

    /**
     * Checks whether to show the promotion, and how many times.
     */
    public void checkPromotion() {
        // Fetch with a cache expiration of one second.
        remoteConfig.fetch( 1 ).addOnSuccessListener( new OnSuccessListener<Void>() {
            @Override
            public void onSuccess( Void result ) {
                Log.d( "MyFirebase", "fetch Succeeded" );
                // After config data is successfully fetched, it must be activated before newly fetched
                // values are returned.
                remoteConfig.activateFetched();
            }
        });

        // The fetch above completes asynchronously, so these logs and the values read below come
        // from the last activated config or the defaults, not from this fetch.
        Log.d( "MyFirebase", "fetch status " + remoteConfig.getInfo().getLastFetchStatus() );
        Log.d( "MyFirebase", "fetch time " + remoteConfig.getInfo().getFetchTimeMillis() );

        boolean isPromotionOn = remoteConfig.getBoolean( "is_promotion_on" );
        Log.d( "MyFirebase", "isPromotionOn " + isPromotionOn );
        // When the flag is off, the stored count and next show time are left untouched.
        if (isPromotionOn) {
            // Both times are epoch milliseconds, since they go straight into new Date(long).
            // repeatsInterval is milliseconds added to the current time.
            long promotionStartTime = remoteConfig.getLong( "promotion_start_time" );
            long promotionEndTime = remoteConfig.getLong( "promotion_end_time" );
            long repeatsInterval = remoteConfig.getLong( "repeats_interval" );
            Log.d("MyFirebase", "promotionStartTime " + promotionStartTime);
            Log.d("MyFirebase", "promotionEndTime " + promotionEndTime);
            Log.d("MyFirebase", "repeatsInterval " + repeatsInterval);
            
            Date today = new Date();
            // Both bounds are exclusive: a check exactly at the start or end time counts as
            // outside and resets the state.
            if (today.after( new Date( promotionStartTime)) && today.before( new Date( promotionEndTime))) {
                int showCount = prefs.getInt( "show_count", 0 );
                // A zero count means the first check in this window or after a reset. Setting the
                // next time to the window start makes this very check show the promotion.
                if (showCount == 0) {
                    prefs.edit().putLong( "next_show_time", promotionStartTime ).apply();
                }

                // The fallback is a far-future date, so a missing key blocks showing until the
                // count is zero again.
                long nextShowTime = prefs.getLong( "next_show_time", defaultNextShowTime.getTime() );
                if ( today.after( new Date( nextShowTime ))) {
                    // show the dialog
                    Intent intent = new Intent( context, MyFirebaseActivity.class );
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    context.startActivity( intent );

                    // The pre-increment stores and logs the new count. The count only matters for
                    // the zero test above.
                    prefs.edit().putInt( "show_count", ++showCount ).apply();

                    // For example, shown at 1,000,000 ms with an interval of 86,400,000, the next
                    // show is allowed after 87,400,000.
                    long newNextShowTime = today.getTime() + repeatsInterval;
                    prefs.edit().putLong( "next_show_time", newNextShowTime ).apply();
                }
                Log.d( "MyFirebase", "nextShowTime " + nextShowTime );
                Log.d( "MyFirebase", "showCount " + showCount );
            } else {
                // Outside the window the state is cleared, so a later window starts with an
                // immediate show.
                prefs.edit().putInt( "show_count", 0 ).apply();
                prefs.edit().putLong( "next_show_time", defaultNextShowTime.getTime() ).apply();
            }
        }
    }

    /**
     * Handles the notification intent.
     */
    public void handleNotificationIntent( Intent intent ) {
        // Extras are scanned once. The promotion opens only if both FCM keys are present and
        // action is "push.promotion".
        boolean google_message_id_exists = false;
        boolean google_sent_time_exists = false;
        Log.d( "MyFirebase", "handleNotificationMessage" );
        String action = "";
        String promotionUrl = "";

        if (intent.getExtras() != null) {
            for ( String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get( key );
                Log.d( "MyFirebase", "Key: " + key + " Value: " + value );

                if ( key.equals( "google.message_id" ) ) {
                    google_message_id_exists = true;
                } else if ( key.equals( "google.sent_time" ) ) {
                    google_sent_time_exists = true;
                } else if ( key.equals("action") ) {
                    // Both casts throw ClassCastException if the extra is not a String. Nothing
                    // here catches it.
                    action = (String) value;
                } else if ( key.equals("data") ) {
                    promotionUrl = (String) value;
                }
            }
        }

        // Check if message contains a notification payload.
        if( google_message_id_exists ) {
            if (google_sent_time_exists) {
                if (action != null && action.equals("push.promotion")) {
                    // show the promotion
                    Intent promotionIntent = new Intent(context, MyFirebaseActivity.class);
                    // The "data" extra becomes the page URL. If it is empty, MyFirebaseActivity
                    // falls back to remote config.
                    promotionIntent.putExtra("promotion_url", promotionUrl);
                    promotionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    context.startActivity(promotionIntent);
                }
            }
        }
    }

    /**
     * Default next show time: January 1st, 2100.
     */
    private static final Date defaultNextShowTime = new Date(200, 0, 1 );
}
