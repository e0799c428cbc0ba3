/*
 * Exercises the aggregator's three entry points, AdInstlManager for interstitials, AdSpreadManager
 * for splash ads and AdViewStream for banners, against a local ConfigServer that serves ration
 * lists as JSON and records each report URL. A test puts rations with server.put(form, key, json),
 * then gives a manager a Proxy listener that writes each callback as a string into heard. expect
 * idles the main looper until that many calls came and compares them in order, and reported polls
 * the recorded URLs by prefix. setUp clears static state left by earlier tests and gives the
 * device an Android ID and a connected Wi-Fi network; tearDown undoes the static targeting modes
 * and cancels every banner made. The last tests follow a clicked ad's link into DownloadService
 * and the AdviewWebView browser.
 */
package com.galribex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydenia.R;
import com.cydenia.VersionManager;
import com.elrivo.adwoad.AdConfig;
import com.elrivo.adwoad.AdwoAdView;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.common.AdLog;
import com.galribex.interfaces.AdInstlInterface;
import com.galribex.interfaces.AdSpreadInterface;
import com.galribex.interfaces.AdViewInterface;
import com.galribex.screen.AdReporter;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.interstitial.adapters.AdInstlActivity;
import com.galribex.screen.interstitial.adapters.AdViewDirectAdapter;
import com.galribex.screen.spreadscreen.AdSpreadManager;
import com.jallatix.android.JallaTixActivity;
import com.jallatix.android.JallaTixCoreManager;
import com.kuaiyou.KyAdBaseView;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.galribex.ConfigServer;
import standin.galribex.PageZoom;
import standin.jallatix.AdCore;

