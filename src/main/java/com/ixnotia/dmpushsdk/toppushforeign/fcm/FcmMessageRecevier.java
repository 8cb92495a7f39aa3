/*
 * Firebase messaging service that logs the extras of each incoming intent and forwards newly
 * issued registration tokens to TopPushClient under the "fcm" key. The other callbacks defer
 * entirely to FirebaseMessagingService.
 */
package com.ixnotia.dmpushsdk.toppushforeign.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;

public class FcmMessageRecevier extends FirebaseMessagingService {

    @Override
    protected Intent getStartCommandIntent(Intent intent) {
        return super.getStartCommandIntent(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Extras can be null, so the check avoids calling toString on null; the Bundle text is
        // used only for logging.
        String pushMessage = intent.getExtras() != null ? intent.getExtras().toString() : null;
        if(pushMessage != null) {
            Log.d("push_typeB_FCM", pushMessage);
        }
        // Calling super keeps Firebase's normal dispatch, which leads on to callbacks such as
        // onMessageReceived.
        super.handleIntent(intent);
    }

    @Override
    public boolean handleIntentOnMainThread(Intent intent) {
        return super.handleIntentOnMainThread(intent);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        super.onMessageReceived(message);
    }

    @Override
    public void onMessageSent(String messageId) {
        super.onMessageSent(messageId);
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this when it issues or rotates a token, which differs from the one-time
        // fetch in registerPush. The token is reported here through TopPushClient, with "fcm" as
        // the channel key.
        TopPushClient.onReceiveCID("fcm", token);
        Log.d("fcm","RegistrationId: " + token);
    }

    @Override
    public void onSendError(String messageId, Exception exception) {
        super.onSendError(messageId, exception);
    }

}
