/*
 * Static helpers shared by the SDK: the character rule for tags and aliases, a reflective lookup
 * of the current Application through ActivityThread, and one-slot storage for the last message and
 * token that arrived before a listener existed. getApplication tries ActivityThread.getApplication
 * and falls back to the mInitialApplication field, which yields null if it fails too.
 */
package com.ixnotia.dmpushsdk.toppushforeign.util;

import android.app.Application;

import com.ixnotia.dmpushsdk.toppushforeign.core.TopPushMessage;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    // tag 规则
    public static boolean isValidFormat(String str) {
        // One or more ASCII letters or digits, characters in 4E00–9FA5, or _ ! @ # $ & * + = . |;
        // "news_1" passes, while "a-b", "a b" and "" fail.
        String regex = "^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    /**
     * A null result or any reflection failure falls through to getInitialApplication, and the
     * failure kind is logged.
     */
    public static Application getApplication() {

        Application application = null;
        String errorMessage = "InvocationTargetException";
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            Object activityThreadObject = currentActivityThread.invoke(null);
            Method getApplication = activityThread.getMethod("getApplication");
            application = (Application) getApplication.invoke(activityThreadObject);
            return application == null ? getInitialApplication() : application;
        } catch (ClassNotFoundException e) {
            errorMessage = "ClassNotFoundException";
        } catch (NoSuchMethodException e) {
            errorMessage = "NoSuchMethodException";
        } catch (IllegalAccessException e) {
            errorMessage = "IllegalAccessException";
        } catch (IllegalArgumentException e) {
            errorMessage = "IllegalArgumentException";
        } catch (InvocationTargetException e) {
            // keeps the default message
        }

        Logger.error("AppUtils", errorMessage);
        return getInitialApplication();
    }

    /**
     * Returns null when any reflective step fails.
     */
    private static Application getInitialApplication() {
        Application application = null;
        String errorMessage = "InvocationTargetException";
        try {
            Class atClass = Class.forName("android.app.ActivityThread");
            Field mInitialApplication = atClass.getDeclaredField("mInitialApplication");
            Method currentActivityThread = atClass.getMethod("currentActivityThread");
            Object activityThreadObject = currentActivityThread.invoke(null);

            // The field is not public; without this, get throws IllegalAccessException and the
            // method returns null.
            mInitialApplication.setAccessible(true);
            return (Application) mInitialApplication.get(activityThreadObject);
        } catch (ClassNotFoundException e) {
            errorMessage = "ClassNotFoundException";
        } catch (NoSuchFieldException e) {
            errorMessage = "NoSuchFieldException";
        } catch (IllegalAccessException e) {
            errorMessage = "IllegalAccessException";
        } catch (IllegalArgumentException e) {
            errorMessage = "IllegalArgumentException";
        } catch (NoSuchMethodException e) {
            errorMessage = "NoSuchMethodException";
        } catch (InvocationTargetException e) {
            // keeps the default message
        }
        Logger.error("AppUtils", errorMessage);

        return application;
    }

    /**
     * Token with its alias, passed to receiveToken and held in the cache.
     */
    public static class PushToken {

        String token;
        String alias;

        public String getAlias() {
            return this.alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getToken() {
            return this.token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Each setter replaces the previous value, so only the latest message or token survives until
     * a listener exists.
     */
    private static TopPushMessage cachedMessage = null;
    private static PushToken cachedToken = null;

    public static void setCachedToken(PushToken pushToken) {
        cachedToken = pushToken;
    }

    public static void setCachedMessage(TopPushMessage message) {
        cachedMessage = message;
    }

    /**
     * Returns the stored message without clearing it, so repeated calls give the same object.
     */
    public static TopPushMessage getCachedMessage() {
        if (cachedMessage != null) {
            return cachedMessage;
        } else {
            cachedMessage = null;
            return null;
        }
    }

    /**
     * Same as getCachedMessage, for the token.
     */
    public static PushToken getCachedToken() {
        if (cachedToken != null) {
            return cachedToken;
        } else {
            cachedToken = null;
            return null;
        }
    }

}
