package com.tencent.rtc;

/**
 * Hands the call screen's commands and SDK errors back to the plug-in.
 */
public interface CommandCallback {
    void onSendCommand(int commandId);

    void onResult(long requestId, String errorMsg);
}
