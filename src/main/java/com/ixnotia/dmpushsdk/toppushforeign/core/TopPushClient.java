/*
 * Routes push work to named providers and push events to listeners, all through static fields that
 * every caller shares. Each forwarding call asks the current selector for provider names, with the
 * default locale's country as the region, then calls each named provider in turn. With no
 * providers these calls do nothing. Events that arrived while nobody listened are kept in
 * AppUtils, then taken and published inside addPushListener. setSelector changes which providers
 * later calls reach.
 */
package com.ixnotia.dmpushsdk.toppushforeign.core;

import android.content.Context;

import com.ixnotia.dmpushsdk.toppushforeign.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the push providers by name and the listeners; register, alias and tag calls go to each
 * provider that the selector names, and every event goes to every listener.
 */
public class TopPushClient {

    /**
     * Keeps insertion order, so the default selector's single choice is the earliest provider
     * added; adding under an existing name replaces that provider.
     */
    public static final Map<String, PushProvider> providerMap = new LinkedHashMap<String, PushProvider>();
    /**
     * Copy-on-write: the publishing loops run over a snapshot, so adding a listener meanwhile does
     * not disturb them.
     */
    public static final List<TopPushListener> listeners = new CopyOnWriteArrayList<TopPushListener>();
    /**
     * Replaceable with setSelector; read afresh on every forwarding call.
     */
    public static PushSelector selector = new PushSelector();
    /**
     * Only stored here; no method in this class reads it.
     */
    public static Class<? extends PushIntentService> pushIntentService;

    /**
     * By default every provider is selected, and the first one when only one is asked for.
     */
    public static class PushSelector {

        /**
         * Returns null for an empty map; this default ignores region.
         */
        public String selectProvider(Map<String, PushProvider> providerMap, String region) {
            return providerMap.isEmpty() ? null : providerMap.keySet().iterator().next();
        }

        /**
         * Returns a copy of the names, so later changes to the map don't alter the list.
         */
        public List<String> selectProviders(Map<String, PushProvider> providerMap, String region) {
            return new ArrayList<String>(providerMap.keySet());
        }
    }

    public static void addPushManager(PushProvider provider) {
        providerMap.put(provider.getName(), provider);
    }

    public static void setSelector(PushSelector pushSelector) {
        selector = pushSelector;
    }

    public static void addPushIntentService(Class<? extends PushIntentService> service) {
        pushIntentService = service;
    }

    /**
     * Each name the selector returns must be a key of providerMap, since the looked-up value is
     * used as is.
     */
    private static List<PushProvider> selectedProviders() {
        List<PushProvider> providers = new ArrayList<PushProvider>();
        // The region is the country code of the default locale, for example CN under zh-rCN.
        for (String name : selector.selectProviders(providerMap, Locale.getDefault().getCountry())) {
            providers.add(providerMap.get(name));
        }
        return providers;
    }

    public static void registerPush(Context context) {
        for (PushProvider provider : selectedProviders()) {
            provider.registerPush(context);
        }
    }

    public static void unRegisterPush(Context context) {
        for (PushProvider provider : selectedProviders()) {
            provider.unRegisterPush(context);
        }
    }

    public static void setAlias(Context context, String alias) {
        for (PushProvider provider : selectedProviders()) {
            provider.setAlias(context, alias);
        }
    }

    public static void setTags(Context context, String... tags) {
        for (PushProvider provider : selectedProviders()) {
            provider.setTags(context, tags);
        }
    }

    public static void unsetTags(Context context, String... tags) {
        for (PushProvider provider : selectedProviders()) {
            provider.unsetTags(context, tags);
        }
    }

    /**
     * A message or token cached while there was no listener goes to the first listener, once.
     */
    public static void addPushListener(TopPushListener listener) {
        // Added before the caches are read, so the cached events reach this listener too.
        listeners.add(listener);
        AppUtils.PushToken token = AppUtils.getCachedToken();
        TopPushMessage message = AppUtils.getCachedMessage();
        // Both caches are cleared before anything is published, so each cached event goes out once
        // and a later addPushListener finds nothing.
        AppUtils.setCachedToken(null);
        AppUtils.setCachedMessage(null);
        if (token != null) {
            // A cached token goes out before a cached message.
            publishCacheToken(token);
        }
        if (message != null) {
            publishCacheMessage(message);
        }
    }

    public static boolean hasListener() {
        return !listeners.isEmpty();
    }

    /**
     * Each listener gets exactly one callback, chosen by the message type.
     */
    public static void publishCacheMessage(TopPushMessage message) {
        for (TopPushListener listener : listeners) {
            // 1 goes to arrived, 2 to clicked; every other value, including the default 0, goes to
            // pass-through.
            if (message.getMessageType() == 1) {
                listener.onNotificationMessageArrived(message);
            } else if (message.getMessageType() == 2) {
                listener.onNotificationMessageClicked(message);
            } else {
                listener.onReceivePassThroughMessage(message);
            }
        }
    }

    /**
     * The token's alias is passed as the brand argument.
     */
    public static void publishCacheToken(AppUtils.PushToken pushToken) {
        onReceiveCID(pushToken.getAlias(), pushToken.getToken());
    }

    public static void onReceiveCID(String brand, String token) {
        for (TopPushListener listener : listeners) {
            listener.onReceiveCID(brand, token);
        }
    }
}
