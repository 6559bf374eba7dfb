// Stand-in for the Umeng feedback SDK's Conversation (com.umeng.fb.b.a_2, obfuscated): the user's
// replies, kept by the store (c_2). a(String) and a(content, key, type, duration) add a reply,
// a(b_2 listener) sets the change listener, a(com.umeng.fb.b_2) syncs: every reply not yet sent goes
// to the server in one POST (text; an image reply's picture from com.umeng.fb.e.d in base64; the
// saved contact), then the replies are marked "sent" or "not_sent" and the listener hears of it on
// the main thread.
package com.umeng.fb.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class a_2 {

    /** The conversation's change listener. */
    public interface b_2 {
        void a();
    }

    private final Context context;
    private final String id;
    private final List<com.umeng.fb.b.b_2> replies = new ArrayList<>();
    private b_2 listener;

    a_2(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    public String b() {
        return id;
    }

    public List<com.umeng.fb.b.b_2> a() {
        return replies;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void a(String content) {
        a(content, "R" + UUID.randomUUID(), "text_reply", -1.0F);
    }

    public void a(String content, String replyId, String type, float audioDuration) {
        com.umeng.fb.b.b_2 reply = new com.umeng.fb.b.b_2();
        reply.content = content;
        reply.replyId = replyId;
        reply.type = type;
        reply.createdAt = System.currentTimeMillis();
        reply.g = "will_sent";
        replies.add(reply);
        changed();
    }

    public void a(com.umeng.fb.b_2 syncListener) {
        final List<com.umeng.fb.b.b_2> pending = new ArrayList<>();
        JSONArray array = new JSONArray();
        try {
            for (com.umeng.fb.b.b_2 r : replies) {
                if ("sent".equals(r.g) || "sending".equals(r.g)) {
                    continue;
                }
                JSONObject o = toJson(r);
                if ("image_reply".equals(r.type)) {
                    File image = new File(com.umeng.fb.e.d.a(context, r.replyId));
                    o.put("image", image.isFile() ? Base64.encodeToString(Files.readAllBytes(image.toPath()), Base64.NO_WRAP) : "");
                }
                array.put(o);
                r.g = "sending";
                pending.add(r);
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
        if (pending.isEmpty()) {
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            com.umeng.fb.b.d info = new com.umeng.fb.a_2(context).c();
            body.put("conversation", id);
            body.put("contact", new JSONObject(info == null || info.c() == null ? new HashMap<String, String>() : info.c()));
            body.put("replies", array);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean sent = com.umeng.fb.a_2.a(body);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (com.umeng.fb.b.b_2 r : pending) {
                            r.g = sent ? "sent" : "not_sent";
                        }
                        c_2.a(context).a(id);
                        changed();
                    }
                });
            }
        }).start();
    }

    private void changed() {
        if (listener != null) {
            listener.a();
        }
    }

    static JSONObject toJson(com.umeng.fb.b.b_2 r) throws JSONException {
        return new JSONObject().put("reply_id", r.replyId).put("content", r.content).put("type", r.type)
                .put("created_at", r.createdAt).put("status", r.g);
    }

    static com.umeng.fb.b.b_2 fromJson(JSONObject o) {
        com.umeng.fb.b.b_2 r = new com.umeng.fb.b.b_2();
        r.replyId = o.optString("reply_id");
        r.content = o.optString("content");
        r.type = o.optString("type");
        r.createdAt = o.optLong("created_at");
        r.g = o.optString("status");
        // A send cut off by the end of the process did not get through.
        if ("sending".equals(r.g)) {
            r.g = "not_sent";
        }
        return r;
    }
}
