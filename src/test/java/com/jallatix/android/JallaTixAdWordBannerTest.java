package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.cydenia.DeviceInfo;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.jallatix.AdServer;
import standin.jallatix.AnimatedViewAnimator;
import standin.jallatix.TrackServer;

/**
 * The word banner from the app's call to its ads shown and swapped, against the stand-in config and ad server,
 * and the "ad" interface its pages call, against the stand-in tracking server. AnimatedViewAnimator lets the
 * banner's ViewSwitcher animate as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnimatedViewAnimator.class)
public class JallaTixAdWordBannerTest {

    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private AdServer server;
    private TrackServer track;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        track = new TrackServer();
        // the SDK's app and device info are made once a process; each test's application is a new one
        ReflectionHelpers.setStaticField(JallaTixAppInfo.class, "isInited", false);
        ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
        JallaTixConfigureModule.getInstance().destroy();
        JallaTixAdModule.sInstance = null;
        JallaTixAdModule.setConfigureUrl(server.url("/svrinfo"));
        JallaTixTrackModule.sInstance = null;
        JallaTixTrackModule.setCpaUrl(track.url("/cpa"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a device has an id and names its network, which Robolectric leaves out
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2e8c1a9b3d4e70");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop();
        track.stop();
    }

    private JallaTixAdWordBanner banner() {
        JallaTixAdWordBanner banner = new JallaTixAdWordBanner(activity, "pub1", "shoes", "cd1");
        banner.setJallaTixAdViewListener(new IJallaTixAdViewListener() {
            public void onJallaTixAdViewClick(Object ad) { heard.add("click"); }
            public void onJallaTixAdViewClose(Object ad) { heard.add("close"); }
            public void onJallaTixAdViewError(Object ad) { heard.add("error"); }
            public void onJallaTixAdViewHide(Object ad) { heard.add("hide"); }
            public void onJallaTixAdViewShow(Object ad) { heard.add("show"); }
            public void onJallaTixAdViewUpdate(Object ad) { heard.add("update"); }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        return banner;
    }

    @Test
    public void wordBannerShowsItsAdsAndSwapsThem() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.25);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        JallaTixAdWordBanner banner = banner();
        banner.setBannerAttribute(300, 40);
        banner.setWordAttribute("14px", "#80FF0000", "#FFFFFFFF");
        expect("show");
        assertEquals(300, banner.viewSwitcher.getLayoutParams().width);
        String first = shown(banner);
        assertTrue(first, first.startsWith("<style>body{font-size:14px;color:rgba(255,0,0,0.5019607843137255);"
                + "background-color:rgba(255,255,255,1.0);}</style><html>"));
        assertTrue(first, first.contains(">shoes ad ") && first.contains("pub1 com.cydenia 52.5,13.25"));

        // the next ad, after the refresh time, slides in over it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        expect("show");
        String second = shown(banner);
        assertTrue(second, second.contains(">shoes ad ") && !second.equals(first));
    }

    /** The page of the ad the banner shows, once its animation ended. */
    private String shown(JallaTixAdWordBanner banner) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(banner.viewSwitcher.getCurrentView(), banner.frontWebView);
        return shadowOf(banner.frontWebView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void serverDownIsTheListenersError() throws Exception {
        server.stop();
        JallaTixAdWordBanner banner = banner();
        expect("error");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void pagesCallTheAdInterface() throws Exception {
        JallaTixAdWordBanner banner = banner();
        expect("show");
        // the page runs its script, which reaches the banner through the "ad" interface
        assertTrue(banner.frontWebView.getSettings().getJavaScriptEnabled());
        AdJsBridge ad = (AdJsBridge) shadowOf(banner.frontWebView).getJavascriptInterface("ad");

        ad.adtrack(track.url("/t1") + "|" + track.url("/t2"));
        assertEquals("[GET /t1, GET /t2]", received(2).toString());

        // a click on the ad: its landing page opens, the record of its app is saved, the click is tracked
        String lpg = URLEncoder.encode(server.url("/page?title=shoes"), "UTF-8");
        ad.clickAd("action=1&lpg=" + lpg + "&pack=com.example.shoes&adgroupid=g1&adid=a1&token=t1&iso=1");
        expect("click");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("ad " + server.url("/page?title=shoes"), page.getStringExtra("type") + " " + page.getStringExtra("lpg"));
        assertEquals("pub1", AdRecordStore.getRecord("com.example.shoes", false).getString("pid"));
        assertEquals("[AdGroupID=g1, AdID=a1, CustomData=cd1, EventType=2, PublisherID=pub1, Token=t1]", event());

        ad.clickVideo("action=1&lpg=" + lpg);
        expect("click");
        assertEquals("vad", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
        event();

        // an app offered in the page: once the user agrees, the download service gets it, tracked as event 9
        ad.onWebClickAd("action=2&lpg=" + URLEncoder.encode(track.url("/shoes.apk"), "UTF-8") + "&tip=Download%3F&adid=a2");
        expect("click");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle download = shadowOf(activity).getNextStartedService().getBundleExtra("ExtraData");
        assertEquals("0 " + track.url("/shoes.apk"), download.getInt("action") + " " + download.getString("lpg"));
        assertTrue(event().contains("AdID=a2, CustomData=cd1, EventType=9"));

        ad.onWebClickAd("action=4&lpg=" + lpg);
        expect("click");
        assertEquals(server.url("/page?title=shoes"), shadowOf(activity).getNextStartedActivity().getDataString());

        // a number in the page is called only once the user agrees
        ad.onWebClickAd("action=3&lpg=tel://10086&tip=Call%3F");
        expect("click");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Call?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());

        ad.deviceinfo("device");
        shadowOf(Looper.getMainLooper()).idle();
        String call = shadowOf(banner.frontWebView).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:device({") && call.contains("\"deviceId\""));

        // the page asks for the next ad now, then stops the refresh
        ad.requestControl("1");
        expect("show");
        ad.requestControl("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        expect();

        ad.closeWindow();
        expect("close");
        assertNull(banner.getParent());
    }

    /** The fields of the next event the tracking server received, sorted. */
    private String event() throws Exception {
        String request = received(1).get(0);
        assertTrue(request, request.startsWith("GET /cpa?"));
        List<String> fields = Arrays.asList(request.substring(9).split("&"));
        Collections.sort(fields);
        return fields.toString();
    }

    /** The next count requests the tracking server received, sorted. */
    private List<String> received(int count) throws Exception {
        List<String> requests = new ArrayList<String>();
        while (requests.size() < count) {
            shadowOf(Looper.getMainLooper()).idle();
            String request = track.received.poll(10, TimeUnit.SECONDS);
            assertTrue("received " + requests, request != null);
            requests.add(request);
        }
        Collections.sort(requests);
        return requests;
    }

    /** Runs until the listener was called that often; it was called so. */
    private void expect(String... calls) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            assertTrue("heard " + heard, System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (heard.size() < calls.length);
        assertEquals(Arrays.asList(calls), heard);
        heard.clear();
    }
}
