package standin.cydenia;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the cydenia JS core page, whose script Robolectric's WebView cannot run. It does what that
 * script does: calls a plugin with prompt("cydenia:bridge", "[[service, action, args, callbackId, jump]]")
 * through the core web view's WebChromeClient, and reads the answer the page receives on that web view,
 * CydeNia.callback([callbackId, status, value, keepCallback]).
 */
public final class CorePage {

    private static final String CALLBACK = "javascript:CydeNia.callback(";

    private final WebView coreView;
    private int calls;

    public CorePage(WebView coreView) {
        this.coreView = coreView;
    }

    /** Calls one plugin and returns the page's answer: [callbackId, status, value, keepCallback]. */
    public JSONArray call(String service, String action, String args) throws Exception {
        return answer(send(service, action, args));
    }

    /** Calls one plugin and returns the callbackId its answers will carry, without waiting for them. */
    public String send(String service, String action, String args) {
        String callbackId = "cb" + (++calls);
        JSONArray batch = new JSONArray().put(new JSONArray().put(service).put(action).put(args).put(callbackId).put(""));
        shadowOf(coreView).getWebChromeClient().onJsPrompt(coreView, "file:///core.html", "cydenia:bridge",
                batch.toString(), new JsPromptResult(new JsResult.ResultReceiver() {

                    @Override
                    public void onJsResultComplete(JsResult result) {
                    }
                }));
        return callbackId;
    }

    /** The last answer the page has received for callbackId, waiting up to ten seconds for one. */
    public JSONArray answer(String callbackId) throws Exception {
        String answer = CALLBACK + "[" + JSONObject.quote(callbackId) + ",";
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            // a device's web view percent-decodes a javascript: URL before it runs it
            String url = Uri.decode(shadowOf(coreView).getLastLoadedUrl());
            if (url != null && url.startsWith(answer)) {
                return new JSONArray(url.substring(CALLBACK.length(), url.length() - 1));
            }
        }
        throw new AssertionError("the page got no answer for " + callbackId);
    }
}
