/*
 * Stand-in for the host app's video-phone plug-in, which a calling_dmvphone push wakes up by
 * reflection; it only keeps the context it was given.
 */
package com.doormaster.vphone.inter;

import android.content.Context;

public class DMVPhoneModel {
    public static Context context;

    public static void checkInit(Context context) {
        DMVPhoneModel.context = context;
    }
}
