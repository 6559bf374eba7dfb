// Stand-in for Google's Firebase servers (push and remote config), which cannot be had here. What
// they would answer comes from files: the JSON file named by the system property "firebase" holds
// the device's token ("token") and the Remote Config values ("remote_config": {key: value}); a push
// message is a JSON file {"from", "data": {..}, "notification": {"title", "body"}}, turned into the
// intent with which FCM starts the app's FirebaseMessagingService.
package stub.firebase;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

public final class FirebaseStandIn {
    private FirebaseStandIn() {}

    /** The file named by the system property "firebase"; an empty object when unset. */
    public static JSONObject values() throws Exception {
        String file = System.getProperty("firebase");
        if (file == null || file.isEmpty()) {
            return new JSONObject();
        }
        return read(new File(file));
    }

    public static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The intent FCM delivers this JSON's message with: its data as extras, its notification as gcm.n.* keys. */
    public static Intent message(JSONObject push) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("from", push.optString("from", "stand-in"));
        // FCM message ids are unique; here two messages built in one millisecond share an id, and
        // FirebaseMessagingService drops the repeat.
        bundle.putString("google.message_id", "0:" + System.currentTimeMillis());
        bundle.putLong("google.sent_time", System.currentTimeMillis());
        JSONObject data = push.optJSONObject("data");
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, data.getString(key));
            }
        }
        JSONObject notification = push.optJSONObject("notification");
        if (notification != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", notification.optString("title"));
            bundle.putString("gcm.n.body", notification.optString("body"));
        }
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(bundle);
    }
}
