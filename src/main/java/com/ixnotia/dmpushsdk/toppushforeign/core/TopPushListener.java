/*
 * Declares one callback for each kind of event that TopPushClient dispatches: three for messages,
 * chosen by message type, and one for a token together with its brand.
 */
package com.ixnotia.dmpushsdk.toppushforeign.core;

/**
 * Receives every push event that TopPushClient publishes.
 */
public interface TopPushListener {

    public void onReceivePassThroughMessage(TopPushMessage message);

    public void onNotificationMessageClicked(TopPushMessage message);

    public void onNotificationMessageArrived(TopPushMessage message);

    public void onReceiveCID(String brands, String token);
}
