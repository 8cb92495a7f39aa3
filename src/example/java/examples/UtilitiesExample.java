/*
 * Posts to a LocalServer twice, once through the HttpManager builder chain and once through
 * HttpUtil.postDeviceInfo, and prints whichever callback each one reaches. The server closes only
 * after both answers or a timeout. Next, the JDK cipher encrypts a text with a known key and the
 * hex of the result is given to AesDecryptor, so the printed plain text can be compared with the
 * input.
 */
package examples;

import app.net.AesDecryptor;
import app.net.HttpUtil;
import app.net.JsonCallback;
import app.net.LocalServer;

import com.veltefen.idocr.http.HttpCallback;
import com.veltefen.idocr.http.HttpManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Posts to a server on this machine with HttpManager and HttpUtil, and decrypts an AES cipher.
 * Run: mvn -q test -Dtest=UtilitiesExample
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesExample {
    @Test
    public void run() throws Exception {
        // One count per request; every callback, on success or failure, counts down, so the wait
        // ends either way.
        CountDownLatch answers = new CountDownLatch(2);
        // try-with-resources stops the server when the block ends, after the wait below.
        try (LocalServer server = new LocalServer()) {
            server.answer = "{\"code\":0,\"msg\":\"ok\"}";
            // setCallback is attached before send, so the answer reaches it on the request's own
            // thread.
            HttpManager.getInstance().setUrl(server.url("/ocr")).setTag("ocr").setBody("{\"image\":\"...\"}").setCallback(new HttpCallback() {
                @Override
                public void onSuccess(String tag, String content) {
                    System.out.println("HttpManager onSuccess(" + tag + ", " + content + ")");
                    answers.countDown();
                }

                @Override
                public void onFail(String ret) {
                    System.out.println("HttpManager onFail(" + ret + ")");
                    answers.countDown();
                }
            }).send();
            HttpUtil.postDeviceInfo("SN0001", 42, "app1", server.url("/device"), new JsonCallback() {
                @Override
                public void onResponse(Call call, JSONObject json) {
                    System.out.println("postDeviceInfo " + call.request().url() + " answered " + json);
                    answers.countDown();
                }

                @Override
                public void onError(Call call, Exception e) {
                    System.out.println("postDeviceInfo failed: " + e);
                    answers.countDown();
                }
            });
            // Returns once both callbacks have run or after ten seconds, whichever comes first.
            answers.await(10, TimeUnit.SECONDS);
        }

        // Sixteen bytes of key select AES-128; the same key string goes to AesDecryptor below.
        String key = "0123456789abcdef";
        // ECB with PKCS5 padding pads the 13-byte text to one 16-byte block, which gives 32 hex
        // digits.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal("Door 1 opened".getBytes())) {
            // Each byte becomes two lowercase hex digits; for example byte 10 is written as 0a.
            hex.append(String.format("%02x", b));
        }
        System.out.println("AesDecryptor(" + key + ").decrypt(" + hex + ") = " + new AesDecryptor(key).decrypt(hex.toString()));
    }
}
