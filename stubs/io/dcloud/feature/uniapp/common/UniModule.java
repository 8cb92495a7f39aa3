/*
 * Stand-in for the uni-app host's module base class (the host is not served by any registry).
 * The host creates a module and hands it the instance it runs in; both fields hold that instance.
 */
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

public class UniModule {
    public WXSDKInstance mWXSDKInstance;
    public WXSDKInstance mUniSDKInstance;

    public void setInstance(WXSDKInstance instance) {
        mWXSDKInstance = instance;
        mUniSDKInstance = instance;
    }
}
