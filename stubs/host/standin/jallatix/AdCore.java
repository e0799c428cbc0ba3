package standin.jallatix;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.cydenia.FloatingWebView;
import com.cydenia.WebChromeHandler;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import standin.cydenia.DrawnWebView;

/**
 * Stand-in for the jallatix core, the ad service's script in the SDK's core web view, which Robolectric's WebView
 * cannot run: a shadow of WebView (drawing as DrawnWebView) that the jallatix tests and the example register. The
 * web view with the bridge's WebChromeHandler, not a floating one, that loads a page is the core page: it answers
 * loadResult [true], hears the SDK's events (CydeNia.fireEvent) and the answers to its calls (CydeNia.callback),
 * and plays the script through the prompt bridge, each call once the one before is answered: a slot's ad from
 * the AdServer at the page's address (sendAdvRequest), in a web view whose id is the slot id (WebViewPlugin create,
 * bind), bound to the ad view (bindAdView), and the events (eventTrigger 10 no ad, 11 loaded, 21 shown, 30 closed
 * by the close button of a poster or splash, 31 clicked; noticeAdContent; noticeSDK for a group). A poster opens
 * on showAdv in an activity: full screen (adSize 3) in mode 1, 300x250 in a window (mode 3); destroyAdv drops the
 * slot; no ad is refreshed.
 */
@Implements(WebView.class)
public class AdCore extends DrawnWebView {

    private interface Answer {
        void on(Object value) throws Exception;
    }

    private static final String AD_PLUGIN = "com.jallatix.android.JallaTixJSAdPlugin";
    private static final String WEB_VIEWS = "com.cydenia.plugin.WebViewPlugin";
    private static final JsResult.ResultReceiver IGNORED = new JsResult.ResultReceiver() {

        @Override
        public void onJsResultComplete(JsResult result) {
        }
    };

    private static AdCore core;

    @RealObject
    private WebView view;

    private String pageUrl;
    private int calls;
    private final Map<String, Answer> waiting = new HashMap<String, Answer>();
    private final Map<String, JSONObject> slots = new HashMap<String, JSONObject>();

    /** The core page loaded last, and its web view. */
    public static AdCore core() {
        return core;
    }

    public WebView page() {
        return view;
    }

    /** True when each of its calls has been answered. */
    public boolean idle() {
        return waiting.isEmpty();
    }

