package app.net;

import okhttp3.Call;

import org.json.JSONObject;

public interface JsonCallback {

	/**
	 * 对返回数据的操作
	 * 
	 * @param call
	 *            请求
	 * @param json
	 *            返回数据的json对象
	 */
	void onResponse(Call call, JSONObject json);

	/**
	 * 处理异常
	 * 
	 * @param call
	 *            请求
	 * @param e
	 *            异常
	 */
	void onError(Call call, Exception e);
}
