/*
 * Stand-in for the uni-app host app's entry activity, which push messages bring to the front.
 */
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
