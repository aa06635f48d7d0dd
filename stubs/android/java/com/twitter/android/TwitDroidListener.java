// Stand-in for the TwitDroid library's listener: the outcome of a picture post.
package com.twitter.android;

public interface TwitDroidListener {
    void onCancel();

    void onDone();

    void onFailed();
}
