// Stand-in for the Umeng feedback SDK's Reply (com.umeng.fb.b.b_2, obfuscated): one message of a
// conversation. The app reads g, the status: "will_sent" when added, "sending", then "sent" or
// "not_sent" after a sync.
package com.umeng.fb.b;

public class b_2 {
    public String content;
    public String replyId;
    public String type;
    public long createdAt;
    public String g;
}
