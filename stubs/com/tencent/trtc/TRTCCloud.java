/*
 * Stand-in for the TRTC SDK's main class (the SDK is native code for devices that talks to its
 * maker's media servers). It sends and plays nothing: each call only keeps what it was given, so a
 * run can read back what the call screen asked of the SDK. Remote events reach the screen only
 * through its listener, when a test or example calls it.
 */
package com.tencent.trtc;

import android.content.Context;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;

    public TRTCCloudListener listener;
    public TRTCCloudDef.TRTCParams roomParams;
    public int appScene;
    public boolean localAudioStarted;
    public boolean localPreviewStarted;
    public boolean frontCamera;
    public TXCloudVideoView localView;
    public int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    public final Map<String, TXCloudVideoView> remoteViews = new LinkedHashMap<>();
    public final List<Integer> sentCmdIds = new ArrayList<>();
    public final List<byte[]> sentCmdData = new ArrayList<>();
    public final List<String> experimentalApis = new ArrayList<>();
    public TRTCCloudDef.TRTCVideoEncParam encoderParam;
    public final TXBeautyManager beautyManager = new TXBeautyManager();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        roomParams = params;
        appScene = scene;
    }

    public void exitRoom() {
        roomParams = null;
        remoteViews.clear();
    }

    public void startLocalAudio() {
        localAudioStarted = true;
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localPreviewStarted = true;
        this.frontCamera = frontCamera;
        localView = view;
    }

    public void stopLocalPreview() {
        localPreviewStarted = false;
        localView = null;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        sentCmdIds.add(cmdID);
        sentCmdData.add(data);
        return roomParams != null;
    }

    public void callExperimentalAPI(String jsonStr) {
        experimentalApis.add(jsonStr);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encoderParam = param;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }
}
