/*
 * Bridges uni-app JavaScript to TRTCMETHOD for video calls. callEnterRoom starts an outgoing call
 * and answerEnterRoom answers one. Both read string fields from the JS object, store the JS
 * callback in a field, and pass one shared CommandCallback that forwards each custom command id to
 * that callback. The remaining methods pass display, settings, waiting, and toast requests
 * straight through. Because the callback field is shared, the most recent enter-room call decides
 * where every later command id goes.
 */
package com.example.doormaster_tmrtc_uniapp_plug_in;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.rtc.CommandCallback;
import com.tencent.rtc.TRTCMETHOD;

import io.dcloud.feature.uniapp.common.UniModule;

public class Doormaster_Trtc_Uniapp_Plug_in extends UniModule {
    String tag = "doormaster-trtc-uniapp-plug-in";

    @JSMethod(uiThread = true)
    public void callEnterRoom(JSONObject jsonObject, JSCallback JsCallback) {
            // A missing required key gives null here from fastjson's getString.
            String usersig = jsonObject.getString("usersig");
            String appid = jsonObject.getString("appid");
            String roomid = jsonObject.getString("roomid");
            String userid = jsonObject.getString("userid");
            String callerid = null;
            // callerid is optional and stays null when the key is absent.
            if(jsonObject.containsKey("callerid")){ callerid = jsonObject.getString("callerid"); }

        Log.e("roomid",roomid);Log.e("userid",userid);Log.e("usersig",usersig);Log.e("appid",appid);
            if(callerid!=null){Log.e("callerid",callerid);}
            // This replaces any callback set by an earlier call, including one from
            // answerEnterRoom.
            this.JsCallback=JsCallback;
            TRTCMETHOD.callEnterRoom(mWXSDKInstance.getContext(),usersig,appid,roomid,userid,callerid,false,0,null,commandCallback);
    }

    /**
     * Set by either enter-room method and read by commandCallback when each command arrives.
     */
    JSCallback JsCallback;
    JSCallback msgCallback;
    /**
     * One instance, created with the module, serves both entry methods. It reaches the current
     * callback through the field.
     */
    CommandCallback commandCallback = new CommandCallback() {
        @Override
        public void onSendCommand(int commandId) {//自定义消息回调
            Log.d("lintest",commandId+"");
            // Commands that arrive before any enter-room call are dropped.
            if (JsCallback != null) {
                // invokeAndKeepAlive keeps the callback usable, so every later command reaches it.
                JsCallback.invokeAndKeepAlive(commandId);
            }
        }

        @Override
        public void onResult(long requestId, String errorMsg) {

        }
    };

    @JSMethod(uiThread = true)
    public void answerEnterRoom(JSONObject jsonObject, JSCallback JsCallback) {
        String usersig = jsonObject.getString("usersig");
        String appid = jsonObject.getString("appid");
        String roomid = jsonObject.getString("roomid");
        String userid = jsonObject.getString("userid");
        String callerid = null;
        // Like callerid, callerpic and devsn are each null when their key is absent.
        if(jsonObject.containsKey("callerid")){ callerid = jsonObject.getString("callerid"); }
        String callerpic = null;
        if(jsonObject.containsKey("callerpic")){ callerpic = jsonObject.getString("callerpic"); }
        String devsn = null;
        if(jsonObject.containsKey("devsn")){ devsn = jsonObject.getString("devsn"); }
        String title = null;
        String content = null;
        // Title and content are passed only when both keys are present. If either is missing, both
        // stay null.
        if(jsonObject.containsKey("title")&&jsonObject.containsKey("content")){ title = jsonObject.getString("title"); content = jsonObject.getString("content");
            Log.d("title",title); Log.d("content",content);
        }
        Log.e("roomid",roomid);Log.e("userid",userid);Log.e("usersig",usersig);Log.e("appid",appid);
        if(callerid!=null){Log.e("callerid",callerid);}
        if(callerpic!=null){Log.e("callerpic",callerpic);}
        this.JsCallback=JsCallback;
        TRTCMETHOD.answerEnterRoom(mWXSDKInstance.getContext(),usersig,appid,roomid,userid,callerid,callerpic,devsn,title,content,false,0,null,commandCallback);
    }

    @JSMethod(uiThread = true)
    public void setIsDisplayme(boolean showme){
        // Uses the module's context, which may not be an Activity, since this module does no
        // instance check.
        TRTCMETHOD.setisDisplayme(mWXSDKInstance.getContext(),showme);
    }

    @JSMethod(uiThread = true)
    public void initializationSettings(JSONObject jsonObject){
        // The JS object is passed through unchanged.
        TRTCMETHOD.initializationSettings(jsonObject);
    }

    @JSMethod(uiThread = true)
    public void showWaiting(String hit){
       Log.e("noResponsehit",hit);
       // Unlike the static calls above, the waiting, closing and toast calls go through the
       // TRTCMETHOD instance.
       TRTCMETHOD.getInstance().showWaiting(hit);
    }

    @JSMethod(uiThread = true)
    public void closeWaiting(){ TRTCMETHOD.getInstance().closeWaiting(); }

    @JSMethod(uiThread = true)
    public void showToast(String msg){TRTCMETHOD.getInstance().showToast(msg);}
}
