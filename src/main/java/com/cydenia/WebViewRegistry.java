/*
 * Keeps process-wide static maps from an identifier to a Context and to a FloatingWebView builder,
 * so hosts such as the activity and the dialog can find by id a web view set up elsewhere.
 * createWebView stores a new builder, getWebViewBuilder and getWebView look it up, and
 * removeWebView drops and destroys it. Both maps are plain HashMaps shared by every caller, with
 * no locking.
 */
package com.cydenia;

import android.content.Context;

import com.cydenia.util.IoUtils;

import java.util.HashMap;
import java.util.Iterator;

public final class WebViewRegistry {
    /**
     * Contexts stored here are not linked to any builder; bindContext opens a builder with a
     * context passed by the caller instead.
     */
    private static HashMap<String, Context> contextMap = new HashMap<>(8);
    private static HashMap<String, FloatingWebView.Builder> webViewCache = new HashMap<>(8);
    public static Class<?> activityClass;

    public static void putContext(Context context, String identifier) {
        contextMap.put(identifier, context);
    }

    public static void removeContext(String identifier) {
        contextMap.remove(identifier);
    }

    public static Context getContext(String identifier) {
        return contextMap.get(identifier);
    }

    public static boolean hasContext(String identifier) {
        return contextMap.containsKey(identifier);
    }

    /**
     * put replaces any builder already held under the id, and the replaced builder is not
     * destroyed here.
     */
    public static FloatingWebView.Builder createWebView(String identifier, int mode) {
        FloatingWebView.Builder builder = new FloatingWebView.Builder(identifier, mode);
        WebViewRegistry.webViewCache.put(identifier, builder);
        return builder;
    }

    public static FloatingWebView.Builder createDefaultWebView(String identifier) {
        return WebViewRegistry.createWebView(identifier, 0);
    }

    public static void destroyWebView(String identifier) {
        WebViewRegistry.removeWebView(identifier);
    }

    public static void destroyAll() {
        if (webViewCache != null) {
            // Each cached builder is destroyed while the keys are walked.
            Iterator<String> keys = WebViewRegistry.webViewCache.keySet().iterator();
            while (keys.hasNext()) {
                FloatingWebView.Builder builder = WebViewRegistry.webViewCache.get(keys.next());
                builder.destroy();
            }

            IoUtils.close(webViewCache);
        }
    }

    public static void clearContexts() {
        contextMap.clear();
    }

    public static FloatingWebView getWebView(String identifier) {
        // Returns null for an unknown id instead of throwing.
        return WebViewRegistry.webViewCache.containsKey(identifier)
                ? WebViewRegistry.webViewCache.get(identifier).getWebView() : null;
    }

    public static FloatingWebView.Builder getWebViewBuilder(String identifier) {
        return WebViewRegistry.webViewCache.get(identifier);
    }

    public static boolean containsWebView(String identifier) {
        return WebViewRegistry.webViewCache.containsKey(identifier);
    }

    public static void removeWebView(String identifier) {
        // The entry leaves the map before the builder is destroyed; unknown ids are ignored.
        if (WebViewRegistry.webViewCache.containsKey(identifier)) {
            FloatingWebView.Builder builder = WebViewRegistry.webViewCache.get(identifier);
            WebViewRegistry.webViewCache.remove(identifier);
            builder.destroy();
        }
    }

    public static void bindContext(Context context, String identifier) {
        // Unknown ids are ignored; otherwise the stored builder is opened with the given context.
        if (WebViewRegistry.webViewCache.containsKey(identifier)) {
            FloatingWebView.Builder builder = WebViewRegistry.webViewCache.get(identifier);
            builder.open(context);
        }
    }
}
