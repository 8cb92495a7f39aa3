/*
 * Receives an HttpTask's tagged reply text or its failure code.
 */
package com.veltefen.idocr.http;

public interface HttpCallback {
    void onSuccess(String tag, String content);

    void onFail(String ret);
}
