/*
 * Stand-in for the TRTC SDK's event listener (the SDK is native code for devices): every callback
 * does nothing unless a subclass overrides it.
 */
package com.tencent.trtc;

import android.os.Bundle;

public class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
    }
}
