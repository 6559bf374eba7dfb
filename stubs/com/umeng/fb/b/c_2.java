// Stand-in for the Umeng feedback SDK's Store (com.umeng.fb.b.c_2, obfuscated): keeps the
// conversations, in memory and as <files>/umeng_fb/<id>.json. a(context) is the store, a(id) writes
// that conversation out (the app calls it when it lets the conversation go), b(id) gives it back.
package com.umeng.fb.b;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private static c_2 instance;
    private final Context context;
    private final Map<String, a_2> conversations = new HashMap<>();

    private c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized c_2 a(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new c_2(context);
        }
        return instance;
    }

    private File file(String id) {
        File dir = new File(context.getFilesDir(), "umeng_fb");
        dir.mkdirs();
        return new File(dir, id + ".json");
    }

    /** The conversation of that id: in memory, else as kept on disk, else a new one. */
    public synchronized a_2 b(String id) {
        a_2 conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new a_2(context, id);
            File f = file(id);
            if (f.isFile()) {
                try {
                    JSONArray replies = new JSONObject(new String(Files.readAllBytes(f.toPath()),
                            StandardCharsets.UTF_8)).getJSONArray("replies");
                    for (int i = 0; i < replies.length(); i++) {
                        conversation.a().add(a_2.fromJson(replies.getJSONObject(i)));
                    }
                } catch (IOException | JSONException e) {
                    // an unreadable file: the conversation starts again
                }
            }
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** Writes the conversation of that id out. */
    public synchronized void a(String id) {
        a_2 conversation = conversations.get(id);
        if (conversation == null) {
            return;
        }
        try {
            JSONArray replies = new JSONArray();
            for (b_2 r : conversation.a()) {
                replies.put(a_2.toJson(r));
            }
            Files.write(file(id).toPath(), new JSONObject().put("id", id).put("replies", replies)
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // not kept: the replies stay in memory
        }
    }
}
