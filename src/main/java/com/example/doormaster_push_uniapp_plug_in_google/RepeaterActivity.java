/*
 * Relay activity that turns its launch extras into a JSON push message and then hands off to the
 * PandoraEntry screen. onCreate copies every extra into JSON and passes it to DMPushManager as a
 * type-2 message. onResume then starts PandoraEntry and finishes, so the message is delivered
 * before the main screen opens.
 */
package com.example.doormaster_push_uniapp_plug_in_google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RepeaterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("activity","启动了中继器acitvity_google");
        Bundle bundle = getIntent().getExtras();
        JSONObject jsonObject = new JSONObject();
        // As in FcmMessageRecevierUniApp, a value that put rejects drops only that key.
        for (String key : bundle.keySet()) {
            try {
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {

            }
        }

        TopPushMessage topPushMessage = new TopPushMessage();
        topPushMessage.setContent(jsonObject.toString());
        // Type 2 sets these apart from the type-1 messages sent by the FCM service.
        topPushMessage.setMessageType(2);
        DMPushManager.receiveMessage(topPushMessage);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Class targetClzz = null;
        try {
            targetClzz = Class.forName("io.dcloud.PandoraEntry");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The relay finishes once PandoraEntry is started, so back from the main screen leaves.
        Intent intent = new Intent(getApplicationContext(), targetClzz);
        Log.d("onResume","readytostartMainActivity");
        // No NEW_TASK flag is needed here, because startActivity is called on this Activity.
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
