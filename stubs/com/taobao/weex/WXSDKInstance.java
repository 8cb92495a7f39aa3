/*
 * Stand-in for the uni-app host's page instance (the host is not served by any registry): it only
 * carries the Android context the page runs in.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
