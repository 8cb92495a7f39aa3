/*
 * Performs one POST over HttpURLConnection on a pool thread, sending the body as UTF-8 and reading
 * the whole reply into a string. Success and every failure are reported to the optional
 * HttpCallback, with the same failure code for all errors. The connection is closed afterwards in
 * every case.
 */
package com.veltefen.idocr.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpTask implements Runnable {
    public String url;
    public String body;
    public String tag;
    public HttpCallback callback;

    public HttpTask(String url, String tag, String body, HttpCallback callback){
        this.url = url;
        this.body = body;
        this.tag = tag;
        this.callback = callback;
    }

    public void doRequest(){
        String json = "";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();//创建连接
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            OutputStream outputStream = connection.getOutputStream();
            // A null body makes this throw, which is then reported as a failure.
            outputStream.write(body.getBytes("UTF-8"));//设置参数
            outputStream.flush();
            outputStream.close();
            connection.connect();//开始连接

            // getInputStream throws for HTTP statuses of 400 and above, so those replies also
            // reach onFail.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                responseStream.write(buffer, 0, len);
            }
            byte[] output = responseStream.toByteArray();
            // Decoded with the platform default charset, not the UTF-8 used for the request.
            json = new String(output);
            in.close();
            responseStream.close();
            // The callback runs on the executor thread, not the caller's.
            if (callback != null) {
                callback.onSuccess(tag, json);
            }
        } catch (ConnectException connectException) {
            if (callback != null) {
                callback.onFail("-20001");
            }
        }catch (UnknownHostException e){
            if (callback != null) {
                callback.onFail("-20001");
            }
        }
        catch (Exception e) {
            if (callback != null) {
                callback.onFail("-20001");
            }
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void run() {
        Logger.log("mythrea", Thread.currentThread().getName());
        doRequest();
    }
}
