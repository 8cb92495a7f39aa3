/*
 * Acts as the Firebase Cloud Messaging push provider. It checks whether Google Play services are
 * usable, asks Firebase for a registration token and hands that token, tagged with the "fcm" name,
 * to DMPushManager. The availability result and the message provider are held in static fields, so
 * every instance shares them.
 */
package com.ixnotia.dmpushsdk.toppushforeign.fcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.MessageProvider;
import com.ixnotia.dmpushsdk.toppushforeign.core.PushProvider;
import com.ixnotia.dmpushsdk.toppushforeign.util.AppUtils;

public class FcmManager implements PushProvider {

    /**
     * Returned by getName and also set as the alias on each token passed on, so the receiver of
     * the token can tell which provider it came from.
     */
    public static final String NAME = "fcm";
    private static final String TAG = "FcmManager";

    /**
     * Written only by checkIsSupportGooglePlay, and only when a GoogleApiAvailability instance is
     * obtained; until then it keeps the Java default of false.
     */
    public static boolean isSupportGooglePlay;
    public static MessageProvider sTopPushMessageProvider;


    /**
     * Returns false when context is null, without touching the static flag; the local variable
     * shadows the static field of the same name.
     */
    public static boolean checkIsSupportGooglePlay(Context context) {
        String step = "";
        boolean isSupportGooglePlay = false;
        if (context == null) {
            step = "checkIsSupportGooglePlay  context is null";
        } else {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            if (googleApiAvailability != null) {
                int ret = googleApiAvailability.isGooglePlayServicesAvailable(context);
                Log.e("playcheck", "isGooglePlayServicesAvailable:" + ret);
                // SERVICE_VERSION_UPDATE_REQUIRED also counts as supported, so a device with
                // outdated Play services is still treated as capable; any other result code, such
                // as SERVICE_MISSING, gives false.
                isSupportGooglePlay =
                        (ret == ConnectionResult.SUCCESS || ret == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
                FcmManager.isSupportGooglePlay = isSupportGooglePlay;
                step = "checkIsSupportGooglePlay  isSupportGooglePlay:" + isSupportGooglePlay;
            } else {
                step = "isGooglePlayServicesAvailable: null";
            }
        }
        Log.e("playcheck", step);
        return isSupportGooglePlay;
    }

    @Override
    public void registerPush(Context context) {
        // getToken is asynchronous, so registerPush returns before any token exists; the token
        // reaches DMPushManager only later, from the listener.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(

                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the exception is only logged, no token is passed on and
                        // nothing retries here.
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "fails  " + task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d(TAG, "success  " + token);

                        // The token is sent out with NAME as its alias, the same key used by
                        // getName.
                        AppUtils.PushToken pushToken = new AppUtils.PushToken();
                        pushToken.setAlias(NAME);
                        pushToken.setToken(token);
                        DMPushManager.receiveToken(pushToken);
                    }
                });
    }

    @Override
    public void unRegisterPush(Context context) {

    }

    @Override
    public void setAlias(Context context, String alias) {

    }

    @Override
    public void unsetAlias(Context context, String alias) {

    }

    @Override
    public void setTags(Context context, String... tags) {

    }

    @Override
    public void unsetTags(Context context, String... tags) {

    }

    @Override
    public String getName() {
        return NAME;
    }

    public void disable(Context context) {
        unRegisterPush(context);
    }

    @Override
    public void setMessageProvider(MessageProvider messageProvider) {
        // Replaces the static field, so the most recent provider set through any instance is the
        // one all instances see.
        sTopPushMessageProvider = messageProvider;
    }

    private String getMetaDataValue(String key, Context context){

        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
            if(value == null || value.equals("")){
                value = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value = "";
        }
        return value.replaceFirst("toppush", "");
    }
}
