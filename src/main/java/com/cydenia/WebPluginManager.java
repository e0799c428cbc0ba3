package com.cydenia;

import android.content.Context;
import android.webkit.WebView;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.MainThread;
import com.cydenia.plugin.PluginBase;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Runs the plugin calls of the core page. A service name is the class name of its plugin,
 * which is made once, by its public no-argument constructor, and initialised with the context.
 * Events go to the page as CydeNia.fireEvent([event, data]).
 */
public final class WebPluginManager {

    private static WebPluginManager instance;

    private final HashMap<String, PluginBase> plugins = new HashMap<String, PluginBase>();
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private Context context;
    private WebView coreView;

    public static synchronized WebPluginManager getInstance() {
        if (instance == null) {
            instance = new WebPluginManager();
        }
        return instance;
    }

    /**
     * Takes the context the plugins run in and the core web view, whose prompts then reach the plugins.
     * The plugins of an earlier core are destroyed.
     */
    public synchronized void init(Context context, WebView coreView) {
        for (PluginBase plugin : plugins.values()) {
            plugin.destroy();
        }
        plugins.clear();
        this.context = context;
        this.coreView = coreView;
        coreView.getSettings().setJavaScriptEnabled(true);
        coreView.setWebChromeClient(new WebChromeHandler(coreView));
    }

    /**
     * What jump means is not known; it is taken and left unused.
     */
    public void executePlugin(String service, final String action, final String args, String callbackId,
            String jump) {
        final CydeNiaCallbackContext callback = new CydeNiaCallbackContext(callbackId);
        final PluginBase plugin;
        try {
            plugin = getPlugin(service);
        } catch (ClassNotFoundException e) {
            callback.sendResult(PluginBase.STATUS_CLASS_NOT_FOUND);
            return;
        } catch (ClassCastException e) {
            callback.sendResult(PluginBase.STATUS_CLASS_NOT_FOUND);
            return;
        } catch (IllegalAccessException e) {
            callback.sendResult(PluginBase.STATUS_ILLEGAL_ACCESS);
            return;
        } catch (InstantiationException e) {
            callback.sendResult(PluginBase.STATUS_INSTANTIATION_ERROR);
            return;
        }
        Runnable task = new Runnable() {

            @Override
            public void run() {
                plugin.execute(action, args, callback);
            }
        };
        if (plugin.isExecuteInMainThread()) {
            MainThread.getInstance().getHandler().post(task);
        } else {
            worker.execute(task);
        }
    }

    private synchronized PluginBase getPlugin(String service)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        PluginBase plugin = plugins.get(service);
        if (plugin == null) {
            plugin = Class.forName(service).asSubclass(PluginBase.class).newInstance();
            plugin.init(context);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    public void notifyJs(String event, Object data) {
        evaluateJs("CydeNia.fireEvent(" + new JSONArray().put(event).put(data) + ")");
    }

    public void evaluateJs(final String js) {
        MainThread.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (coreView != null) {
                    coreView.loadUrl("javascript:" + js.replace("%", "%25"));
                }
            }
        });
    }
}
