/*
 * Implements FeedBackSender on top of a feedback agent and the conversation object it returns.
 * Text goes in through addReply, while an image is first compressed off the main thread by
 * ImageCompressor and then added under a random key. Contact email and vendor channel are stored
 * on the agent and pushed from a background thread. Outcomes reach the caller's Handler as what 1
 * for the image result and what 2 from a conversation listener for the send result, each with a
 * Boolean.
 */
package com.android.launcher3.feedback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.launcher3.upgrade.VendorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FeedBackManager implements FeedBackSender {
    private static final String TAG = FeedBackManager.class.getSimpleName();
    private com.umeng.fb.b.a_2 conversation;
    Handler handler;
    private com.umeng.fb.a_2 feedbackAgent;
    private Context context;

    public FeedBackManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.feedbackAgent = new com.umeng.fb.a_2(context);
        this.conversation = this.feedbackAgent.b();
        // The listener posts only when the last reply's g is "sent" (true) or "not_sent" (false);
        // with no replies or any other value, nothing is posted.
        this.conversation.a(new com.umeng.fb.b.a_2.b_2() {
            @Override
            public void a() {
                List<com.umeng.fb.b.b_2> replies = FeedBackManager.this.conversation.a();
                if ((replies != null) && (replies.size() > 0) && "sent".equals(replies.get(replies.size() - 1).g)){
                    FeedBackManager.this.handler.sendMessage(FeedBackManager.this.handler.obtainMessage(2, true));
                }else if ((replies != null) && (replies.size() > 0) && "not_sent".equals(replies.get(replies.size() - 1).g)){
                    FeedBackManager.this.handler.sendMessage(FeedBackManager.this.handler.obtainMessage(2, false));
                }
            }
        });
    }

    @Override
    public void addReply(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.conversation.a(content);
        }
    }

    @Override
    public boolean attachImage(Uri imageUri) {
        boolean ret = false;
        // A true return means compression has started, not finished; it requires a non-null Uri
        // that ImageCompressor.a accepts.
        if ((imageUri != null)&&(ImageCompressor.a(context, imageUri))){
            // "R" plus a random UUID gives each attachment its own key; the same key names the
            // compressed file and is handed to the conversation on success.
            ImageCompressor.compressAndSend(context, imageUri,"R"  + UUID.randomUUID().toString(), new android.os.Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    boolean success = msg.getData().getBoolean("success");
                    if(success){
                        String key = msg.getData().getString("key");
                        FeedBackManager.this.conversation.a("", key, "image_reply", -1.0F);
                    }
                    // The what 1 message is posted on failure as well, so every accepted image
                    // produces exactly one image result.
                    FeedBackManager.this.handler.sendMessage(FeedBackManager.this.handler.obtainMessage(1, success));
                }
            });
            ret = true;
        }

        return ret;
    }

    @Override
    public void clearListener() {
        this.conversation.a((com.umeng.fb.b_2)null);
    }

    @Override
    public void saveContact(final String m_email) {
        com.umeng.fb.b.d userInfo = this.feedbackAgent.c();
        if (userInfo == null) {
            userInfo = new com.umeng.fb.b.d();
        }
        Map<String, String> contact = userInfo.c();
        if (contact == null) {
            contact = new HashMap<String, String>();

        }

        String m_channel = VendorManager.getInstance().getChannel(context);
        String recorded_email = contact.get("email");
        // The channel is kept in the contact map under the key "plain".
        String recorded_channel = contact.get("plain");

        if (!TextUtils.isEmpty(recorded_email) && recorded_email.equals(m_email)
                && !TextUtils.isEmpty(recorded_channel) && recorded_channel.equals(m_channel)) {
            return;
        }

        // An empty email keeps the previously stored one, while the channel is still rewritten.
        if (!TextUtils.isEmpty(m_email)) {
            contact.put("email", m_email);
        }
        contact.put("plain", m_channel);

        userInfo.a(contact);
        this.feedbackAgent.a(userInfo);
        // The agent's d() call runs on a fresh thread each time the contact data changes.
        new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FeedBackManager.this.feedbackAgent.d();
                    }
                }
        ).start();
    }

    @Override
    public void release() {
        this.conversation.a((com.umeng.fb.b.a_2.b_2)null);
        com.umeng.fb.b.c_2.a(context.getApplicationContext()).a(this.conversation.b());
    }
}
