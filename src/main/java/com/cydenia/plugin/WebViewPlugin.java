package com.cydenia.plugin;

import android.content.Context;

import com.cydenia.FloatingWebView;
import com.cydenia.WebViewRegistry;
import com.cydenia.util.FileUtils;
import com.cydenia.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's floating web views (FloatingWebView through WebViewRegistry).
 * create {webViewId, mode, settings...} registers a builder with the settings given; update
 * {webViewId, settings...} changes those of a registered one, also once it is open; bind
 * [webViewId, contextId] opens it in the context stored under contextId (WebViewRegistry.putContext),
 * or in the plugin's own context; close [webViewId] closes it. The settings are the Builder's: url,
 * webBounds and closeBounds [top, left, width, height], toolbarItems [names], orientationMode,
 * scrollMode, progressVisible, backgroundColor, closeCallback (script run on the core page by the close
 * button, and when the dialog or activity of the web view closes) and loadNotify (the call is then
 * answered {loaded} when the page has loaded).
 * An unknown webViewId is answered STATUS_FAIL.
 */
public final class WebViewPlugin extends PluginBase {

    private static final String ICON_DIR = "toolbaricon";

    /**
     * Writes the toolbar and close button icons, which FloatingWebView and ToolbarView read from
     * <filesDir>/toolbaricon/, from the assets of the same name where they are missing.
     */
    @Override
    public final void init(Context context) {
        super.init(context);
        File dir = new File(context.getFilesDir(), ICON_DIR);
        try {
            for (String name : context.getAssets().list(ICON_DIR)) {
                File icon = new File(dir, name);
                if (!icon.exists()) {
                    dir.mkdirs();
                    InputStream in = context.getAssets().open(ICON_DIR + "/" + name);
                    try {
                        FileUtils.write(in, icon);
                    } finally {
                        IoUtils.close(in);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isExecuteInMainThread() {
        return true;
    }

    @Override
    public final void execute(String action, String strArgs, CydeNiaCallbackContext callback) {
        try {
            if ("create".equals(action) || "update".equals(action)) {
                JSONObject args = new JSONObject(strArgs);
                String id = args.getString("webViewId");
                FloatingWebView.Builder builder = "create".equals(action)
                        ? WebViewRegistry.createWebView(id, args.getInt("mode"))
                        : WebViewRegistry.getWebViewBuilder(id);
                if (builder == null) {
                    callback.sendResult(STATUS_FAIL);
                    return;
                }
                apply(builder, args, callback);
                if (!args.optBoolean("loadNotify")) {
                    callback.sendResult(STATUS_OK);
                }
            } else if ("bind".equals(action)) {
                JSONArray args = new JSONArray(strArgs);
                String id = args.getString(0);
                String contextId = args.optString(1);
                if (!WebViewRegistry.containsWebView(id)) {
                    callback.sendResult(STATUS_FAIL);
                    return;
                }
                WebViewRegistry.bindContext(WebViewRegistry.hasContext(contextId)
                        ? WebViewRegistry.getContext(contextId) : mContext, id);
                callback.sendResult(STATUS_OK);
            } else if ("close".equals(action)) {
                String id = new JSONArray(strArgs).getString(0);
                if (!WebViewRegistry.containsWebView(id)) {
                    callback.sendResult(STATUS_FAIL);
                    return;
                }
                WebViewRegistry.removeWebView(id);
                callback.sendResult(STATUS_OK);
            } else {
                callback.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callback.sendResult(STATUS_ERROR);
        }
    }

    private static void apply(FloatingWebView.Builder builder, JSONObject args,
            CydeNiaCallbackContext callback) throws JSONException {
        if (args.has("webBounds")) {
            JSONArray bounds = args.getJSONArray("webBounds");
            builder.setWebBounds(bounds.getInt(0), bounds.getInt(1), bounds.getInt(2), bounds.getInt(3));
        }
        if (args.has("closeBounds")) {
            JSONArray bounds = args.getJSONArray("closeBounds");
            builder.setCloseBounds(bounds.getInt(0), bounds.getInt(1), bounds.getInt(2), bounds.getInt(3));
        }
        if (args.has("toolbarItems")) {
            JSONArray items = args.getJSONArray("toolbarItems");
            String[] actions = new String[items.length()];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = items.getString(i);
            }
            builder.setToolbarItems(actions);
        }
        if (args.has("orientationMode")) {
            builder.setOrientationMode(args.getInt("orientationMode"));
        }
        if (args.has("scrollMode")) {
            builder.setScrollMode(args.getInt("scrollMode"));
        }
        if (args.has("progressVisible")) {
            builder.setProgressVisible(args.getBoolean("progressVisible"));
        }
        if (args.has("backgroundColor")) {
            builder.setBackgroundColor(args.getInt("backgroundColor"));
        }
        if (args.has("closeCallback")) {
            builder.setCloseCallback(args.getString("closeCallback"));
        }
        if (args.has("loadNotify")) {
            builder.setCallback(args.getBoolean("loadNotify"), callback);
        }
        // last, so that a web view that is open loads the url with the settings above
        if (args.has("url")) {
            builder.openUrl(args.getString("url"));
        }
    }
}
