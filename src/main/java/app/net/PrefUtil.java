/*
 * Stores and reads values in the app's default SharedPreferences, committing each write
 * synchronously.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtil {
	public static boolean putPref(String key, Object value, Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		// Only String, Integer, Boolean, Float and Long are stored; any other type, or null,
		// writes nothing, yet commit still runs and returns its result.
		if (value instanceof String){
			editor.putString(key, (String) value);
		}else if(value instanceof Integer){
			editor.putInt(key, (int) value);
		}else if(value instanceof Boolean){
			editor.putBoolean(key, (boolean) value);
		}else if(value instanceof Float){
			editor.putFloat(key, (float) value);
		}else if(value instanceof Long){
			editor.putLong(key, (long) value);
		}

		return editor.commit();
	}

	public static boolean getBooleanPref(String key, Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A key that was never written reads as true.
		return sp.getBoolean(key, true);
	}
}
