/*
 * Handles FCM messages by flattening every extra of the message into a JSON object, passing it to
 * DMPushManager as a type-1 message, and then opening the PandoraEntry activity, which is looked
 * up by class name. New FCM tokens are passed to TopPushClient under the brand label "fcm". The
 * other overrides only delegate to FirebaseMessagingService, apart from handleIntent, which first
 * logs the extras.
 */
package com.example.doormaster_push_uniapp_plug_in_google;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmMessageRecevierUniApp extends FirebaseMessagingService {

    private static final String TAG = "fcm";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Bundle bundle = message.toIntent().getExtras();
        JSONObject jsonObject = new JSONObject();
        // Each extra becomes a JSON field under its own key. A value that JSONObject.put rejects
        // drops only that key.
        for (String key : bundle.keySet()) {
            try {
                Log.d("lin_key",key);
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {

            }
        }

        TopPushMessage topPushMessage = new TopPushMessage();
        topPushMessage.setContent(jsonObject.toString());
        // Type 1 marks messages from this service; RepeaterActivity sends the same content shape
        // as type 2.
        topPushMessage.setMessageType(1);
        DMPushManager.receiveMessage(topPushMessage);

        Class targetClzz = null;
        try {
            targetClzz = Class.forName("io.dcloud.PandoraEntry");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent mainIntent = new Intent(getApplicationContext(), targetClzz);
        Log.d("onResume", "ready_to_start_PandoraEntry");
        // NEW_TASK is required because a Service context, not an Activity, starts this activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        super.onMessageReceived(message);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
    }

    @Override
    public void onNewToken(String token) {

        // The raw token is handed on unchanged, tagged with the literal brand "fcm".
        TopPushClient.onReceiveCID("fcm", token);
        Log.d(TAG, "RegistrationId: " + token);
    }

    @Override
    protected Intent getStartCommandIntent(Intent intent) {
        return super.getStartCommandIntent(intent);
    }

    @Override
    public boolean handleIntentOnMainThread(Intent intent) {
        return super.handleIntentOnMainThread(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Logs the whole Bundle's string form before FCM processes the intent.
        String pushMessage = intent.getExtras().toString();
        if (pushMessage != null) {
            Log.d("push_typeB", pushMessage);
        }
        super.handleIntent(intent);
    }
}
