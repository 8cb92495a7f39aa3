/*
 * Starts RTCActivity for an outgoing call or an answered one, and keeps static state: prompt
 * texts, the command callback, the upload address and an alive flag. Both call methods go through
 * roomIntent, which stores the callback and sets alive before building the intent, then add their
 * own extras. initializationSettings replaces texts from fastjson JSON, and uploadCallrecord posts
 * through HttpUtil. The instance methods pass waiting and toast events to RTCActivity.uiCallback
 * only while alive is true.
 */
package com.tencent.rtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.net.HttpUtil;
import app.net.JsonCallback;
import app.net.LogUtil;
import app.net.PrefUtil;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Starts the call screen and holds what it shows and reports: its texts, the command callback and
 * the call-record address.
 */
public class TRTCMETHOD {
    /**
     * Default texts; initializationSettings replaces any whose name appears as a key.
     */
    public static String NO_RESPONSE_TIP = "No answer";
    public static String HANG_UP_TIP = "The other side has hung up";
    public static String NO_CAMERA_PERMISSION = "Camera permission is denied";
    public static String NO_STORAGE_PERMISSION = "Storage permission is denied";
    public static String NO_RECORD_PERMISSION = "Microphone permission is denied";
    public static String NO_PERMISSION = "Permissions are missing";
    /**
     * Null until a settings JSON contains upload_url; while null or empty, uploadCallrecord sends
     * nothing.
     */
    public static String uploadUrl;
    /**
     * Overwritten by every call start, so only the latest call's callback is kept.
     */
    public static CommandCallback mCommandCallback;
    /**
     * Set true by each call start; uiEvent drops events while it is false.
     */
    public static boolean isalive = false;
    /**
     * Created on the first getInstance call.
     */
    private static TRTCMETHOD instance;

    /**
     * 0 shows the waiting dialog with the message, 1 closes it, 2 shows the message as a toast.
     */
    public interface UiCallback {
        void onUiEvent(int type, String message);
    }

    public static TRTCMETHOD getInstance() {
        if (instance == null) {
            instance = new TRTCMETHOD();
        }
        return instance;
    }

    public static void callEnterRoom(Context context, String userSig, String appId, String roomId, String userId, String callerId,
                                     boolean needUpload, int callRecordId, String uploadAppId, CommandCallback callback) {
        Intent intent = roomIntent(context, userSig, appId, roomId, userId, needUpload, callRecordId, uploadAppId, callback);
        // Outgoing call: the other side's name goes under othername_call_id, unlike caller_id for
        // an answered call.
        intent.putExtra("is_call", true);
        intent.putExtra("othername_call_id", callerId);
        context.startActivity(intent);
    }

    public static void answerEnterRoom(Context context, String userSig, String appId, String roomId, String userId, String callerId,
                                       String callerPic, String devSn, String title, String content,
                                       boolean needUpload, int callRecordId, String uploadAppId, CommandCallback callback) {
        Intent intent = roomIntent(context, userSig, appId, roomId, userId, needUpload, callRecordId, uploadAppId, callback);
        // Answered call: the caller's id and picture, the device serial, and the notification
        // title and content.
        intent.putExtra("is_call", false);
        intent.putExtra("caller_id", callerId);
        intent.putExtra("caller_pic", callerPic);
        intent.putExtra("devsn", devSn);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    /**
     * Puts the seven extras both call kinds share. Storing the callback and setting alive here
     * means both are ready before the caller starts the activity.
     */
    private static Intent roomIntent(Context context, String userSig, String appId, String roomId, String userId,
                                     boolean needUpload, int callRecordId, String uploadAppId, CommandCallback callback) {
        mCommandCallback = callback;
        setIsalive(true);
        Intent intent = new Intent(context, RTCActivity.class);
        intent.putExtra("user_sig", userSig);
        intent.putExtra("app_id", appId);
        intent.putExtra("room_id", roomId);
        intent.putExtra("user_id", userId);
        intent.putExtra("need_upload", needUpload);
        intent.putExtra("upload_callrecordid", callRecordId);
        intent.putExtra("upload_appid", uploadAppId);
        return intent;
    }

    /**
     * Stored under display_me through PrefUtil.
     */
    public static void setisDisplayme(Context context, boolean show) {
        PrefUtil.putPref("display_me", show, context);
    }

    public static void setIsalive(boolean alive) {
        isalive = alive;
    }

    /**
     * Each text whose name is a key of the JSON takes its value; upload_url sets the call-record
     * address.
     */
    public static void initializationSettings(com.alibaba.fastjson.JSONObject json) {
        // Each line keeps the old value unless the key is present; for example {"HANG_UP_TIP":"The
        // door hung up"} changes only HANG_UP_TIP.
        NO_RESPONSE_TIP = setting(json, "NO_RESPONSE_TIP", NO_RESPONSE_TIP);
        HANG_UP_TIP = setting(json, "HANG_UP_TIP", HANG_UP_TIP);
        NO_CAMERA_PERMISSION = setting(json, "NO_CAMERA_PERMISSION", NO_CAMERA_PERMISSION);
        NO_STORAGE_PERMISSION = setting(json, "NO_STORAGE_PERMISSION", NO_STORAGE_PERMISSION);
        NO_RECORD_PERMISSION = setting(json, "NO_RECORD_PERMISSION", NO_RECORD_PERMISSION);
        NO_PERMISSION = setting(json, "NO_PERMISSION", NO_PERMISSION);
        uploadUrl = setting(json, "upload_url", uploadUrl);
    }

    /**
     * A key that is present with a JSON null value yields null, which replaces the current text.
     */
    private static String setting(com.alibaba.fastjson.JSONObject json, String key, String current) {
        return json.containsKey(key) ? json.getString(key) : current;
    }

    /**
     * Posts the record's values as URL parameters to the call-record address plus path; without
     * an address nothing is sent.
     */
    public static void uploadCallrecord(Activity activity, JSONObject record, String path) {
        // TextUtils.isEmpty is true for both null and the empty string.
        if (TextUtils.isEmpty(uploadUrl)) {
            LogUtil.debug("no upload_url, call record not sent");
            return;
        }
        HttpUtil.postJson(activity, record, uploadUrl + path, new JsonCallback() {
            @Override
            public void onResponse(Call call, JSONObject json) {
                LogUtil.debug("call record uploaded: " + json);
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.debug("call record upload failed: " + e);
            }
        });
    }

    public void showWaiting(String text) {
        uiEvent(0, text);
    }

    public void closeWaiting() {
        uiEvent(1, null);
    }

    public void showToast(String text) {
        uiEvent(2, text);
    }

    /**
     * Type codes are those of UiCallback: 0 from showWaiting, 1 from closeWaiting, 2 from
     * showToast.
     */
    private void uiEvent(int type, String message) {
        // With no live call or no registered uiCallback, the event is dropped, not queued.
        if (isalive && RTCActivity.uiCallback != null) {
            RTCActivity.uiCallback.onUiEvent(type, message);
        }
    }
}
