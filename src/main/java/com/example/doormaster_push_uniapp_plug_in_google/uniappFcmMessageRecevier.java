/*
 * FCM service that acts on the "push_type" entry of a message's data map. "calling_trtc" starts
 * PandoraEntry, looked up by class name, in a new task. "calling_dmvphone" calls the static
 * checkInit(Context) of DMVPhoneModel through reflection, so this code has no compile-time link to
 * that class. Any other value, or no value, leads only to the default FirebaseMessagingService
 * handling, which every path reaches at the end. Tokens are only logged here, not passed on.
 */
package com.example.doormaster_push_uniapp_plug_in_google;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;

public class uniappFcmMessageRecevier extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A message without this key gives null and skips both branches.
        String push_type = message.getData().get("push_type");
        Log.d("push_type", String.valueOf(push_type));
        if (push_type != null) {
            if (push_type.equals("calling_trtc")) {
                try {
                    Log.d("反射", "反射启动主activity开始");
                    Class targetClzz = Class.forName("io.dcloud.PandoraEntry");
                    Intent mainIntent = new Intent(getApplicationContext(), targetClzz);
                    // NEW_TASK is required because the activity is started from a Service context.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.d("start", "readytostartMainActivity");
                    startActivity(mainIntent);
                    Log.d("反射", "反射启动主activity执行");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (push_type.equals("calling_dmvphone")) {
                try {
                    Log.d("反射", "反射checkInit方法开始");
                    Class targetClzz = Class.forName("com.doormaster.vphone.inter.DMVPhoneModel");
                    // Only a public checkInit taking exactly one Context matches.
                    Method method = targetClzz.getMethod("checkInit", Context.class);
                    // The null receiver works only because checkInit is static. A missing class or
                    // method, or a failure inside it, is caught below and printed.
                    method.invoke(null, getApplicationContext());
                    Log.d("反射", "反射checkInit方法执行");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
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
        // Unlike FcmMessageRecevierUniApp, the token is not reported to any push client.
        Log.d("fcm", "RegistrationId: " + token);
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
        super.handleIntent(intent);
        // Logged only after the default handling has returned.
        Log.d("handleIntent", "执行handleIntent");
    }
}
