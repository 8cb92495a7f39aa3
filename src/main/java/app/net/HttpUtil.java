/*
 * Sends POST requests whose data travel as URL query parameters through one shared OkHttp client,
 * and hands each reply to a JsonCallback as a parsed JSONObject. Each of the three post methods
 * fills a map, turns it into a query string with buildQuery, appends it to the caller's URL,
 * attaches an empty JSON body and passes the request to enqueue2. enqueue2 runs the call
 * asynchronously and routes network, body-reading and JSON-parsing failures to onError. The class
 * also builds a TLS socket factory.
 */
package app.net;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpUtil {

	public static OkHttpClient client = null;

	static {
		// Built once when the class loads, with 10 s to connect, 10 s to write and 20 s to read,
		// and shared by every request.
		client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
	}

	/**
	 * 以URL参数方式提交设备号、用户ID和应用ID
	 * 
	 * @param devSn
	 *            传给服务器的参数内容
	 * @param urlStr
	 *            接口URL地址
	 * @param callback
	 *            回调函数
	 */
	public static void postDeviceInfo(String devSn, int userId, String appId, String urlStr, JsonCallback callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("devSn", devSn);
		map.put("userId", userId);
		map.put("appId", appId);
		// buildQuery starts with '?', so urlStr should carry no query of its own; the result also
		// ends in a trailing '&'.
		String urlParams = buildQuery(map);
		urlStr += urlParams;
		// The body is empty because OkHttp's post needs a non-null body, while the data already
		// sit in the URL.
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
		Log.d("getRecentcall", "OkHttpUtil请求的参数:" + map.toString() + "\n" + " url:" + urlStr);
		Request request = new Request.Builder().url(urlStr).post(requestBody).build();
		enqueue2(request, callback);
	}

	/**
	 * 以URL参数方式提交用户ID和应用ID
	 * 
	 * @param urlStr
	 *            接口URL地址
	 * @param callback
	 *            回调函数
	 */
	public static void postUserApp(int userId, String appId, String urlStr, JsonCallback callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("appId", appId);
		String urlParams = buildQuery(map);
		urlStr += urlParams;
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
		Log.d("getRecentcall", "OkHttpUtil请求的参数:" + map.toString() + "\n" + " url:" + urlStr);
		Request request = new Request.Builder().url(urlStr).post(requestBody).build();
		enqueue2(request, callback);
	}

	/**
	 * 异步方式，将JSON对象的键值作为URL参数提交，以CallBack方式，回传访问内容
	 *
	 * @param urlStr
	 *            服务器接口地址
	 * @param params
	 *            JSON对象
	 * @param callBack
	 *            访问服务器返回回调
	 */
	public static void postJson(Activity activity, JSONObject params, String urlStr, JsonCallback callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> it = params.keys();
		String key = "";
		while (it.hasNext()) {
			key = it.next();
			// optString turns every value, nested objects and numbers included, into its string
			// form, so the query carries only text.
			map.put(key, params.optString(key));
		}
		String urlParams = buildQuery(map);
		urlStr += urlParams;
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
		Log.d("getRecentcall", "OkHttpUtil请求的参数:" + map.toString() + "\n" + " url:" + urlStr);
		Request request = new Request.Builder().url(urlStr).post(requestBody).build();
		enqueue2(request, callBack);
	}

	/**
	 * Example: {userId=5, ids=[1,2]} gives "?userId=5&ids=1%2C2&", with pairs in the HashMap's
	 * iteration order, which is not fixed.
	 */
	public static String buildQuery(HashMap<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		for(Map.Entry entry:params.entrySet()){
			if(entry.getValue()  instanceof List){
				StringBuilder builder=new StringBuilder();
				String val="";
				// An empty list yields an empty value, as in "ids=&".
				if (((List) entry.getValue()).size()>0){
					for(int i=0;i<((List) entry.getValue()).size();i++){
						builder.append(((List) entry.getValue()).get(i).toString());
						if(i<((List) entry.getValue()).size()-1){
							builder.append(",");
						}
					}
					val=builder.toString();
				}
				sb.append(entry.getKey()).append("=").append(Uri.encode(val)).append("&");
			}else{
				// A null value is written as the text "null" by String.valueOf.
				sb.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
			}
		}

		return sb.toString();
	}

	public static void enqueue2(Request request, final JsonCallback callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Connection failures, timeouts and cancellations arrive here as IOException.
				callback.onError(call, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				//服务器响应结果字符串
				try {
					// The body is read on OkHttp's callback thread, so both callbacks run off the
					// main thread; a non-JSON body or a read error goes to onError.
					JSONObject json = new JSONObject(response.body().string());//处理收到的结果
					callback.onResponse(call, json);//回调数据
				} catch (Exception e) {
					//回调数据异常处理
					callback.onError(call, e);
					e.printStackTrace();
				}
			}
		});
	}

	public static SSLSocketFactory createSslSocketFactory() {
		// Returns null if the TLS context cannot be created or initialised, so callers must check
		// before use.
		SSLSocketFactory ssfFactory = null;

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// null trust managers select the platform's default certificate checks
			sc.init(null, null, new SecureRandom());

			ssfFactory = sc.getSocketFactory();
		} catch (Exception ignore) {
			// ignore
		}

		return ssfFactory;
	}

	public static class AcceptAllTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
			// ignore
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
			// ignore
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	public static class AcceptAllHostnameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}
}