/**
 * The aggregator's three forms from the app's call to its interface, through the stand-in config server and
 * a network's SDK: the stand-in SDKs (Baidu 23, MediaV 62, com.kuaiyou 998) and the tree's jallatix (101) and
 * elrivo (102) SDKs against their stand-in servers; then where a tapped com.kuaiyou ad leads: its APK through
 * DownloadService to the installer, its page into the AdviewWebView browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdCore.class)
public class GalribexAdsTest {
    /**
     * A 32-character key passed as the ration key for the network type 102.
     */
    private static final String PID = "0123456789abcdef0123456789abcdef";

    /**
     * Written by the proxy listener from whatever thread the SDK calls it on and read by expect,
     * hence synchronized.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Every banner made through banner() is kept so tearDown can cancel its rotation.
     */
    private final List<AdViewStream> banners = new ArrayList<AdViewStream>();
    private ConfigServer server;
    private Activity activity;
    private FrameLayout screen;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        // Points the SDK at this test's server before any manager is created.
        AdLog.setConfigUrl(server.url());
        // Static state survives between tests: the reporter singleton is dropped and the last
        // request time cleared so the first request is not held back; a second manager in one test
        // clears it again.
        ReflectionHelpers.setStaticField(AdReporter.class, "instance", null);
        ReflectionHelpers.setStaticField(AdInstlManager.class, "lastRequestTime", 0L);
        AdViewAdapter.isShow = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a device has an id and names its network, which Robolectric leaves out
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4f3a9c2e");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance leaves the type name empty, so it is set through the
        // field.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
    }

    @After
    public void tearDown() {
        // The link is static and set by showAdLeadingTo, so it is cleared here.
        KyAdBaseView.link = null;
        AdViewTargeting.setSecConfirm(false);
        // a banner rotates until it is closed
        for (AdViewStream banner : banners) {
            // Without cancelling, a banner's rotation would outlive its test.
            banner.cancelAll(false);
        }
        server.stop();
        // The targeting modes are static; tests that change them rely on this reset.
        AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.DEFAULT);
        AdViewTargeting.setInstlControlMode(AdViewTargeting.InstlControlMode.UNSPECIFIED);
    }

    @Test
    public void interstitialIsShownClickedAndDismissedAndReported() throws Exception {
        // One ration of type 23 with weight 100 and priority 1; see ration for the JSON.
        server.put("instl", "app", "[" + ration(23, "sid", 100, 1) + "]");
        AdInstlManager manager = new AdInstlManager(activity, "app");
        manager.setAdViewInterface(listener(AdInstlInterface.class));
        manager.requestAndshow();
        expect("onReceivedAd 23", "onDisplayAd");
        ViewGroup ad = (ViewGroup) screen.getRootView().findViewById(android.R.id.content);
        // The interstitial is the last child added to the content view; its child 0 is the ad and
        // child 1 the close control.
        ad = (ViewGroup) ad.getChildAt(ad.getChildCount() - 1);
        ad.getChildAt(0).performClick();
        expect("onClickAd");
        ad.getChildAt(1).performClick();
        expect("onAdDismiss");
        // Reports are matched only by prefix: the config request, then the impression and the
        // click with the ration's nid and type.
        reported("/app?form=instl&key=app&", "/impression?form=instl&key=app&nid=n23&type=23&",
                "/click?form=instl&key=app&nid=n23&type=23&");
        // The first report also carries the channel parameter.
        assertTrue(server.reports.get(0), server.reports.get(0).contains("&channel=GOOGLEPLAY&"));
    }

    @Test
    public void failedRationsGiveWayToTheNextUntilNoneIsLeft() throws Exception {
        // type 5 has no adapter; the Baidu SDK has no ad without an app id
        server.put("instl", "app", "[" + ration(5, "sid", 100, 1) + "," + ration(23, "", 0, 2) + "," + ration(23, "sid", 0, 3) + "]");
        AdInstlManager manager = new AdInstlManager(activity, "app");
        manager.setAdViewInterface(listener(AdInstlInterface.class));
        // Rations are tried by priority: 5 and the empty-key 23 fail, the third succeeds, and the
        // listener hears only that one success.
        manager.requestAd();
        expect("onReceivedAd 23");

        server.put("instl", "none", "[" + ration(5, "sid", 100, 1) + "," + ration(23, "", 0, 2) + "]");
        ReflectionHelpers.setStaticField(AdInstlManager.class, "lastRequestTime", 0L);
        // This manager gets no listener of its own, yet the failure is expected on the one set
        // earlier in this test.
        new AdInstlManager(activity, "none").requestAd();
        expect("onReceivedAdFailed All_AD_FAILED");
    }

    @Test
    public void userControlledContentIsTheAdOnceReceived() throws Exception {
        AdViewTargeting.setInstlControlMode(AdViewTargeting.InstlControlMode.USERCONTROL);
        server.put("instl", "app", "[" + ration(995, "direct", 100, 1) + "]");
        AdInstlManager manager = new AdInstlManager(activity, "app");
        manager.setAdViewInterface(listener(AdInstlInterface.class));
        manager.requestAd();
        // asked for while the direct ad is loading: none yet
        for (long end = System.currentTimeMillis() + 10000; !(ReflectionHelpers.getStaticField(AdViewAdapter.class, "instlAdapter")
                instanceof AdViewDirectAdapter); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNull(manager.getContentView());
        expect("onReceivedAd 995");
        // Once received, the content view is the text view the direct adapter built from the
        // ration and manager keys.
        assertEquals("direct ad secret for app", ((TextView) manager.getContentView()).getText().toString());
    }

    @Test
    public void jallatixPosterIsShownInItsActivityUntilClosed() throws Exception {
        standin.jallatix.AdServer ads = startJallatix();
        server.put("instl", "app", "[" + ration(101, "poster", 100, 1) + "]");
        AdInstlManager manager = new AdInstlManager(activity, "app");
        manager.setAdViewInterface(listener(AdInstlInterface.class));
        manager.requestAndshow();
        expect("onReceivedAd 101", "onDisplayAd");
        // The poster is shown in the JallaTixActivity the SDK started, built here from that
        // intent.
        Activity host = Robolectric.buildActivity(JallaTixActivity.class, started()).setup().get();
        host.findViewById(R.id.webview_close_button).performClick();
        expect("onAdDismiss");
        ads.stop();
    }

    @Test
    public void elrivoFullScreenAdIsShownInAdInstlActivityUntilClosed() throws Exception {
        standin.elrivo.AdServer ads = new standin.elrivo.AdServer();
        // These static settings are reset so the elrivo SDK will serve an ad in this test; they
        // are read when the request runs.
        AdConfig.setServerUrl(ads.url());
        ReflectionHelpers.setStaticField(AdConfig.class, "dailyShowLimit", 0);
        ReflectionHelpers.setStaticField(AdConfig.class, "adSpaceIds", new int[0]);
        ReflectionHelpers.setStaticField(com.elrivo.adwoad.AdDisplay.class, "adType", 0);
        server.put("instl", "app", "[" + ration(102, PID, 100, 1) + "]");
        AdInstlManager manager = new AdInstlManager(activity, "app");
        manager.setAdViewInterface(listener(AdInstlInterface.class));
        manager.requestAd();
        // the ad is shown when the app shows it
        for (long end = System.currentTimeMillis() + 10000; !(ReflectionHelpers.getStaticField(AdViewAdapter.class, "instlAdapter")
                instanceof com.galribex.screen.interstitial.adapters.AdwoAdapter); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // requestAd only loads: no activity starts until showInstal.
        assertNull(shadowOf(activity).getNextStartedActivity());
        manager.showInstal(activity);
        Intent intent = started();
        assertEquals(AdInstlActivity.class.getName(), intent.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(AdInstlActivity.class, intent).setup().get();
        expect("onReceivedAd 102", "onDisplayAd");
        ViewGroup display = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        WebView ad = (WebView) display.getChildAt(0);
        // The creative's close command, sent through the ad view's client, finishes the host
        // activity and dismisses.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "adwo://close");
        expect("onAdDismiss");
        assertTrue(host.isFinishing());

        // requestAndshow shows it at once, and the next request waits for its show again
        ReflectionHelpers.setStaticField(AdInstlManager.class, "lastRequestTime", 0L);
        manager.requestAndshow();
        assertEquals(AdInstlActivity.class.getName(), started().getComponent().getClassName());
        // After requestAndshow the isShow flag is down until the next show.
        assertFalse(AdViewAdapter.isShow);
        ads.stop();
    }

    @Test
    public void splashShowsWithLogoAndBackgroundUntilItCloses() throws Exception {
        server.put("spread", "app", "[" + ration(998, "bid", 100, 1) + "]");
        FrameLayout container = new FrameLayout(activity);
        screen.addView(container);
        AdSpreadManager manager = new AdSpreadManager(activity, "app", container);
        manager.setAdSpreadInterface(listener(AdSpreadInterface.class));
        manager.setLogo(new ColorDrawable(Color.BLUE));
        manager.setBackgroundColor(Color.YELLOW);
        // With the custom notify type the listener gets onAdNotifyCustomCallback with the values
        // checked below.
        manager.setSpreadNotifyType(activity, AdSpreadManager.NOTIFY_CUSTOM);
        manager.requestAd();
        expect("onAdReceived", "onAdDisplayAd", "onAdNotifyCustomCallback 1 5");
        ViewGroup splash = (ViewGroup) container.getChildAt(0);
        // The background color set on the manager is the splash view's background.
        assertEquals(Color.YELLOW, ((ColorDrawable) splash.getBackground()).getColor());
        assertEquals(2, splash.getChildCount());
        // Five seconds of looper time close the splash: the listener is told, the container is
        // emptied and an impression is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        expect("onAdSpreadPrepareClosed");
        assertEquals(0, container.getChildCount());
        reported("/impression?form=spread&key=app&nid=n998&type=998&");

        // the config was kept: when the server's answer breaks off, or the server is down, the next splash is
        // served from it; the manager's requests share one thread, which destroy ends, and a later request restarts
        AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
        ScheduledExecutorService pool = manager.scheduler;
        // cut makes the server break off its answer, so the ration has to come from the kept
        // config.
        server.cut = true;
        manager.requestAd();
        expect("onAdReceived", "onAdDisplayAd", "onAdNotifyCustomCallback 1 5");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        expect("onAdSpreadPrepareClosed");
        manager.destroy();
        // destroy shuts down the scheduler taken before it.
        assertTrue(pool.isShutdown());
        server.stop();
        // Requested after destroy and with the server down, the splash is still shown.
        manager.requestAd();
        expect("onAdReceived", "onAdDisplayAd", "onAdNotifyCustomCallback 1 5");
    }

    @Test
    public void bannerShowsItsAdAndHearsClicksUntilClosed() throws Exception {
        server.put("banner", "app", "[" + ration(62, "mv", 100, 1) + "]");
        // A cycle time of 1 brings the next rotation soon enough for expect's ten-second wait.
        server.cycleTime = 1;
        AdViewStream stream = banner("app");
        expect("onReceivedAd", "onDisplayAd");
        // the next cycle's ad takes the place of the first
        View first = stream.getChildAt(0);
        expect("onReceivedAd", "onDisplayAd");
        // Two children after rotation: the new ad at index 0 and the close control at index 1,
        // clicked below.
        assertEquals(2, stream.getChildCount());
        assertNull(first.getParent());
        stream.getChildAt(0).performClick();
        expect("onClickAd");
        reported("/impression?form=banner&key=app&nid=n62&type=62&", "/click?form=banner&key=app&nid=n62&type=62&");
        stream.getChildAt(1).performClick();
        expect("onClosedAd");
        assertEquals(View.GONE, stream.getVisibility());
    }

    @Test
    public void bannersOfTheJallatixAndElrivoSdks() throws Exception {
        standin.jallatix.AdServer ads = startJallatix();
        server.put("banner", "app", "[" + ration(101, "banner", 100, 1) + "]");
        AdViewStream stream = banner("app");
        expect("onReceivedAd", "onDisplayAd");
        // The JallaTix SDK's banner view is identified by its class's simple name.
        assertEquals("JallaTixAdCoreBanner", stream.getChildAt(0).getClass().getSimpleName());
        ads.stop();

        // the MediaV SDK has no ad for an empty key: the elrivo banner, next in priority, is shown
        standin.elrivo.AdServer adwo = new standin.elrivo.AdServer();
        AdConfig.setServerUrl(adwo.url());
        // The empty-key type 62 ration fails, so the stream falls through to type 102 with
        // priority 2.
        server.put("banner", "other", "[" + ration(62, "", 100, 1) + "," + ration(102, PID, 0, 2) + "]");
        stream = banner("other");
        expect("onReceivedAd", "onDisplayAd");
        assertTrue(stream.getChildAt(0) instanceof AdwoAdView);
        adwo.stop();
    }

    @Test
    public void clickedDownloadAdIsDownloadedAndInstalled() throws Exception {
        // The built resources archive is used as a real package payload for the installer check.
        byte[] apk = Files.readAllBytes(Paths.get("target/res-out/resources.ap_"));
        server.files.put("game.apk", apk);
        View ad = showAdLeadingTo(server.url() + "/files/game.apk");
        ad.performClick();
        expect("onClickAd");
        download();
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the downloaded file, whose bytes must equal what the
        // server sent.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        // A finished download leaves no notification.
        assertEquals(0, notifications().size());

        // downloaded before: installed at once
        ad.performClick();
        expect("onClickAd");
        download();
        assertEquals(install.getData(), started().getData());
    }

    @Test
    public void secondConfirmAsksBeforeTheDownload() throws Exception {
        server.files.put("app.apk", new byte[20000]);
        AdViewTargeting.setSecConfirm(true);
        View ad = showAdLeadingTo(server.url() + "/files/app.apk");
        ad.performClick();
        expect("onClickAd");
        DownloadService service = download();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing the confirmation dialog queues no download task.
        assertEquals(0, service.downloadTasks.size());

        ad.performClick();
        expect("onClickAd");
        download();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting it downloads the 20000 bytes and starts the installer.
        assertEquals(20000, new File(started().getData().getPath()).length());
    }

    @Test
    public void failedDownloadIsNotifiedAndRetriedFromItsNotification() throws Exception {
        // A server is started and stopped only to find a port nothing listens on, so the download
        // fails.
        ConfigServer host = new ConfigServer();
        int port = new URL(host.url()).getPort();
        host.stop();
        showAdLeadingTo(host.url() + "/files/app.apk").performClick();
        expect("onClickAd");
        download();
        // the failure's toast
        for (long end = System.currentTimeMillis() + 10000; !"下载失败".equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Notification failed = notifications().get(0);
        assertEquals("下载失败", failed.extras.getString(Notification.EXTRA_TITLE));
        // The failure notification is not ongoing.
        assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);

        // A new server on the same port answers the retry made through the failure notification.
        host = new ConfigServer(port);
        host.files.put("app.apk", new byte[300]);
        // Sending the content intent starts the service again; download() runs that next started
        // service.
        failed.contentIntent.send();
        download();
        assertEquals(300, new File(started().getData().getPath()).length());
        host.stop();
    }

    @Test
    @Config(shadows = PageZoom.class)
    public void clickedLandingPageAdOpensTheBrowser() throws Exception {
        server.files.put("page.html", "<html><body>landing page</body></html>".getBytes("UTF-8"));
        showAdLeadingTo(server.url() + "/files/page.html").performClick();
        expect("onClickAd");
        Intent intent = started();
        assertEquals(AdviewWebView.class.getName(), intent.getComponent().getClassName());
        AdviewWebView browser = Robolectric.buildActivity(AdviewWebView.class, intent).setup().get();
        assertEquals(server.url() + "/files/page.html", shadowOf(browser.browser).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(browser.browser).getWebChromeClient();
        chrome.onProgressChanged(browser.browser, 40);
        // Progress below 100 shows the bar with that value.
        assertEquals(View.VISIBLE, browser.progressView.getVisibility());
        assertEquals(40, browser.progressView.progress);
        chrome.onProgressChanged(browser.browser, 100);
        // At 100 the bar hides and resets to 0 once a second of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, browser.progressView.getVisibility());
        assertEquals(0, browser.progressView.progress);

        shadowOf(browser.browser).getWebViewClient().onPageFinished(browser.browser, intent.getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing the page sets a scale of 0.25 on the view.
        assertEquals(0.25f, ((PageZoom) Shadow.extract(browser.browser)).scale, 0);
    }

    /** Shows an interstitial of the com.kuaiyou stand-in (998) whose ad leads to link; its ad's view. */
    private View showAdLeadingTo(String link) throws Exception {
        // KyAdBaseView reads this static link when its ad is clicked.
        KyAdBaseView.link = link;
        server.put("instl", "app", "[" + ration(998, "bid", 100, 1) + "]");
        AdInstlManager manager = new AdInstlManager(activity, "app");
        manager.setAdViewInterface(listener(AdInstlInterface.class));
        manager.requestAd();
        expect("onReceivedAd 998");
        manager.showInstal(activity);
        expect("onDisplayAd");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The interstitial is the last child of the content view and the ad is its first child.
        return ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    /** Runs the service the click started, as the platform does for a startService. */
    private DownloadService download() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        // Builds and starts the service with flags 0 and start id 1, since Robolectric does not
        // run a started service by itself.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    private List<Notification> notifications() {
        // All notifications posted and not cancelled.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private AdViewStream banner(String key) {
        AdViewStream stream = new AdViewStream(activity, key);
        banners.add(stream);
        stream.setAdViewInterface(listener(AdViewInterface.class));
        // Added to the screen so the stream is attached while it requests and rotates.
        screen.addView(stream);
        return stream;
    }

    private standin.jallatix.AdServer startJallatix() throws Exception {
        // The server is given the two keys the type 101 rations use.
        standin.jallatix.AdServer ads = new standin.jallatix.AdServer("banner", "poster");
        // The core manager and version manager are singletons; clearing them makes the next use
        // read the new core page URL.
        ReflectionHelpers.setStaticField(JallaTixCoreManager.class, "sInstance", null);
        VersionManager.clearInstance();
        JallaTixCoreManager.setCorePageUrl(ads.url("/core.html"));
        return ads;
    }

    private static String ration(int type, String key, int weight, int priority) {
        // Example: ration(23, "sid", 100, 1) gives nid "n23", type 23, weight 100, priority 1, key
        // "sid" and key2 "secret"; the nid is what reports carry as "nid=n23".
        return "{\"nid\": \"n" + type + "\", \"type\": " + type + ", \"nname\": \"network " + type + "\", \"weight\": " + weight
                + ", \"priority\": " + priority + ", \"key\": \"" + key + "\", \"key2\": \"secret\"}";
    }

    /** A listener that notes each call: the method's name and its arguments but views. */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String call = method.getName();
                for (Object arg : args == null ? new Object[0] : args) {
                    // Null and View arguments are dropped, so onReceivedAd with a view and 23 is
                    // heard as "onReceivedAd 23" and onClickAd with a view as "onClickAd".
                    call += arg == null || arg instanceof View ? "" : " " + arg;
                }
                heard.add(call);
                return null;
            }
        }));
    }

    /** Runs the main looper until the listeners were called that often; they were called so. */
    private void expect(String... calls) throws Exception {
        // Up to 10 s, idling 20 ms of looper time per round; on timeout the message shows what was
        // heard.
        for (long end = System.currentTimeMillis() + 10000; heard.size() < calls.length; Thread.sleep(5)) {
            assertTrue("heard " + heard, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The calls must match in count and order; clearing lets the next expect start from
        // nothing.
        assertEquals(Arrays.asList(calls), heard);
        heard.clear();
    }

    /** The activity the SDK asked the platform for. */
    private Intent started() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            // Idling first, because the SDK may start the activity from posted work;
            // getNextStartedActivity consumes the intent, so each call returns a new one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("no activity was started");
    }

    /** Waits until the server was sent a report starting with each of these. */
    private void reported(String... starts) throws Exception {
        for (String start : starts) {
            boolean found = false;
            // Each prefix gets its own 5 s of polling.
            for (long end = System.currentTimeMillis() + 5000; !found && System.currentTimeMillis() < end; Thread.sleep(5)) {
                // A copy of the reports, since the server adds to them from its own thread.
                for (String report : server.reports.toArray(new String[0])) {
                    found |= report.startsWith(start);
                }
            }
            assertTrue(start + " in " + server.reports, found);
        }
    }
}