    /** What an ad page does when tapped: eventTrigger [slot, 31] through its web view's bridge. */
    public void tap(WebView adView, String slotId) {
        call(adView, AD_PLUGIN, "eventTrigger", new JSONArray().put(slotId).put(31), null);
    }

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        // A device's WebView ignores a null URL; so does this page.
        if (url == null) {
            return;
        }
        try {
            if (url.startsWith("javascript:")) {
                if (pageUrl != null) {
                    run(Uri.decode(url.substring("javascript:".length())));
                }
            } else if (getWebChromeClient() instanceof WebChromeHandler && !(view instanceof FloatingWebView)) {
                pageUrl = url;
                core = this;
                call(view, "com.cydenia.plugin.VersionPlugin", "loadResult", "[true]", null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void run(String js) throws Exception {
        String function = js.substring(0, js.indexOf('('));
        JSONArray args = new JSONArray(js.substring(function.length() + 1, js.length() - 1));
        if ("CydeNia.callback".equals(function)) {
            Answer answer = waiting.remove(args.getString(0));
            if (answer != null) {
                answer.on(args.get(2));
            }
        } else if ("CydeNia.fireEvent".equals(function)) {
            event(args.getString(0), args.get(1));
        } else if ("JallaTixCore.closed".equals(function) && slots.remove(args.getString(0)) != null) {
            trigger(args.getString(0), 30, null);
        }
    }

    private void event(String name, Object data) throws Exception {
        if ("advSlot".equals(name) || "advRequest".equals(name) || "updateAdvSlot".equals(name)) {
            JSONObject settings = (JSONObject) data;
            for (Iterator<String> ids = settings.keys(); ids.hasNext();) {
                String slotId = ids.next();
                JSONObject slot = settings.getJSONObject(slotId);
                if ("updateAdvSlot".equals(name)) {
                    for (Iterator<String> keys = slot.keys(); keys.hasNext() && slots.containsKey(slotId);) {
                        String key = keys.next();
                        slots.get(slotId).put(key, slot.get(key));
                    }
                    continue;
                }
                slots.put(slotId, slot);
                JSONObject group = slot.optJSONObject("data");
                if (group != null) {
                    loaded(slotId, new JSONObject(group.getString("data")).getJSONArray("ads").getJSONObject(group.getInt("position")));
                } else {
                    request(slotId, slot, "advRequest".equals(name));
                }
            }
        } else if ("showAdv".equals(name) && slots.containsKey(data)) {
            LinkedList<Object[]> steps = new LinkedList<Object[]>();
            open((String) data, slots.get(data).getInt("adSize") == 3 ? 1 : 3, steps);
            chain(steps);
        } else if ("destroyAdv".equals(name)) {
            slots.remove(data);
        } else if ("adShowEvent".equals(name) || "adClickEvent".equals(name)) {
            trigger(((JSONObject) data).getString("slotId"), "adShowEvent".equals(name) ? 21 : 31, null);
        }
    }

    private void request(final String slotId, JSONObject slot, final boolean group) throws Exception {
        JSONObject asked = new JSONObject(slot.toString()).put("slotId", slotId).put("count", slot.optInt("adsMaxCount", 1));
        JSONObject args = new JSONObject().put("slotId", slotId).put("url", new URL(new URL(pageUrl), "/ad"))
                .put("head", new JSONObject().put("Content-Type", "application/json")).put("data", asked.toString())
                .put("priorityLevel", 0).put("isNeedResponse", true).put("timeOut", 5);
        call(view, AD_PLUGIN, "sendAdvRequest", args, new Answer() {

            @Override
            public void on(Object value) throws Exception {
                String response = value instanceof JSONObject ? ((JSONObject) value).optString("response", "{}") : "{}";
                JSONArray ads = new JSONObject(response).optJSONArray("ads");
                int count = ads == null ? 0 : ads.length();
                if (!slots.containsKey(slotId)) {
                    return;
                } else if (group) {
                    JSONObject params = new JSONObject().put("slotId", slotId).put("success", count > 0);
                    if (count > 0) {
                        params.put("count", count).put("data", response).put("adContent", ads);
                    } else {
                        params.put("error", "no ad");
                    }
                    call(view, AD_PLUGIN, "noticeSDK", new JSONObject().put("command", "noticeAdvResponse")
                            .put("params", params), null);
                } else if (count == 0) {
                    trigger(slotId, 10, "no ad");
                } else {
                    loaded(slotId, ads.getJSONObject(0));
                }
            }
        });
    }

    private void loaded(String slotId, JSONObject ad) throws Exception {
        int displayType = slots.get(slotId).put("ad", ad).getInt("displayType");
        if (displayType == 1) {
            trigger(slotId, 11, null);
            return;
        }
        JSONArray ids = new JSONArray().put(slotId).put(slotId);
        LinkedList<Object[]> steps = new LinkedList<Object[]>();
        if (displayType == 8) {
            steps.add(new Object[] {AD_PLUGIN, "noticeAdContent", new JSONArray().put(slotId).put(ad)});
        }
        open(slotId, 0, steps);
        steps.add(new Object[] {AD_PLUGIN, "bindAdView", ids});
        steps.add(new Object[] {AD_PLUGIN, "eventTrigger", new JSONArray().put(slotId).put(displayType == 8 ? 11 : 21)});
        chain(steps);
    }

    /** Adds the calls that open the slot's ad in a web view of that mode, bound to the slot's context. */
    private void open(String slotId, int mode, LinkedList<Object[]> steps) throws Exception {
        JSONObject slot = slots.get(slotId);
        JSONObject ad = slot.getJSONObject("ad");
        int width = ad.getInt("width");
        JSONObject create = new JSONObject().put("webViewId", slotId).put("mode", mode).put("url", ad.getString("url"))
                .put("webBounds", new JSONArray(Arrays.asList(0, 0, width, ad.getInt("height"))))
                .put("backgroundColor", ad.getInt("background"));
        if (slot.getInt("displayType") == 1 || slot.getInt("displayType") == 2) {
            create.put("closeBounds", new JSONArray(Arrays.asList(0, width - 48, 48, 48)))
                    .put("closeCallback", "JallaTixCore.closed(" + new JSONArray().put(slotId) + ")");
        }
        steps.add(new Object[] {WEB_VIEWS, "create", create});
        steps.add(new Object[] {WEB_VIEWS, "bind", new JSONArray().put(slotId).put(slotId)});
    }

    /** Makes the calls one after the other, each once the one before is answered. */
    private void chain(final LinkedList<Object[]> steps) {
        if (!steps.isEmpty()) {
            Object[] step = steps.removeFirst();
            call(view, (String) step[0], (String) step[1], step[2], new Answer() {

                @Override
                public void on(Object value) {
                    chain(steps);
                }
            });
        }
    }

    private void trigger(String slotId, int event, String message) {
        JSONArray args = new JSONArray().put(slotId).put(event);
        call(view, AD_PLUGIN, "eventTrigger", message == null ? args : args.put(message), null);
    }

    /** Calls a plugin through the prompt of the web view from; answer hears the value it is answered. */
    private void call(WebView from, String service, String action, Object args, Answer answer) {
        String callbackId = "core" + (++calls);
        waiting.put(callbackId, answer);
        JSONArray batch = new JSONArray().put(new JSONArray().put(service).put(action).put(args.toString())
                .put(callbackId).put(""));
        ((ShadowWebView) Shadow.extract(from)).getWebChromeClient().onJsPrompt(from, pageUrl, "cydenia:bridge",
                batch.toString(), new JsPromptResult(IGNORED));
    }
}
