/*
 * Static entry point for the push SDK. initPush stores the context, adds an FCM provider when
 * Google Play services is supported and the system locale is not zh_CN, and installs a selector
 * and intent service on TopPushClient. registerPush then registers and, two seconds later on the
 * main thread, sets an alias built from the account. Messages and tokens that arrive while no
 * listener exists go to AppUtils' one-slot cache instead of being published. initPush must run
 * first, because registerPush does nothing while the shared context is null.
 */
package com.ixnotia.dmpushsdk.toppushforeign;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import com.ixnotia.dmpushsdk.toppushforeign.core.PushIntentService;
import com.ixnotia.dmpushsdk.toppushforeign.core.PushProvider;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushListener;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;
import com.ixnotia.dmpushsdk.toppushforeign.fcm.FcmManager;
import com.ixnotia.dmpushsdk.toppushforeign.util.AppUtils;
import com.ixnotia.dmpushsdk.toppushforeign.util.Logger;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DMPushManager {
    private static final String TAG = "DMVPhoneManager";

    private static DMPushManager instance;
    public static boolean isSupportgoogle = false;
    public static boolean isConnectgoogle = false;


    /**
     * Captured by initPush and read later by the delayed alias step; null until initPush runs with
     * a non-null context.
     */
    private static Context mContext;
    /**
     * Set by registerPush; the handler overwrites it with its sanitized form.
     */
    private static String appAccount;

    private static final int MSG_SET_ALIAS = 1;
    /**
     * Bound to the main looper, so the alias step runs on the main thread whichever thread called
     * registerPush.
     */
    private static final Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_SET_ALIAS){
                String aliasStr = "";
                if(appAccount != null && !"".equals(appAccount)){
                    appAccount = appAccount.replaceAll("@","_").replaceAll("\\.","_");
                    Logger.error(TAG, "SET ALIAS: " + "account : " + appAccount);
                    aliasStr = "dmvphone" + appAccount;
                    setAlias(mContext, aliasStr);
                } else {
                    // With no account the empty string is passed, and setAlias substitutes the
                    // default alias "dmvphone".
                    setAlias(mContext,aliasStr);
                }
            }
        }
    };




    private DMPushManager(){}




    public static void addPushListener(TopPushListener listener) {
        if (listener != null) {
            TopPushClient.addPushListener(listener);
        }
    }

    /**
     * -1 stands both for a missing key and for a failed package lookup, so a key explicitly set to
     * -1 also yields false.
     */
    private static boolean getMetaDataIntValue(String key, Context context) {
        int value;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getInt(key, -1);
        } catch (PackageManager.NameNotFoundException e) {
            value = -1;
            e.printStackTrace();
        }

        Logger.info("TopPush", key + ":" + value);

        return (value != -1);
    }
    /**
     * Returns "" when the key is missing or empty or the lookup fails; the first "toppush" is
     * stripped, so "toppush123" becomes "123".
     */
    private static String getMetaDataValue(String key, Context context) {
        String value;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
            if ((value == null) || (value.equals(""))) {
                value = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            value = "";
            e.printStackTrace();
        }

        value = value.replaceFirst("toppush", "");
        Logger.info("TopPush", key + ":" + value);

        return value;
    }

    public static void initPush(Context context) {
        if(context == null){
            return;
        }
        try {
            mContext = context;
            // Uses the first locale of the system configuration, not the app's own resources.
            String local = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString();
            if(!local.startsWith("zh_CN") && FcmManager.checkIsSupportGooglePlay(context)){/*可以支持谷歌*/
                TopPushClient.addPushManager(new FcmManager());
                isSupportgoogle = true;
            }
            TopPushClient.setSelector(new TopPushClient.PushSelector(){

                @Override
                public String selectProvider(Map<String, PushProvider> providerMap, String region) {
                    return super.selectProvider(providerMap, region);
                }

                @Override
                public List<String> selectProviders(Map<String, PushProvider> providerMap, String region) {
                    return super.selectProviders(providerMap, region);
                }
            });
            TopPushClient.addPushIntentService(PushIntentService.class);
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * With no listener the message replaces any earlier cached one, since the cache holds a single
     * item.
     */
    public static void receiveMessage(TopPushMessage message) {
        if (TopPushClient.hasListener()) {
            TopPushClient.publishCacheMessage(message);
        } else {
            setCacheMessage(message);
        }
    }
    public static void receiveToken(AppUtils.PushToken pushToken) {
        if (TopPushClient.hasListener()) {
            TopPushClient.publishCacheToken(pushToken);
        } else {
            setCacheToken(pushToken);
        }
    }

    public static void registerPush(String account) {
        // A pending alias message means registration is in progress, so calls within the
        // two-second window are ignored along with their account.
        if(!mhandler.hasMessages(MSG_SET_ALIAS) && mContext != null){
            // 注册当前账户
            appAccount = account;
            TopPushClient.registerPush(mContext);
            // 2 s后设置alias
            mhandler.sendEmptyMessageDelayed(MSG_SET_ALIAS,2000);
        }

    }

    /**
     * An empty alias becomes "dmvphone"; a non-empty one that fails the tag character rule is
     * logged and dropped.
     */
    static void setAlias(Context context, String alias) {
        if (TextUtils.isEmpty(alias)) {
            alias = "dmvphone";
            Logger.error(TAG, "set alias empty");
        } else if (!AppUtils.isValidFormat(alias)) {
            Logger.error(TAG, "error alias invalid format");
            return;
        }

        TopPushClient.setAlias(context, alias);
    }

    public static void setCacheMessage(TopPushMessage message) {
        AppUtils.setCachedMessage(message);
    }
    public static void setCacheToken(AppUtils.PushToken pushToken) {
        AppUtils.setCachedToken(pushToken);
    }

    /**
     * Each comma-separated item is validated and sent on its own, so tags before the first invalid
     * one are already sent when it returns; an empty item, as in "a,,b", fails validation.
     */
    static void setTag(Context context,String tags) {
        if (TextUtils.isEmpty(tags)) {
            Logger.error(TAG,"error tag empty");
            return;
        }

        String[] sArray = tags.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String tagItem : sArray) {
            if (!AppUtils.isValidFormat(tagItem)) {
                Logger.error(TAG,"error tag invalid format");
                return;
            }
            tagSet.add(tagItem);

            TopPushClient.setTags(context, tagItem);

        }
    }


    public static void unRegisterPush(Context context) {
        TopPushClient.unRegisterPush(context);
    }






    /**
     * Same per-item validation and early return as setTag, but removes tags.
     */
    public static void unsetTag(Context context,String tags) {
        if (TextUtils.isEmpty(tags)) {
            Log.e(TAG,"error tag empty");
            return;
        }

        String[] sArray = tags.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String tagItem : sArray) {
            if (!AppUtils.isValidFormat(tagItem)) {
                Log.e(TAG,"error tag invalid format");
                return;
            }
            tagSet.add(tagItem);

            TopPushClient.unsetTags(context, tagItem);

        }
    }

}
