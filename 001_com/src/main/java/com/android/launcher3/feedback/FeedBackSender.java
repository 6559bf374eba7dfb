/*
 * Operations the feedback screen calls for text, an image, contact data, clearing the listener and
 * teardown.
 */
package com.android.launcher3.feedback;

import android.net.Uri;

public interface FeedBackSender {
    public void clearListener();
    public void addReply(String content);
    public boolean attachImage(Uri imageUri);
    public void release();
    public void saveContact(String contact);
}
