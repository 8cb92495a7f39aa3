/*
 * Runs the push plug-in under Robolectric as a host would: it makes Play services appear
 * installed, builds a host activity, then initialises, listens and registers. The main looper is
 * advanced so delayed work runs. Next, a receiver service and RepeaterActivity are started with
 * intents, as Android would start them. The class of each activity they start is printed.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.example.doormaster_push_uniapp_plug_in_google.Doormaster_Push_Uniapp_Plug_in;
import com.example.doormaster_push_uniapp_plug_in_google.FcmMessageRecevierUniApp;
import com.example.doormaster_push_uniapp_plug_in_google.RepeaterActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.PandoraEntry;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the uni-app host's part for the push plug-in on a device with Play services, then delivers
 * one FCM message and one notification tap as Android would. Run: mvn -q test -Dtest=PushExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    /**
     * Builds a JSCallback that prints every result with the method name in front, for both
     * one-shot and keep-alive results; CallExample uses it too.
     */
    static JSCallback printing(String method) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(method + " callback: " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(method + " callback: " + data);
            }
        };
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Installing a package with this name makes Play services look present, which initPushSDK
        // checks before choosing FCM.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        Activity host = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        Doormaster_Push_Uniapp_Plug_in push = new Doormaster_Push_Uniapp_Plug_in();
        push.setInstance(new WXSDKInstance(host));

        push.initPushSDK();
        push.addPushListener(printing("addPushListener"));
        push.registerPushSDK("alice@example.com");
        // Advances the main looper two seconds, so work the plug-in posted with a delay, such as
        // setting the alias, runs before the example goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Door 1 is calling");
        // create then startCommand runs the service's start handling once with this intent, as an
        // arriving FCM message would.
        Robolectric.buildService(FcmMessageRecevierUniApp.class, message).create().startCommand(0, 1);
        // Pops the activity start the message caused; the class name shows which screen it brings
        // forward.
        System.out.println("FCM message started " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A notification tap opens RepeaterActivity with the notification's extras; setup runs its
        // lifecycle so it relays them and starts the next activity.
        Robolectric.buildActivity(RepeaterActivity.class, new Intent().putExtra("url", "https://example.com/calls/1")).setup();
        System.out.println("notification tap started " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
