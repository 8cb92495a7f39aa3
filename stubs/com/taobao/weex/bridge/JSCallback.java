/*
 * Stand-in for the uni-app host's callback into JavaScript: the host hands one to a module method,
 * and whatever the module passes reaches the JavaScript function.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
