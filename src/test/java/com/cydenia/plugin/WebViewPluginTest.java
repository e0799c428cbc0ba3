/*
 * Drives WebViewPlugin through the core page's call bridge. Each test creates and binds a
 * FloatingWebView by id, then checks where it is hosted, how its bounds, toolbar and links behave,
 * and that closing it runs the page's closeCallback and removes the id from WebViewRegistry. setUp
 * must run before any call, because it hands the core web view to WebPluginManager and registers
 * the activity under "slot", which bind looks up. The mode number picks the host: 0 returns a bare
 * view the test attaches itself, 1 starts WebViewRegistry.activityClass, and 2 shows a dialog.
 */
package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cydenia.BaseWebViewActivity;
import com.cydenia.FloatingWebView;
import com.cydenia.R;
import com.cydenia.WebPluginManager;
import com.cydenia.WebViewRegistry;
import com.cydenia.util.AdObserverRegistry;
import com.cydenia.util.FileUtils;
import com.jallatix.android.JallaTixActivity;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.cydenia.CorePage;
import standin.cydenia.DrawnWebView;
import standin.cydenia.EchoServer;

/** Floating web views that the page opens, moves and closes through WebViewPlugin. */
@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

    /**
     * Rebuilt by setUp for every test, so no view or page carries over between tests.
     */
    private Activity activity;
    private WebView core;
    private CorePage page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = new WebView(activity);
        // Must come before CorePage is built and before any call, since plugin answers reach the
        // page through core.
        WebPluginManager.getInstance().init(activity.getApplication(), core);
        page = new CorePage(core);
        // the app stores the context its web views open in, as jallatix's ad views do by slot id
        WebViewRegistry.putContext(activity, "slot");
    }

    /**
     * args may be a JSONObject or a JSONArray, as toString serialises either. Element 1 of the
     * reply holds the status that tests compare with PluginBase.OK or PluginBase.FAIL.
     */
    private int call(String action, Object args) throws Exception {
        return page.call("com.cydenia.plugin.WebViewPlugin", action, args.toString()).getInt(1);
    }

    /** Creates and binds web view id in mode with the settings given. */
    private FloatingWebView open(String id, int mode, String url, JSONObject settings) throws Exception {
        // The settings object is changed in place to carry the id, mode and url, and create has to
        // succeed before bind can find the id.
        assertEquals(PluginBase.OK, call("create", settings.put("webViewId", id).put("mode", mode).put("url", url)));
        // bind pairs the id with the context registered under "slot"; an id that was never created
        // makes it fail, as unknownWebViewId shows.
        assertEquals(PluginBase.OK, call("bind", new JSONArray().put(id).put("slot")));
        return WebViewRegistry.getWebView(id);
    }

    /**
     * Each toolbar slot is a container whose first child is the clickable button. A single listed
     * item is read from slot 1 in both tests that use this.
     */
    private View toolbarButton(FloatingWebView view, int slot) {
        return ((ViewGroup) ((ViewGroup) view.findViewById(R.id.web_toolbar)).getChildAt(slot)).getChildAt(0);
    }

    /** What the core page was last asked to run. */
    private String pageScript() {
        // javascript: loads are posted to the main looper, so it is idled before the last loaded
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(core).getLastLoadedUrl();
    }

    @Test
    @Config(shadows = DrawnWebView.class)
    public void inlineWebView() throws Exception {
        FloatingWebView view = open("inline", 0, "http://127.0.0.1/ad.html", new JSONObject()
                .put("webBounds", new JSONArray("[10, 20, 300, 200]")).put("closeBounds", new JSONArray("[0, 260, 40, 40]"))
                .put("toolbarItems", new JSONArray("[\"refresh\"]")).put("progressVisible", true)
                .put("closeCallback", "onClose('inline')"));
        // A mode 0 view is built on the context bind found under "slot", not on the application.
        assertSame(activity, view.getContext());
        assertEquals("http://127.0.0.1/ad.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getDomStorageEnabled() && view.getSettings().getJavaScriptCanOpenWindowsAutomatically());
        assertTrue(view.findViewById(R.id.web_progress).getVisibility() == View.VISIBLE);
        // mode 0 only builds the view: the app attaches it, as an ad view does on "advBind"
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        content.addView(view);

        // Only webBounds is sent, so the toolbar, progress and callback settings stay as create
        // set them.
        assertEquals(PluginBase.OK, call("update", new JSONObject().put("webViewId", "inline")
                .put("webBounds", new JSONArray("[50, 20, 300, 200]"))));
        // webBounds reads as [top, left, width, height]: [50, 20, 300, 200] gives left 20, top 50,
        // right 20+300=320, bottom 50+200=250.
        assertEquals(new Rect(20, 50, 320, 250), view.getBounds());
        // The fourth value, 200, becomes the layout height.
        assertEquals(200, view.getLayoutParams().height);

        View refresh = toolbarButton(view, 1);
        // the placeholder icons were written to <filesDir>/toolbaricon/ for the toolbar to read
        assertTrue(refresh.getBackground().getCurrent() instanceof BitmapDrawable);
        // The refresh item reloads the floating view itself, counted once by its shadow.
        refresh.performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // drawn, the close button keeps the place closeBounds give it, beside the toolbar
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measure, layout and draw must all run before getLeft means anything, because close
        // positions are only set during layout.
        content.layout(0, 0, 480, 800);
        content.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        View close = view.findViewById(R.id.webview_close_button);
        // The second closeBounds value, 260, is the left edge, in the same order as webBounds.
        assertEquals(260, close.getLeft());
        // Closing sends the callback to the core page as a javascript: URL and drops the id from
        // the registry.
        close.performClick();
        assertEquals("javascript:onClose('inline')", pageScript());
        assertFalse(WebViewRegistry.containsWebView("inline"));
    }

    @Test
    @Config(shadows = DrawnWebView.class)
    public void dialogWebView() throws Exception {
        FloatingWebView view = open("dialog", 2, "http://127.0.0.1/landing.html", new JSONObject()
                .put("toolbarItems", new JSONArray("[\"close\"]")).put("closeCallback", "onClose('dialog')"));
        // Mode 2 shows a dialog, which becomes the owner of the view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(dialog, view.getOwner());
        assertSame(dialog.getWindow().getDecorView(), view.getRootView());
        // without bounds it fills the window; an update moves it
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs the layout pass, a view with no bounds is as wide as its parent.
        assertEquals(((View) view.getParent()).getWidth(), view.getWidth());
        assertEquals(PluginBase.OK, call("update", new JSONObject().put("webViewId", "dialog")
                .put("webBounds", new JSONArray("[100, 50, 200, 300]"))));
        shadowOf(Looper.getMainLooper()).idle();
        // [100, 50, 200, 300] gives left 50, top 100, right 50+200=250, bottom 100+300=400.
        assertEquals(new Rect(50, 100, 250, 400), new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));

        // A "close" toolbar item dismisses the dialog and runs the same callback as the close
        // button.
        toolbarButton(view, 1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("javascript:onClose('dialog')", pageScript());
        assertFalse(WebViewRegistry.containsWebView("dialog"));
    }

    @Test
    @Config(shadows = DrawnWebView.class)
    public void captureImageRequestActivityClosesItsWebView() throws Exception {
        // as the jallatix core registers its activity for modes 1 and 3
        WebViewRegistry.activityClass = JallaTixActivity.class;
        // Mode 1 does not return an attached view; it starts the registered activity class, which
        // is read back from the started intent.
        open("cap", 1, "http://127.0.0.1/ad.html", new JSONObject().put("closeCallback", "closed('cap')"));
        // The started intent is marked as a capture-image request before the activity is launched
        // from it.
        Intent intent = shadowOf(activity).getNextStartedActivity()
                .putExtra(BaseWebViewActivity.EXTRA_OPERATION_TYPE, BaseWebViewActivity.TYPE_CAPTURE_IMAGE_REQUEST);
        // Taking the activity through destroy closes its web view, running the callback and
        // removing the id.
        Robolectric.buildActivity(JallaTixActivity.class, intent).setup().pause().stop().destroy();
        assertEquals("javascript:closed('cap')", pageScript());
        assertFalse(WebViewRegistry.containsWebView("cap"));
    }

    @Test
    public void apkLinkIsDownloaded() throws Exception {
        // poll waits up to ten seconds for each status, so updates delivered later or off the test
        // thread are still seen in order.
        final BlockingQueue<String> status = new LinkedBlockingQueue<String>();
        AdObserverRegistry.getInstance().addObserver("downloadStatus", new AdObserverRegistry.AdEventObserver() {

            @Override
            public void update(String key, Object data) {
                status.add(data.toString());
            }
        });
        // Stopped in finally, so a failed assert does not leave the server running.
        EchoServer server = new EchoServer(0);
        try {
            FloatingWebView view = open("apk", 0, server.url("/page.html"), new JSONObject());
            String apk = server.url("/files/app.apk");
            // A link ending in .apk is taken over rather than loaded; the observer then gets
            // status event 11 before event 1, both with adId -1.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, apk));
            assertEquals("{\"event\":11,\"adId\":-1}", status.poll(10, TimeUnit.SECONDS));
            assertEquals("{\"event\":1,\"adId\":-1}", status.poll(10, TimeUnit.SECONDS));
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
            // The saved file holds the server's JSON echo, whose "uri" is the requested path,
            // showing the download came from that URL.
            assertEquals("/files/app.apk", new JSONObject(FileUtils.readFile(file)).getString("uri"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void otherLinks() throws Exception {
        FloatingWebView view = open("links", 0, "http://127.0.0.1/page.html", new JSONObject());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The .mp4 extension yields an ACTION_VIEW intent typed video/mp4.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/clip.mp4"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:12345"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // The mailto address ends up as the first entry of the EXTRA_EMAIL array on an ACTION_SEND
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:ads@example.com"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ads@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A plain http page is not taken over, so it loads in the view and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/next.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownWebViewId() throws Exception {
        // bind, update and close each fail for an unknown id, and none of them opens a dialog.
        assertEquals(PluginBase.FAIL, call("bind", new JSONArray().put("none").put("slot")));
        assertEquals(PluginBase.FAIL, call("update", new JSONObject().put("webViewId", "none").put("url", "http://127.0.0.1/")));
        assertEquals(PluginBase.FAIL, call("close", new JSONArray().put("none")));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
