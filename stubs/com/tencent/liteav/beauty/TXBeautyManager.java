/*
 * Stand-in for the TRTC SDK's beauty filter (the SDK is native code for devices): it keeps the
 * settings it was given.
 */
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public static final int TXBeautyStyleNature = 1;

    public int beautyStyle;
    public float beautyLevel;
    public float whitenessLevel;

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(float level) {
        whitenessLevel = level;
    }
}
