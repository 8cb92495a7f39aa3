/*
 * Robolectric tests that drive the plug-in's JavaScript-facing methods and the RTCActivity call
 * screen they start, then check what reached the shared TRTC cloud object, the visible widgets,
 * toasts and callback values. setUp resets that shared cloud, grants permissions, installs a
 * playable ringtone and builds a host activity for the plug-in. Screens are built either through
 * the plug-in, by launching the intent it started from the host, or directly from an intent
 * carrying upload extras, whose event records arrive at a LocalServer. Timeouts are tested by
 * advancing the main looper clock with idleFor, and SDK events are simulated by calling the
 * screen's registered listener directly.
 */
package com.tencent.rtc;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import app.net.LocalServer;

import com.alibaba.fastjson.JSONObject;
import com.example.doormaster_tmrtc_uniapp_plug_in.Doormaster_Trtc_Uniapp_Plug_in;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.dcloud.PandoraEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    /**
     * The same four permissions are granted in setUp and denied in the permission test; the test
     * that denies one result relies on this order, so the second result answers CAMERA.
     */
    private static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE};
    /**
     * Collects every value the plug-in hands to callback in arrival order; invokeAndKeepAlive
     * values get a "kept " prefix so a test can tell the two calls apart, e.g. an open-door press
     * is expected as "kept 1".
     */
    private final List<Object> js = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            js.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            js.add("kept " + data);
        }
    };
    private Application app;
    private Activity host;
    private Doormaster_Trtc_Uniapp_Plug_in plugin;

    @Before
    public void setUp() {
        // The cloud is static and shared across tests and screens; destroying it first makes
        // roomParams start null, so assertNull(cloud().roomParams) proves a screen has not entered
        // the room yet.
        TRTCCloud.destroySharedInstance();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Points the system ringtone at a media URI and registers ShadowMediaPlayer info for it
        // (30000 ms duration, no preparation delay), so a player on that URI can prepare and the
        // ringtone.isPlaying() checks have something to play.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(30000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The host runs its full lifecycle, and its WXSDKInstance is the context the plug-in
        // starts RTCActivity from; startedScreen later reads that started intent through
        // shadowOf(host).
        host = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        plugin = new Doormaster_Trtc_Uniapp_Plug_in();
        plugin.setInstance(new WXSDKInstance(host));
    }

    /**
     * Builds the room options the plug-in reads; more is alternating key and value pairs, so
     * room("callerid", "Door 1") adds callerid=Door 1, a repeated base key replaces its value, and
     * an odd count throws on more[i + 1].
     */
    private static JSONObject room(String... more) {
        JSONObject json = new JSONObject();
        json.put("usersig", "sig");
        json.put("appid", "1400000001");
        json.put("roomid", "1234");
        json.put("userid", "alice");
        for (int i = 0; i < more.length; i += 2) {
            json.put(more[i], more[i + 1]);
        }
        return json;
    }

    /**
     * Must follow a plug-in call that starts the screen: it takes the host's next started intent,
     * which consumes it, and runs RTCActivity through create, start and resume with that intent.
     */
    private ActivityController<RTCActivity> startedScreen() {
        return Robolectric.buildActivity(RTCActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    private RTCActivity callerScreen() {
        plugin.callEnterRoom(room("callerid", "Door 1"), callback);
        return startedScreen().get();
    }

    private RTCActivity calleeScreen() {
        plugin.answerEnterRoom(room("callerid", "Door 2", "devsn", "dev1"), callback);
        return startedScreen().get();
    }

    /**
     * Bypasses the plug-in to set upload extras; upload_appid app9 and upload_callrecordid 77 are
     * what assertRecord expects back as appId=app9 and id=77, and is_call chooses the caller or
     * callee side.
     */
    private RTCActivity uploadingScreen(boolean isCall) {
        Intent intent = new Intent(app, RTCActivity.class).putExtra("user_sig", "sig").putExtra("app_id", "1400000001")
                .putExtra("room_id", "1234").putExtra("user_id", "alice").putExtra("is_call", isCall)
                .putExtra("need_upload", true).putExtra("upload_appid", "app9").putExtra("upload_callrecordid", 77);
        return Robolectric.buildActivity(RTCActivity.class, intent).setup().get();
    }

    /**
     * Points the plug-in's upload_url at this server's /record path so screens created afterwards
     * post their event records there; callers close the server with try-with-resources, and
     * server.next() yields the requests in the order they were sent.
     */
    private LocalServer recordServer() throws Exception {
        LocalServer server = new LocalServer();
        plugin.initializationSettings(JSONObject.parseObject("{\"upload_url\":\"" + server.url("/record") + "\"}"));
        return server;
    }

    /**
     * Prefixing "&" lets a parameter match as the first field, and the trailing "&" stops id=77
     * matching id=770; as a result a parameter that is the request's last field, with no "&" after
     * it, does not match.
     */
    private static void assertRecord(String request, int event) {
        for (String param : new String[]{"eventType=" + event, "id=77", "appId=app9"}) {
            assertTrue(request, ("&" + request).contains("&" + param + "&"));
        }
    }

    /**
     * Moves the main looper clock forward and runs every delayed task due by then; the timer tests
     * split a wait as 59 + 1 or 14 + 1 seconds to pin the exact deadline.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static TRTCCloud cloud() {
        return RTCActivity.trtcCloud;
    }

    private static TRTCCloudListener listener() {
        // The listener the screen registered on the cloud; tests call its SDK callbacks directly
        // to simulate remote users, commands and errors.
        return RTCActivity.trtcCloud.listener;
    }

    /**
     * Unlike performClick, the touch goes through the root view's hit testing at the view's
     * centre, so a button covered by another view would not receive it; e.g. a view at x=100 with
     * width 60 is touched at x=130.
     */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // The click on ACTION_UP is posted rather than run inline, so the looper must idle before
        // the handler's effects are visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void callEnterRoomEntersRoomShowsCallerAndOpensDoor() {
        for (String screenSize : new String[]{"w320dp-h470dp-mdpi", "w411dp-h891dp-xxhdpi"}) {
            RuntimeEnvironment.setQualifiers(screenSize);
            js.clear();
            RTCActivity screen = callerScreen();
            // The appid and roomid strings from room() must reach the room parameters as numbers.
            assertEquals(1400000001, cloud().roomParams.sdkAppId);
            assertEquals(1234, cloud().roomParams.roomId);
            assertEquals("alice", cloud().roomParams.userId);
            assertEquals("Door 1", screen.callNameText.getText().toString());
            assertEquals(View.VISIBLE, screen.callLayout.getVisibility());
            assertEquals(View.GONE, screen.answerLayout.getVisibility());
            assertTrue(cloud().localAudioStarted && cloud().localPreviewStarted);

            // Remote video arriving switches the screen to its connected layout, so the buttons
            // are measured in that state after the looper runs the update.
            listener().onUserVideoAvailable("door", true);
            shadowOf(Looper.getMainLooper()).idle();
            float dp = screen.getResources().getDisplayMetrics().density;
            for (Button button : new Button[]{screen.muteVideoButton, screen.muteAudioButton, screen.setAudioButton,
                    screen.switchCameraButton, screen.openDoorButton}) {
                String name = screenSize + " " + button.getText();
                int[] at = new int[2];
                button.getLocationInWindow(at);
                // Each button must lie horizontally inside the window and be at least 48 dp wide,
                // e.g. 144 px at density 3.
                assertTrue(name, at[0] >= 0 && at[0] + button.getWidth() <= button.getRootView().getWidth());
                assertTrue(name, button.getWidth() >= 48 * dp);
                Layout text = button.getLayout();
                // The text must fit inside the padding, and every line except the last must end
                // with a space, meaning no word is broken across lines.
                assertTrue(name, text.getHeight() <= button.getHeight() - button.getPaddingTop() - button.getPaddingBottom());
                for (int line = 0; line < text.getLineCount() - 1; line++) {
                    assertEquals(name, ' ', text.getText().charAt(text.getLineEnd(line) - 1));
                }
            }
            // Two taps must give two keep-alive callbacks, so the door button still works after
            // its first press.
            tap(screen.openDoorButton);
            tap(screen.openDoorButton);
            assertEquals(Arrays.asList("kept 1", "kept 1"), js);
        }
    }

    @Test
    public void callerRecordsEvent4AndGivesUpAfter15Seconds() throws Exception {
        // With uploads enabled, a caller records event 4 on start; with no answer it stays open at
        // 14 seconds, then at 15 it finishes, shows the no-response toast and records event 3.
        try (LocalServer server = recordServer()) {
            RTCActivity screen = uploadingScreen(true);
            assertRecord(server.next(), 4);
            idleFor(14);
            assertFalse(screen.isFinishing());
            idleFor(1);
            assertTrue(screen.isFinishing());
            assertEquals(TRTCMETHOD.NO_RESPONSE_TIP, ShadowToast.getTextOfLatestToast());
            assertRecord(server.next(), 3);
        }
    }

    @Test
    public void answerEnterRoomRingsShowsCallerAndAnswerEntersRoom() throws Exception {
        // A real 16x16 PNG on disk gives the screen a callerpic URI it can decode; the polling
        // loop allows up to 500 tries of 20 ms because the picture is loaded off the main thread
        // and posted back.
        File picture = new File(app.getCacheDir(), "caller.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        plugin.answerEnterRoom(room("callerid", "Door 2", "callerpic", Uri.fromFile(picture).toString()), callback);
        RTCActivity screen = startedScreen().get();
        assertEquals(View.VISIBLE, screen.answerLayout.getVisibility());
        assertEquals("Door 2", screen.answerNameText.getText().toString());
        assertTrue(screen.ringtone.isPlaying());
        // A ringing callee must not enter the room until answered.
        assertNull(cloud().roomParams);
        for (int i = 0; i < 500 && !(screen.calleePicView.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(screen.calleePicView.getDrawable() instanceof BitmapDrawable);

        screen.answerButton.performClick();
        assertEquals(1234, cloud().roomParams.roomId);
        assertEquals(View.GONE, screen.answerLayout.getVisibility());
        assertFalse(screen.ringtone.isPlaying());
    }

    @Test
    public void closeButtonsUploadTheirEvents() throws Exception {
        try (LocalServer server = recordServer()) {
            RTCActivity callee = uploadingScreen(false);
            // Closing the ringing callee records event 0 and finishes, while closing an outgoing
            // call records event 3 after its start event 4.
            callee.answerCloseButton.performClick();
            assertRecord(server.next(), 0);
            assertTrue(callee.isFinishing());

            RTCActivity caller = uploadingScreen(true);
            assertRecord(server.next(), 4);
            caller.callCloseButton.performClick();
            assertRecord(server.next(), 3);
        }
    }

    @Test
    public void setIsDisplaymeHidesLocalPreviewOfNextScreen() {
        // The setting is read when a screen is created, so it only affects screens started
        // afterwards.
        plugin.setIsDisplayme(false);
        assertEquals(View.INVISIBLE, callerScreen().mainVideoView.getVisibility());
        plugin.setIsDisplayme(true);
        assertEquals(View.VISIBLE, callerScreen().mainVideoView.getVisibility());
    }

    @Test
    public void initializationSettingsReplacesOnlyTheTextsItHolds() {
        // The default is captured first so the test can show a settings object without
        // NO_RESPONSE_TIP leaves that text unchanged while HANG_UP_TIP is replaced.
        String noResponse = TRTCMETHOD.NO_RESPONSE_TIP;
        plugin.initializationSettings(JSONObject.parseObject("{\"HANG_UP_TIP\":\"Bye\"}"));
        callerScreen();
        listener().onRemoteUserLeaveRoom("someone", 0);
        assertEquals("Bye", ShadowToast.getTextOfLatestToast());
        assertEquals(noResponse, TRTCMETHOD.NO_RESPONSE_TIP);
    }

    @Test
    public void waitingDialogAndToastReachOnlyAnOpenScreen() {
        // showWaiting reaches the screen through the main looper, so it idles before reading the
        // static progressDialog; after the screen is destroyed, showToast has no effect and the
        // latest toast stays "Hi".
        plugin.callEnterRoom(room(), callback);
        ActivityController<RTCActivity> controller = startedScreen();
        plugin.showWaiting("Please wait");
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = RTCActivity.progressDialog;
        assertTrue(dialog.isShowing());
        assertEquals("Please wait", shadowOf(dialog).getMessage().toString());
        plugin.closeWaiting();
        assertFalse(dialog.isShowing());
        plugin.showToast("Hi");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());

        controller.destroy();
        plugin.showToast("Too late");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Compares the resource id the button's background drawable was created from, which is how
     * each toggle's state is checked.
     */
    private static void assertBackground(int mipmap, Button button) {
        assertEquals(mipmap, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void togglesDriveTheSdkAndTheButtons() {
        RTCActivity screen = callerScreen();
        screen.muteVideoButton.performClick();
        assertFalse(cloud().localPreviewStarted);
        assertBackground(R.mipmap.rtc_camera_off, screen.muteVideoButton);
        assertEquals(View.VISIBLE, screen.muteVideoDefaultLayout.getVisibility());
        screen.muteVideoButton.performClick();
        assertTrue(cloud().localPreviewStarted);
        assertBackground(R.mipmap.rtc_camera_on, screen.muteVideoButton);
        assertEquals(View.GONE, screen.muteVideoDefaultLayout.getVisibility());

        screen.muteAudioButton.performClick();
        assertFalse(cloud().localAudioStarted);
        assertBackground(R.mipmap.rtc_mic_off, screen.muteAudioButton);
        screen.muteAudioButton.performClick();
        assertTrue(cloud().localAudioStarted);
        assertBackground(R.mipmap.rtc_mic_on, screen.muteAudioButton);

        screen.setAudioButton.performClick();
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, cloud().audioRoute);
        assertBackground(R.mipmap.rtc_speaker_false, screen.setAudioButton);
        screen.setAudioButton.performClick();
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, cloud().audioRoute);
        assertBackground(R.mipmap.rtc_speaker_true, screen.setAudioButton);

        // Muting and unmuting video must keep the camera chosen by the switch.
        boolean front = cloud().frontCamera;
        screen.switchCameraButton.performClick();
        assertEquals(!front, cloud().frontCamera);
        screen.muteVideoButton.performClick();
        screen.muteVideoButton.performClick();
        assertEquals(!front, cloud().frontCamera);
    }

    @Test
    public void calleeShowsDeviceVideoFirstAndEndsWhenAVideoGoes() {
        RTCActivity screen = calleeScreen();
        listener().onUserVideoAvailable("u1", true);
        listener().onUserVideoAvailable("dev1", true);
        listener().onUserVideoAvailable("dev1", true);
        assertSame(screen.videoView1, cloud().remoteViews.get("dev1"));
        assertSame(screen.videoView2, cloud().remoteViews.get("u1"));
        assertEquals(View.VISIBLE, screen.videoView2.getVisibility());
        assertEquals(View.GONE, screen.videoView3.getVisibility());
        assertEquals(View.GONE, screen.answerLayout.getVisibility());
        assertFalse(screen.ringtone.isPlaying());
        // Only six views exist: dev1→1, u1→2, u2→3, u3→4, u4→5, u5→6, so u6 gets none and the map
        // holds 6 entries.
        for (int i = 2; i <= 6; i++) {
            listener().onUserVideoAvailable("u" + i, true);
        }
        assertEquals(6, cloud().remoteViews.size());
        assertSame(screen.videoView6, cloud().remoteViews.get("u5"));

        // Any mapped user's video going away ends the callee's call.
        listener().onUserVideoAvailable("u1", false);
        assertFalse(cloud().remoteViews.containsKey("u1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callerGreetsRemoteUserAndEndsWhenItsVideoGoes() {
        // A remote user entering makes the caller send custom command 1 with data {1}; video
        // arriving cancels the 15-second no-answer timeout.
        RTCActivity screen = callerScreen();
        listener().onRemoteUserEnterRoom("door");
        assertEquals(Arrays.asList(1), cloud().sentCmdIds);
        assertArrayEquals(new byte[]{1}, cloud().sentCmdData.get(0));
        listener().onUserVideoAvailable("door", true);
        idleFor(15);
        assertFalse(screen.isFinishing());
        // Video going away for an unknown user only shows the hang-up toast; the same event for
        // the connected door ends the call.
        listener().onUserVideoAvailable("ghost", false);
        assertEquals(TRTCMETHOD.HANG_UP_TIP, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        listener().onUserVideoAvailable("door", false);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingDoorFromItsCustomCommandEndsTheCall() {
        RTCActivity screen = callerScreen();
        // The door's custom command marks it, so only that user leaving the room ends the call.
        listener().onRecvCustomCmdMsg("door", 1, 1, new byte[]{1});
        listener().onRemoteUserLeaveRoom("other", 0);
        assertFalse(screen.isFinishing());
        listener().onRemoteUserLeaveRoom("door", 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sdkErrorsReachCommandCallbackAndMinus3301EndsTheCall() {
        List<String> results = new ArrayList<>();
        // Every SDK error reaches CommandCallback.onResult as "code message", but of these two
        // only -3301 finishes the screen and clears the static cloud.
        TRTCMETHOD.callEnterRoom(host, "sig", "1400000001", "1234", "alice", null, false, 0, null, new CommandCallback() {
            @Override
            public void onSendCommand(int commandId) {
            }

            @Override
            public void onResult(long requestId, String errorMsg) {
                results.add(requestId + " " + errorMsg);
            }
        });
        RTCActivity screen = startedScreen().get();
        listener().onError(-1, "minor", null);
        assertFalse(screen.isFinishing());
        listener().onError(-3301, "enter failed", null);
        assertTrue(screen.isFinishing());
        assertNull(RTCActivity.trtcCloud);
        assertEquals(Arrays.asList("-1 minor", "-3301 enter failed"), results);
    }

    @Test
    public void timersEndRingingAnsweredAndConnectedCalls() {
        // A ringing callee ends after 30 seconds, while an answered callee and a caller with
        // remote video each end after 60.
        RTCActivity ringing = calleeScreen();
        idleFor(30);
        assertTrue(ringing.isFinishing());

        RTCActivity answered = calleeScreen();
        answered.answerButton.performClick();
        idleFor(59);
        assertFalse(answered.isFinishing());
        idleFor(1);
        assertTrue(answered.isFinishing());

        RTCActivity connected = callerScreen();
        listener().onUserVideoAvailable("door", true);
        idleFor(59);
        assertFalse(connected.isFinishing());
        idleFor(1);
        assertTrue(connected.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedAndTheResultEntersTheRoom() {
        // With permissions denied, the caller screen requests them with code 0x1000 instead of
        // entering the room; a result of all zeros (PERMISSION_GRANTED) enters it and shows the
        // caller's name.
        shadowOf(app).denyPermissions(PERMISSIONS);
        RTCActivity caller = callerScreen();
        assertNull(cloud().roomParams);
        ShadowActivity.PermissionsRequest request = shadowOf(caller).getLastRequestedPermission();
        assertEquals(0x1000, request.requestCode);
        caller.onRequestPermissionsResult(0x1000, request.requestedPermissions, new int[]{0, 0, 0, 0});
        assertEquals(1234, cloud().roomParams.roomId);
        assertEquals("Door 1", caller.callNameText.getText().toString());

        // Resets the shared cloud so the callee's roomParams again proves whether the room was
        // entered.
        TRTCCloud.destroySharedInstance();
        RTCActivity callee = calleeScreen();
        callee.answerButton.performClick();
        assertNull(cloud().roomParams);
        int denied = PackageManager.PERMISSION_DENIED;
        // A denied camera only shows a toast; the callee still enters the room and gets the
        // 60-second answered timeout, not the 30-second ringing one.
        callee.onRequestPermissionsResult(0x1000, PERMISSIONS, new int[]{0, denied, 0, 0});
        assertEquals(TRTCMETHOD.NO_CAMERA_PERMISSION, ShadowToast.getTextOfLatestToast());
        assertEquals(1234, cloud().roomParams.roomId);
        assertEquals(View.GONE, callee.answerLayout.getVisibility());
        idleFor(30);
        assertFalse(callee.isFinishing());
        idleFor(30);
        assertTrue(callee.isFinishing());
    }

    @Test
    public void backButtonHangsUp() throws Exception {
        // The caller's back button sends command 1 and finishes; the callee's stops ringing,
        // finishes and records event 2 with talkTime=0.
        RTCActivity caller = callerScreen();
        caller.backButton.performClick();
        assertEquals(Arrays.asList(1), cloud().sentCmdIds);
        assertTrue(caller.isFinishing());

        try (LocalServer server = recordServer()) {
            RTCActivity callee = uploadingScreen(false);
            callee.backButton.performClick();
            assertFalse(callee.ringtone.isPlaying());
            assertTrue(callee.isFinishing());
            String record = server.next();
            assertRecord(record, 2);
            assertTrue(record, ("&" + record).contains("&talkTime=0&"));
        }
    }
}
