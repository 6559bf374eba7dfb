// Stand-in for the Umeng feedback SDK's SyncListener (com.umeng.fb.b_2, obfuscated): the app only
// passes none (null) to Conversation.a(b_2), the sync; the result reaches it through the
// conversation's change listener.
package com.umeng.fb;

public interface b_2 {
}
