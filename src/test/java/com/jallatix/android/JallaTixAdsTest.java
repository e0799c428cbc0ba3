/*
 * Runs each ad class, from its constructor to the app's listener calls, against a local AdServer
 * and the AdCore shadow. The server has ads for five slot names, and every other slot gets "no
 * ad". Each listener is a dynamic proxy that appends a short text for every call to heard.
 * expect() advances the main looper in real time until enough calls have arrived and the core is
 * idle, then compares the exact sequence and clears the list. setUp resets the static core and
 * version managers so that each test's core loads from that test's server. The last two tests call
 * the core's plugins through a CorePage and check the JSON answers.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cydenia.R;
import com.cydenia.VersionManager;
import com.cydenia.WebViewRegistry;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.cydenia.CorePage;
import standin.cydenia.EchoServer;
import standin.jallatix.AdCore;
import standin.jallatix.AdServer;

/**
 * Each ad class from the app's call to the app's listener, through the stand-in core and ad server, which
 * has ads for the slots "banner", "native", "group", "poster", "splash" and none for any other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdCore.class)
public class JallaTixAdsTest {

    /**
     * Filled by the proxy listeners and read and cleared only by expect(); the synchronized
     * wrapper allows writes from any thread.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private AdServer server;
    private Activity activity;
    private FrameLayout screen;

    @Before
    public void setUp() throws Exception {
        // Only these slots have ads, so the tests use "other" to get each listener's error with
        // "no ad".
        server = new AdServer("banner", "native", "group", "poster", "splash");
        // Both managers live in static fields that outlive a test. Without this reset, a core
        // bound to an earlier test's stopped server would be reused.
        JallaTixCoreManager.sInstance = null;
        VersionManager.clearInstance();
        // Set before anything creates the manager, so the core page comes from this test's server.
        JallaTixCoreManager.setCorePageUrl(server.url("/core.html"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // the window manager shows the activity's window
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerShowsItsAdAndHearsClicksUntilDestroyed() throws Exception {
        // The banner's view is added to the screen, and only then does the test wait for
        // BannerShow.
        JallaTixAdBanner banner = new JallaTixAdBanner(activity, "banner");
        banner.setJallaTixAdBannerListener(listener(JallaTixAdBannerListener.class));
        JallaTixAdView view = (JallaTixAdView) banner.getAdView();
        screen.addView(view);
        expect("BannerShow");
        WebView ad = (WebView) view.getChildAt(0);
        // The ad's WebView loads a server page whose title parameter names the slot.
        assertTrue(shadowOf(ad).getLastLoadedUrl().startsWith(server.url("/page?title=banner")));
        // AdCore's tap stands for a user click inside the ad page for that slot id.
        AdCore.core().tap(ad, view.mSlotId);
        expect("BannerClick");

        // After destroyAdView the view has left the screen, and a tap on the old WebView reaches
        // no listener.
        banner.destroyAdView();
        assertEquals(0, screen.getChildCount());
        AdCore.core().tap(ad, view.mSlotId);
        expect();

        new JallaTixAdBanner(activity, "other").setJallaTixAdBannerListener(listener(JallaTixAdBannerListener.class));
        expect("BannerError no ad");
    }

    @Test
    public void nativeAdGetsItsContentShowsAndIsClicked() throws Exception {
        // Asks for a 320 by 120 ad; the content listener is called before NativeSuccess and
        // NativeShow.
        JallaTixAdNative ad = new JallaTixAdNative(activity, "native", 320, 120);
        ad.setJallaTixAdNativeListener(listener(JallaTixAdNativeListener.class));
        ad.setJallaTixAdStatusListener(listener(JallaTixAdStatusListener.class));
        screen.addView(ad.getAdView());
        expect("ContentSuccess", "NativeSuccess", "NativeShow");
        assertEquals(320, ad.getAdWidth());
        assertTrue(ad.getContent().get("title").toString().startsWith("native ad"));
        ad.handleClick();
        expect("NativeClick");

        // an app offered in the ad's page is downloaded, and the status listener hears it
        WebView page = (WebView) ((FrameLayout) ad.getAdView()).getChildAt(0);
        // Loading an .apk URL in the ad page goes through its WebViewClient, which starts the
        // download; the status listener then hears -1 with 11, followed by -1 with 1.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.url("/app.apk"));
        expect("updateAdStatus -1 11", "updateAdStatus -1 1");

        new JallaTixAdNative(activity, "other", 0, 0).setJallaTixAdNativeListener(listener(JallaTixAdNativeListener.class));
        expect("NativeError no ad");
    }

    @Test
    public void nativeGroupMakesOneNativeAdPerAd() throws Exception {
        // Asks for three ads for the group slot, with zero sizes and a null final argument.
        JallaTixAdNativeFactory group = new JallaTixAdNativeFactory(activity, "group", 3, 0, 0, null);
        group.setJallaTixAdNativeGroupListener(listener(JallaTixAdNativeFactoryListener.class));
        expect("NativeGroupSuccess");
        // One JallaTixAdNative per ad, each titled "group ad " plus its own id.
        assertEquals(3, group.getAdNatives().size());
        for (JallaTixAdNative ad : group.getAdNatives()) {
            assertEquals(ad.getContent().get("title"), "group ad " + ad.getContent().get("id"));
        }

        new JallaTixAdNativeFactory(activity, "other", 3, 0, 0, null)
                .setJallaTixAdNativeGroupListener(listener(JallaTixAdNativeFactoryListener.class));
        expect("NativeGroupError no ad");
    }

    @Test
    public void posterShowsInItsActivityUntilClosed() throws Exception {
        // the core opens a full-screen poster in a JallaTixActivity (mode 1), a 300x250 one in a window in one (mode 3)
        for (int size : new int[] {JallaTixAdPoster.SIZE_FULL_SCREEN, JallaTixAdPoster.SIZE_300X250}) {
            // PosterPreShow comes once the poster is ready; show() starts a JallaTixActivity,
            // which the test then sets up from the recorded intent.
            JallaTixAdPoster poster = new JallaTixAdPoster(activity, "poster", size);
            poster.setJallaTixAdPosterListener(listener(JallaTixAdPosterListener.class));
            expect("PosterPreShow");
            poster.show();
            expect();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(JallaTixActivity.class.getName(), started.getComponent().getClassName());
            Activity host = Robolectric.buildActivity(JallaTixActivity.class, started).setup().get();
            // The ad's WebView is looked up by slot id and must sit in the host activity's window,
            // 800 high for full screen or 250 for 300x250.
            View ad = WebViewRegistry.getWebView(((JallaTixAdView) poster.getAdInstance()).mSlotId);
            assertSame(host.getWindow().getDecorView(), ad.getRootView());
            assertEquals(size == JallaTixAdPoster.SIZE_FULL_SCREEN ? 800 : 250, ad.getLayoutParams().height);
            // The close button reports PosterClose and finishes the host activity.
            ad.findViewById(R.id.webview_close_button).performClick();
            expect("PosterClose");
            assertTrue(host.isFinishing());
        }
        // a destroyed poster is not shown
        JallaTixAdPoster poster = new JallaTixAdPoster(activity, "poster");
        poster.setJallaTixAdPosterListener(listener(JallaTixAdPosterListener.class));
        expect("PosterPreShow");
        // After destroyAdView, show() reports nothing and starts no activity.
        poster.destroyAdView();
        poster.show();
        expect();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // closed while no listener is set, a poster is torn down all the same: a listener set later hears nothing
        poster = new JallaTixAdPoster(activity, "poster");
        expect();
        poster.show();
        expect();
        // The host must exist so that the ad's close button is attached and can be clicked.
        Robolectric.buildActivity(JallaTixActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        String slot = ((JallaTixAdView) poster.getAdInstance()).mSlotId;
        WebView ad = WebViewRegistry.getWebView(slot);
        ad.findViewById(R.id.webview_close_button).performClick();
        expect();
        poster.setJallaTixAdPosterListener(listener(JallaTixAdPosterListener.class));
        // A tap after the close reaches no listener, showing that the poster was torn down
        // although no listener was set when it closed.
        AdCore.core().tap(ad, slot);
        expect();

        new JallaTixAdPoster(activity, "other").setJallaTixAdPosterListener(listener(JallaTixAdPosterListener.class));
        expect("PosterError no ad");
    }

    @Test
    public void splashesShowInTheirContainerUntilClosed() throws Exception {
        // The splash adds its view to the given container; in portrait its height is 800.
        JallaTixAdSplash splash = new JallaTixAdSplash(activity, "splash", screen, JallaTixAdSplash.ORIENTATION_PORTRAIT);
        splash.setJallaTixAdSplashListener(listener(JallaTixAdSplashListener.class));
        expect("SplashShow");
        assertEquals(800, screen.getChildAt(0).getLayoutParams().height);
        screen.getChildAt(0).findViewById(R.id.webview_close_button).performClick();
        expect("SplashClose");
        assertEquals(0, screen.getChildCount());
        // with no listener, its close button takes the splash away all the same
        new JallaTixAdSplash(activity, "splash", screen, JallaTixAdSplash.ORIENTATION_PORTRAIT);
        expect();
        screen.getChildAt(0).findViewById(R.id.webview_close_button).performClick();
        expect();
        assertEquals(0, screen.getChildCount());

        new JallaTixAdSplash(activity, "other", screen, JallaTixAdSplash.ORIENTATION_PORTRAIT)
                .setJallaTixAdSplashListener(listener(JallaTixAdSplashListener.class));
        expect("SplashError no ad");

        // The real-time splash uses landscape, and destroyAdView removes its view from the
        // container.
        JallaTixAdRTSplash realTime = new JallaTixAdRTSplash(activity, "splash", screen, JallaTixAdRTSplash.ORIENTATION_LANDSCAPE);
        realTime.setJallaTixAdRTSplashListener(listener(JallaTixAdRTSplashListener.class));
        expect("RTSplashShow");
        realTime.destroyAdView();
        assertEquals(0, screen.getChildCount());
        new JallaTixAdRTSplash(activity, "other", screen, JallaTixAdRTSplash.ORIENTATION_LANDSCAPE)
                .setJallaTixAdRTSplashListener(listener(JallaTixAdRTSplashListener.class));
        expect("RTSplashError no ad");
    }

    @Test
    public void versionPluginKeepsTheCoreVersionsTheManagerLoads() throws Exception {
        CorePage page = startCore();
        String plugin = "com.cydenia.plugin.VersionPlugin";
        String newer = server.url("/core-6.4.0.html");
        // Each call answers with a JSON array whose index 1 is the status and index 2 the payload;
        // at first the only version is 6.3.4 with state 1.
        assertEquals("[{\"ver\":\"6.3.4\",\"state\":1}]", page.call(plugin, "getVersionList", "[]").get(2).toString());
        // versionUpdate records 6.4.0 with its URL in state 0, and asking about a version never
        // recorded answers status 0.
        assertEquals(1, page.call(plugin, "versionUpdate", new JSONArray().put("6.4.0").put(newer).toString()).getInt(1));
        assertEquals(new JSONObject().put("ver", "6.4.0").put("url", newer).put("state", 0).toString(),
                page.call(plugin, "getVersionInfo", "[\"6.4.0\"]").get(2).toString());
        assertEquals(0, page.call(plugin, "getVersionInfo", "[\"9.9.9\"]").getInt(1));
        // the loaded version fails to load twice: it is blacklisted
        page.call(plugin, "loadResult", "[false]");
        assertFalse(page.call(plugin, "inBlackList", "[\"6.3.4\"]").getBoolean(2));
        page.call(plugin, "loadResult", "[false]");
        assertTrue(page.call(plugin, "inBlackList", "[\"6.3.4\"]").getBoolean(2));

        // A fresh manager loads the URL recorded for 6.4.0, so the recorded version outlives the
        // manager instance.
        JallaTixCoreManager.sInstance = null;
        VersionManager.clearInstance();
        JallaTixCoreManager.getInstance().initJallaTixManager(activity);
        assertEquals(newer, shadowOf(AdCore.core().page()).getLastLoadedUrl());
    }

    @Test
    public void configAndResourceQueueThroughThePlugins() throws Exception {
        CorePage page = startCore();
        String config = "com.jallatix.android.JallaTixConfig";
        EchoServer echo = new EchoServer(0);
        String request = new JSONObject().put("url", echo.url("/config")).put("head", new JSONObject()).put("data", "{}")
                .put("priorityLevel", 0).put("isNeedResponse", true).put("timeOut", 5).toString();
        // The config takes its values from the echoed answer, so "uri" holds the requested path.
        assertEquals(1, page.call(config, "sendConfigRequest", request).getInt(1));
        assertEquals("/config", JallaTixConfigureModule.getInstance().getValue("uri"));
        // an error answer leaves the config as it was
        assertEquals(1, page.call(config, "sendConfigRequest", new JSONObject(request).put("url", echo.url("/config?status=500")).toString()).getInt(1));
        assertEquals("/config", JallaTixConfigureModule.getInstance().getValue("uri"));
        echo.stop();

        File dir = new File(activity.getFilesDir(), "res");
        // Maps a file name to its URL; "gone" points at the echo server, which is already stopped,
        // so that download fails.
        JSONObject queue = new JSONObject().put("core.html", server.url("/core.html")).put("gone", echo.url("/gone"));
        JSONArray answer = page.call("com.jallatix.android.JallaTixJSAdPlugin", "sendResQueue",
                new JSONArray().put(dir.getPath()).put(queue).toString());
        // The answer is status 9 with a true or false for each name, and the successful file is
        // saved under the given directory.
        assertEquals(9, answer.getInt(1));
        assertEquals("{\"core.html\":true,\"gone\":false}", answer.get(2).toString());
        assertTrue(new File(dir, "core.html").exists());
    }

    /**
     * Starts the core and waits until it is idle with no listener calls, then wraps the core's
     * page so that tests can call plugins on it.
     */
    private CorePage startCore() throws Exception {
        JallaTixCoreManager.getInstance().initJallaTixManager(activity);
        expect();
        return new CorePage(AdCore.core().page());
    }

    /** A listener that notes each call: the method's name without "onJallaTix", and its arguments but the ad. */
    private <T> T listener(Class<T> type) {
        // The proxy implements the given listener interface and records every method called on it.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // For example, onJallaTixBannerError(ad, "no ad") is recorded as "BannerError no
                // ad". Ad arguments are skipped, and a call without arguments records only its
                // name.
                String call = method.getName().replace("onJallaTix", "");
                for (Object arg : args == null ? new Object[0] : args) {
                    call += arg instanceof AsauAdBase ? "" : " " + arg;
                }
                heard.add(call);
                // Returning null is what a proxy for a void listener method does.
                return null;
            }
        }));
    }

    /** Runs until the core has its answers and the listeners were called that often; they were called so. */
    private void expect(String... calls) throws Exception {
        // The deadline is 10 s of real time. Each pass sleeps 5 ms so the server's threads can
        // progress, then advances the looper clock by 20 ms. Because the loop runs at least once
        // and also waits for the core to be idle, expect() with no arguments asserts that nothing
        // was heard once the core is quiet.
        long end = System.currentTimeMillis() + 10000;
        do {
            assertTrue("heard " + heard, System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (heard.size() < calls.length || !AdCore.core().idle());
        // Order matters: the calls must match exactly, with nothing extra.
        assertEquals(Arrays.asList(calls), heard);
        heard.clear();
    }
}
