/*
 * Checks AesDecryptor against the JDK's AES, and HttpManager and HttpUtil against LocalServer.
 * HTTP answers arrive on other threads, so they are collected in thread-safe lists or queues and
 * waited for with timeouts. jsonCallback puts each JSON answer as text, or the exception from
 * onError, into answers, so one poll shows which path ran.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltefen.idocr.http.HttpCallback;
import com.veltefen.idocr.http.HttpManager;
import com.veltefen.idocr.http.HttpTask;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private final JsonCallback jsonCallback = new JsonCallback() {
        @Override
        public void onResponse(Call call, JSONObject json) {
            answers.add(json.toString());
        }

        @Override
        public void onError(Call call, Exception e) {
            answers.add(e);
        }
    };

    @Test
    public void decryptsHexCipherMadeWithJdkAes() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal("open the door, please".getBytes())) {
            // Uppercase hex here, so the assertion shows decrypt accepts it.
            hex.append(String.format("%02X", b));
        }
        assertEquals("open the door, please", new AesDecryptor("0123456789abcdef").decrypt(hex.toString()));
    }

    @Test
    public void httpManagerReportsAnswerOrOnlyFailure() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String tag, String content) {
                calls.add("success " + tag + " " + content);
            }

            @Override
            public void onFail(String ret) {
                calls.add("fail " + ret);
            }
        };
        try (LocalServer server = new LocalServer()) {
            server.answer = "accepted";
            HttpManager.getInstance().setUrl(server.url("/ocr")).setTag("t").setBody("{\"a\":1}").setCallback(callback).send();
            // The URL has no query, so the recorded request starts with null| followed by the
            // exact body sent.
            assertEquals("null|{\"a\":1}", server.next());
            awaitCalls(calls);
            assertEquals("[success t accepted]", calls.toString());
        }
        // The socket is closed right away, so this is a port with nothing listening on it.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        calls.clear();
        // No callback is set on this chain; the assertion below relies on the callback from the
        // first send still being held by the shared HttpManager.
        HttpManager.getInstance().setUrl("http://127.0.0.1:" + closedPort + "/").setTag("t").setBody("x").send();
        awaitCalls(calls);
        // Exactly one failure and no success are expected.
        assertEquals("[fail -20001]", calls.toString());
        // Run directly with a null callback, the failing task must finish without throwing for the
        // test to pass.
        new HttpTask("http://127.0.0.1:" + closedPort + "/", "t", "x", null).run();
    }

    private static void awaitCalls(List<String> calls) throws InterruptedException {
        // Polls at most 400 times at 25 ms, ten seconds in all, until a call is recorded and the
        // executor has no active task, so a late second callback would still be caught.
        for (int i = 0; i < 400 && (calls.isEmpty() || HttpManager.getInstance().executor.getActiveCount() > 0); i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void httpUtilPostsValuesAsUrlParametersAndHandsBackJson() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer = "{\"ret\":0}";
            HttpUtil.postDeviceInfo("SN1", 7, "app1", server.url("/dev"), jsonCallback);
            // The values are expected as URL query parameters.
            assertParams(server.next(), "devSn=SN1", "userId=7", "appId=app1");
            assertEquals("{\"ret\":0}", answers.poll(10, TimeUnit.SECONDS));

            HttpUtil.postUserApp(8, "app2", server.url("/user"), jsonCallback);
            assertParams(server.next(), "userId=8", "appId=app2");
            assertEquals("{\"ret\":0}", answers.poll(10, TimeUnit.SECONDS));

            // postJson is called with a null activity here and must still post and answer.
            HttpUtil.postJson(null, new JSONObject().put("id", 5).put("eventType", 0), server.url("/rec"), jsonCallback);
            assertParams(server.next(), "id=5", "eventType=0");
            assertEquals("{\"ret\":0}", answers.poll(10, TimeUnit.SECONDS));

            // An answer that is not JSON must come back through onError, not onResponse.
            server.answer = "not json";
            HttpUtil.postUserApp(8, "app2", server.url("/user"), jsonCallback);
            assertTrue(answers.poll(10, TimeUnit.SECONDS) instanceof Exception);
        }
    }

    private static void assertParams(String request, String... params) {
        for (String param : params) {
            // Because both sides are wrapped in &, userId=7 cannot match userId=70 or a longer
            // name ending in userId.
            assertTrue(request, ("&" + request).contains("&" + param + "&"));
        }
    }
}
