/*
 * Runs the video-call plug-in under Robolectric in the order a host app uses it. It grants
 * permissions, builds a host activity and gives the plug-in a WXSDKInstance around it. It sets a
 * text, then asks for a call with the values in the call JSON. The intent that starts then becomes
 * the call screen, whose room parameters and caller text are printed before the open-door button
 * is clicked.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.example.doormaster_tmrtc_uniapp_plug_in.Doormaster_Trtc_Uniapp_Plug_in;
import com.taobao.weex.WXSDKInstance;
import com.tencent.rtc.RTCActivity;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.PandoraEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the uni-app host's part for the video-call plug-in: calls a door, opens the call screen from
 * the intent the plug-in started and presses open door. Run: mvn -q test -Dtest=CallExample
 */
@RunWith(RobolectricTestRunner.class)
public class CallExample {
    @Test
    public void run() {
        // Granted before anything runs, so a permission check on the call path finds camera,
        // microphone and storage allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the host through its lifecycle, so it can start activities.
        Activity host = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        Doormaster_Trtc_Uniapp_Plug_in trtc = new Doormaster_Trtc_Uniapp_Plug_in();
        trtc.setInstance(new WXSDKInstance(host));

        trtc.initializationSettings(JSONObject.parseObject("{\"HANG_UP_TIP\":\"The door hung up\"}"));
        JSONObject call = JSONObject.parseObject(
                "{\"usersig\":\"sig\",\"appid\":\"1400000001\",\"roomid\":\"1234\",\"userid\":\"alice\",\"callerid\":\"Door 1\"}");
        trtc.callEnterRoom(call, PushExample.printing("callEnterRoom"));

        // getNextStartedActivity takes the intent the host was asked to start, and building
        // RTCActivity from it hands the screen that intent's extras.
        RTCActivity screen = Robolectric.buildActivity(RTCActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Read through the static trtcCloud field of RTCActivity, not through the screen instance.
        TRTCCloudDef.TRTCParams room = RTCActivity.trtcCloud.roomParams;
        System.out.println("entered room " + room.roomId + " of app " + room.sdkAppId + " as " + room.userId);
        System.out.println("screen shows " + screen.callNameText.getText());
        // performClick runs the button's click listener as a tap would.
        screen.openDoorButton.performClick();
    }
}
