/*
 * Exposes push functions to uni-app JavaScript: starting the push SDK, registering an account, and
 * adding a listener that turns each push event into a JSON object sent to a JS callback. Every
 * method acts only when the module instance exists and its context is an Activity; otherwise the
 * call does nothing, and exceptions are printed rather than returned to JS. The listener reads the
 * callback from a field when each event fires, so a later addPushListener call also redirects
 * listeners registered earlier.
 */
package com.example.doormaster_push_uniapp_plug_in_google;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushListener;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;

import io.dcloud.feature.uniapp.common.UniModule;

public class Doormaster_Push_Uniapp_Plug_in extends UniModule {
    String TAG = "doormaster-google-push-uniapp-plug-in";
    /**
     * Null until addPushListener runs. Every listener created by this instance reads it when an
     * event fires, not when it was added.
     */
    JSCallback JsCallback;

    @JSMethod(uiThread = true)
    public void initPushSDK(){
        // Without an Activity context, the call ends silently with no error reaching JS.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            try {
                Log.d(TAG, "执行初始化推送   context：   " + mUniSDKInstance.getContext());
                DMPushManager.initPush(mWXSDKInstance.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void registerPushSDK(String account){
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            try {
                Log.d(TAG, "注册推送   context：   " + mUniSDKInstance.getContext() + "   account:  " + account);
                DMPushManager.registerPush(account);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void addPushListener(JSCallback callback) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            try {
                Log.d(TAG, "执行添加推送通知回调   context：   " + mUniSDKInstance.getContext());
                // The field is set before the listener is registered, so an event that fires at
                // once already has a target.
                this.JsCallback = callback;
                DMPushManager.addPushListener (new TopPushListener() {
                    @Override
                    public void onReceivePassThroughMessage(TopPushMessage message) {
                        Log.e(TAG, "onReceivePassThroughMessage : " + (message != null ? message.getContent() : "null"));
                        JSONObject json = new JSONObject();
                        // Title and url fall back to an empty string when missing, but content is
                        // passed as it is.
                        json.put("title",message.getTitle() != null ? message.getTitle() : "");
                        json.put("content",message.getContent());
                        // The url comes from the message description, not from the content.
                        json.put("url", message.getDescription() != null ? message.getDescription() : "");
                        Log.e(TAG, "JSON"+json.toString());
                        // invokeAndKeepAlive lets this single JS callback fire for every later
                        // event.
                        JsCallback.invokeAndKeepAlive(json);

                    }

                    @Override
                    public void onNotificationMessageClicked(TopPushMessage message) {
                        Log.e(TAG, "onNotificationMessageClicked :" + (message != null ? message.getContent() : "null"));
                        // Content that is not a JSON object, such as plain text or nothing, has no url.
                        JSONObject json=JSONObject.isValidObject(message.getContent()) ? JSONObject.parseObject(message.getContent()) : new JSONObject();
                        JSONObject json2=new JSONObject();
                        json2.put("content",message.getContent());
                        // The url key is added only when the parsed content has one. Content
                        // {"url":"x","a":1} gives {"content":…,"url":"x"}, while plain text gives
                        // only content.
                        if (json.get("url")!= null){
                            json2.put("url", json.get("url") != null ? json.get("url") : "");
                        }
                        Log.e(TAG, "this:"+this+"JSON"+json2.toString());
                        JsCallback.invokeAndKeepAlive(json2);
                    }

                    @Override
                    public void onNotificationMessageArrived(TopPushMessage message) {
                        Log.e(TAG, "onNotificationMessageArrived :" + (message != null ? message.getContent() : "null"));
                        JSONObject json2 = new JSONObject();
                        json2.put("title",message.getTitle() != null ? message.getTitle() : "");
                        json2.put("content",message.getContent());
                        Log.e(TAG, "JSON"+json2.toString());
                        // The url is added after the log line, so the logged JSON lacks it.
                        json2.put("url", message.getDescription() != null ? message.getDescription() : "");
                        JsCallback.invokeAndKeepAlive(json2);
                    }

                    @Override
                    public void onReceiveCID(String brands,String token) {
                        Log.e(TAG,"onReceiveCID brands:"+brands+"  token:"+token);
                        JSONObject json2 = new JSONObject();
                        json2.put("brands",brands);
                        json2.put("token",token);
                        JsCallback.invokeAndKeepAlive(json2);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
