/*
 * Queues raw-body POST requests on a shared thread pool through a lazily created singleton.
 * Callers set url, body, tag and callback with the chained setters, then call send, which copies
 * those fields into a new HttpTask. The settings stay on the instance between sends.
 */
package com.veltefen.idocr.http;

import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpManager {
    public static HttpManager instance = null;
    public String url = null;
    public String body = null;
    public String tag = null;
    public HttpCallback callback = null;

    /**
     * Three core threads, up to five, and at most 100 waiting tasks; beyond that, execute rejects
     * the task.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5
            , 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100));

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public HttpManager setBody(String body) {
        this.body = body;
        return instance;
    }

    public HttpManager setUrl(String url) {
        this.url = url;
        Logger.log("Http URL  "+url);
        return instance;
    }

    public HttpManager setCallback(HttpCallback callback) {
        this.callback = callback;
        return instance;
    }

    public void send() {
        HttpTask task = new HttpTask(url, tag, body, callback);
        executor.execute(task);
    }

    public HttpManager setTag(String tag) {
        // An empty or null tag becomes "eidtag"; if setTag is never called, tag stays null.
        this.tag = TextUtils.isEmpty(tag) ? "eidtag" : tag;
        return instance;
    }


}
