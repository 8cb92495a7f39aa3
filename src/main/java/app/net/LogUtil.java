/*
 * Writes debug messages to the Android error log, tagged with the file, method and line of the
 * caller, but only while the static enabled flag is on.
 */
package app.net;

import android.util.Log;

public class LogUtil {
	public static boolean enabled = false;

	public static void setEnabled(boolean enabled) {
		LogUtil.enabled = enabled;
	}

	public static void debug(String message) {
		if(enabled) {
			Log.e(buildCallerTag(new Exception(), "[debug]"), message);
		}
	}

	public static String buildCallerTag(Exception ex, String tagPrefix) {
		StackTraceElement[] elements = ex.getStackTrace();
		if(elements != null && elements.length > 1) {
			StringBuilder builder = new StringBuilder();
			// Element 1 is debug's caller, since the Exception is created inside debug.
			builder.append(tagPrefix).append(" ").append(elements[1].getFileName())
					.append(":").append(elements[1].getMethodName())
					.append(":").append(elements[1].getLineNumber());

			return builder.toString();
		} else {
			return "[EMPTY]";
		}
	}
}
