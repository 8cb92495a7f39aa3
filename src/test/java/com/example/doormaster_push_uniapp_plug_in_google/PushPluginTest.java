/*
 * Drives the push plug-in under Robolectric and checks what reaches JavaScript and the push
 * providers. TopPushClient and the AppUtils caches are static, so each test starts by emptying
 * them, then builds a fresh host activity and plug-in. JS results are collected in js and provider
 * calls in providerCalls. FCM delivery, token refreshes and notification taps are simulated by
 * starting receiver services and RepeaterActivity with intents, and delayed work by advancing the
 * main looper.
 */
package com.example.doormaster_push_uniapp_plug_in_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.doormaster.vphone.inter.DMVPhoneModel;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixnotia.dmpushsdk.toppushforeign.DMPushManager;
import com.ixnotia.dmpushsdk.toppushforeign.core.MessageProvider;
import com.ixnotia.dmpushsdk.toppushforeign.core.PushProvider;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushClient;
import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;
import com.ixnotia.dmpushsdk.toppushforeign.fcm.FcmManager;
import com.ixnotia.dmpushsdk.toppushforeign.fcm.FcmMessageRecevier;
import com.ixnotia.dmpushsdk.toppushforeign.util.AppUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.PandoraEntry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {
    /**
     * Kept in arrival order: each keep-alive result as delivered, and the string once for each
     * one-shot invoke.
     */
    private final List<Object> js = new ArrayList<>();
    private final List<String> providerCalls = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            // Recorded as a marker, so a one-shot result can be told apart from a keep-alive
            // result.
            js.add("once");
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            js.add(data);
        }
    };
    private Application app;
    private Activity host;
    private Doormaster_Push_Uniapp_Plug_in plugin;

    @Before
    public void setUp() {
        TopPushClient.providerMap.clear();
        TopPushClient.listeners.clear();
        AppUtils.setCachedMessage(null);
        AppUtils.setCachedToken(null);
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        plugin = new Doormaster_Push_Uniapp_Plug_in();
        plugin.setInstance(new WXSDKInstance(host));
    }

    /**
     * Play services count as present once a package with this name is installed; initPushSDK
     * checks this.
     */
    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Adds, under the name rec, a provider that records register, unregister, alias and unsetTags
     * calls and ignores the rest.
     */
    private void addRecordingProvider() {
        TopPushClient.addPushManager(new PushProvider() {
            public String getName() { return "rec"; }
            public void setMessageProvider(MessageProvider messageProvider) { }
            public void registerPush(Context context) { providerCalls.add("register"); }
            public void unRegisterPush(Context context) { providerCalls.add("unregister"); }
            public void setAlias(Context context, String alias) { providerCalls.add("alias " + alias); }
            public void unsetAlias(Context context, String alias) { }
            public void setTags(Context context, String... tags) { }
            public void unsetTags(Context context, String... tags) { providerCalls.add("unsetTags " + Arrays.toString(tags)); }
        });
    }

    /**
     * Arguments alternate key and value; an odd count fails on the last key with
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * The map the callback receives for a token, with brand fcm.
     */
    private static Map<String, Object> tokenEvent(String token) {
        return map("brands", "fcm", "token", token);
    }

    /**
     * getResult needs the token task to be complete already; it does not wait.
     */
    private static String token() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    /**
     * A result's content field holds JSON text; this parses it back into a map for comparison.
     */
    private Object content(int index) {
        return JSONObject.parseObject(((JSONObject) js.get(index)).getString("content"));
    }

    /**
     * Extras that arrive as message data; push_type calling_trtc is expected to bring PandoraEntry
     * to the front.
     */
    private static Intent fcmIntent(String action) {
        return new Intent(action).putExtra("title", "Door").putExtra("push_type", "calling_trtc");
    }

    /**
     * Reads the earliest start not yet taken, so each call checks the next activity start in
     * order.
     */
    private void assertPandoraEntryStartedInNewTask() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PandoraEntry.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is needed because the start comes from outside an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void initPushSdkChoosesFcmOnlyWithPlayServices() {
        plugin.initPushSDK();
        // Without Play services, no provider is added.
        assertTrue(TopPushClient.providerMap.isEmpty());

        installPlayServices();
        plugin.initPushSDK();
        // Once Play services are present, FcmManager is added under the name fcm.
        assertTrue(TopPushClient.providerMap.get("fcm") instanceof FcmManager);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void initPushSdkSkipsFcmInChineseLocale() {
        installPlayServices();
        plugin.initPushSDK();
        assertTrue(TopPushClient.providerMap.isEmpty());
    }

    @Test
    public void registerPushSdkSendsTokenThenSetsAliasTwoSecondsLater() {
        installPlayServices();
        plugin.initPushSDK();
        addRecordingProvider();
        plugin.addPushListener(callback);
        plugin.registerPushSDK("a.b@c.d");
        // A second address before the looper runs; only one register, and the alias for the first
        // address, may reach the provider.
        plugin.registerPushSDK("other@c.d");
        // idle runs only work that is due now, so the token event and register happen but the
        // delayed alias does not.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(tokenEvent(token())), js);
        assertEquals(Arrays.asList("register"), providerCalls);

        // At 1900 ms the alias is still pending; 100 ms more reaches two seconds and it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, providerCalls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("register", "alias dmvphonea_b_c_d"), providerCalls);
    }

    @Test
    public void fcmMessageReachesCallbackAndBringsAppToFront() {
        plugin.addPushListener(callback);
        // create then startCommand runs the service with this intent, as a delivered FCM message
        // would.
        Robolectric.buildService(FcmMessageRecevierUniApp.class, fcmIntent(FirebaseMessagingService.ACTION_RECEIVE))
                .create().startCommand(0, 1);
        assertEquals(1, js.size());
        // The intent's extras arrive as the content JSON.
        assertEquals(map("title", "Door", "push_type", "calling_trtc"), content(0));
        // The outer title and url are empty strings even though a title extra was sent.
        assertEquals(map("title", "", "url", "", "content", ((JSONObject) js.get(0)).get("content")), js.get(0));
        assertPandoraEntryStartedInNewTask();
    }

    @Test
    public void newFcmTokenReachesCallback() {
        plugin.addPushListener(callback);
        Robolectric.buildService(FcmMessageRecevier.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1")).create().startCommand(0, 1);
        assertEquals(Arrays.asList(tokenEvent("tok-1")), js);
    }

    @Test
    public void notificationTapRelaysExtrasAndOpensApp() {
        plugin.addPushListener(callback);
        // A tap with url finishes the activity right after relaying it.
        assertTrue(Robolectric.buildActivity(RepeaterActivity.class, new Intent().putExtra("url", "https://x/y")).setup().get().isFinishing());
        // A tap without url; its result should have content as its only key.
        Robolectric.buildActivity(RepeaterActivity.class, new Intent().putExtra("id", "7")).setup();
        TopPushMessage plain = new TopPushMessage();
        plain.setContent("hello");
        plain.setMessageType(2);
        // Type 2 is the clicked kind, whose result has only content, unlike the pass-through
        // result's empty title and url.
        DMPushManager.receiveMessage(plain);
        // Index 2, because the two taps above produced results 0 and 1.
        assertEquals(map("content", "hello"), js.get(2));
        assertEquals(map("url", "https://x/y"), content(0));
        // The url extra also appears at the top level of the result.
        assertEquals("https://x/y", ((JSONObject) js.get(0)).get("url"));
        assertEquals(map("id", "7"), content(1));
        assertEquals(1, ((JSONObject) js.get(1)).size());
        assertEquals(PandoraEntry.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventsBeforeAListenerAreHandedToTheFirstOneOnce() {
        installPlayServices();
        plugin.initPushSDK();
        plugin.registerPushSDK("a@b.c");
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(RepeaterActivity.class, new Intent().putExtra("id", "7")).setup();
        // With no listener yet, the token and the tap reach no callback and stay cached.
        assertTrue(js.isEmpty());

        plugin.addPushListener(callback);
        // The first listener gets the cached token first, then the cached tap as result 1.
        assertEquals(tokenEvent(token()), js.get(0));
        assertEquals(map("id", "7"), content(1));
        plugin.addPushListener(callback);
        // The caches were drained by the first addPushListener, so adding again publishes nothing
        // more.
        assertEquals(2, js.size());
    }

    @Test
    public void passThroughMessageReachesCallback() {
        plugin.addPushListener(callback);
        TopPushMessage message = new TopPushMessage();
        message.setContent("hello");
        // A new message has type 0, which is delivered as pass-through.
        DMPushManager.receiveMessage(message);
        // A pass-through result has empty title and url alongside content.
        assertEquals(Arrays.asList(map("title", "", "content", "hello", "url", "")), js);
    }

    @Test
    public void dataMessagePushTypesOpenAppOrWakeVideoPhone() {
        // The uniapp receiver with push_type calling_trtc also opens the app in a new task.
        Robolectric.buildService(uniappFcmMessageRecevier.class, fcmIntent(FirebaseMessagingService.ACTION_RECEIVE))
                .create().startCommand(0, 1);
        assertPandoraEntryStartedInNewTask();

        Robolectric.buildService(uniappFcmMessageRecevier.class, new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra("push_type", "calling_dmvphone")).create().startCommand(0, 1);
        // calling_dmvphone instead hands the application context to DMVPhoneModel, checked through
        // its static context field.
        assertSame(app, DMVPhoneModel.context);
    }

    @Test
    public void unregisterAndUnsetTagReachProviders() {
        addRecordingProvider();
        DMPushManager.unRegisterPush(app);
        // An empty tag string is expected to reach no provider.
        DMPushManager.unsetTag(app, "");
        DMPushManager.unsetTag(app, "a,b c,d");
        assertEquals(Arrays.asList("unregister", "unsetTags [a]"), providerCalls);
    }
}
