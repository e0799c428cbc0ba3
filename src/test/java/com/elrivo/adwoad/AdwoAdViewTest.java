/*
 * Exercises AdwoAdView banners against the local AdServer. Adding a banner to the layout starts
 * its request, and the listener hears receive or fail. The new BannerWebView becomes banner.ad and
 * the last child after a flip, and the banner asks again after the server's bannerSeconds. An
 * expanded ad holds back the next one until it is restored, and failures, including a stopped
 * server, reach the listener.
 */
package com.elrivo.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import standin.elrivo.AdServer;

/** The banner against the stand-in ad server, from being added to a layout. */
@RunWith(RobolectricTestRunner.class)
public class AdwoAdViewTest {
	private static final String PID = "0123456789abcdef0123456789abcdef";

	private AdServer server;
	private Activity activity;
	/**
	 * Listener events are kept in order, and tests compare the whole list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final AdListener listener = new AdListener() {
		public void onReceiveAd() {
			calls.add("receive");
		}

		public void onFailedToReceiveAd(ErrorCode error) {
			calls.add("fail " + error);
		}

		public void onDismissScreen() {
			calls.add("dismiss screen");
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		AdConfig.setServerUrl(server.url());
		// The server URL is set before any banner is built, so every request reaches this test's
		// server.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Adds a banner for pid to the activity's layout and waits for the listener's count-th call and the flip. */
	private AdwoAdView added(String pid, int count) throws Exception {
		AdwoAdView banner = new AdwoAdView(activity, pid, true, listener);
		// Attaching to the content view starts the banner's request, with width match parent (-1)
		// and height wrap content (-2).
		activity.addContentView(banner, new ViewGroup.LayoutParams(-1, -2));
		await(banner, count);
		return banner;
	}

	/**
	 * First waits, as in the other tests, up to about ten seconds for count calls. It then idles
	 * in 100 ms steps, at most 50 times, while banner.ad is not the last child, so the flip has
	 * finished before asserts run.
	 */
	private void await(AdwoAdView banner, int count) throws Exception {
		for (int i = 0; i < 500 && calls.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A banner with no children, as after a failure, skips this second wait.
		for (int i = 0; i < 50 && (banner.getChildCount() > 0 && banner.ad != banner.getChildAt(banner.getChildCount() - 1)); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String page(BannerWebView ad) throws Exception {
		// Reads the ad's page back from its URL and closes the stream once its bytes are read.
		InputStream in = new URL(ad.adData.url).openStream();
		String page = new String(AdStorage.read(in), "UTF-8");
		in.close();
		return page;
	}

	@Test
	public void bannerShowsItsAdAfterTheFlipAndRefreshes() throws Exception {
		// bannerSeconds sets the refresh interval, so idling 20 seconds later brings the second
		// receive.
		server.bannerSeconds = 20;
		AdwoAdView banner = added(PID, 1);
		assertEquals(Arrays.asList("receive"), calls);
		BannerWebView first = banner.ad;
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(1, banner.getChildCount());
		assertEquals(first.adData.url, shadowOf(first).getLastLoadedUrl());
		// The page echoes the package, form 0 and the display size, showing the request carried
		// them.
		assertTrue(page(first), page(first).contains("for " + activity.getPackageName() + ", form 0, screen "
				+ activity.getResources().getDisplayMetrics().widthPixels + "x" + activity.getResources().getDisplayMetrics().heightPixels));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		await(banner, 2);
		assertEquals(Arrays.asList("receive", "receive"), calls);
		// The refresh swaps in a new view and removes the old one, leaving one child.
		assertNotSame(first, banner.ad);
		assertEquals(View.VISIBLE, banner.ad.getVisibility());
		assertEquals(1, banner.getChildCount());
		assertNull(first.getParent());
	}

	@Test
	public void expandedAdWaitsWithTheNextAndRestores() throws Exception {
		server.bannerSeconds = 20;
		AdwoAdView banner = added(PID, 1);
		BannerWebView ad = banner.ad;
		// The expand link's last field, 400, becomes the ad's layout height.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "adwo://expand,,,-1,,,400");
		assertEquals(400, ad.getLayoutParams().height);
		// A full refresh interval passes and background work gets half a second, yet no new
		// receive arrives while the ad is expanded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("receive"), calls);

		// Restoring brings onDismissScreen and puts the height back to getAdHeight. It also tells
		// the page the restore is complete and stores an "adId=serverStamp=0" entry in adwo_stats.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "adwo://restore");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("receive", "dismiss screen"), calls);
		assertEquals(banner.getAdHeight(), ad.getLayoutParams().height);
		assertEquals("javascript:adwoDoBannerRestoreComplete();", shadowOf(ad).getLastLoadedUrl());
		assertTrue(activity.getSharedPreferences("adwo_stats", 0).contains(ad.adData.adId + "=" + ad.adData.serverStamp + "=0"));
		// Once restored, the held refresh goes ahead and a third call, receive, follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		await(banner, 3);
		assertEquals(Arrays.asList("receive", "dismiss screen", "receive"), calls);
	}

	@Test
	public void serverErrorOrNoServerReachTheListener() throws Exception {
		// A bad id gets ERR_INEXIST_PID and no ad view, and the banner is taken off its parent
		// before the next one is added.
		AdwoAdView banner = added("not a publisher id", 1);
		assertEquals(Arrays.asList("fail -29 ERR_INEXIST_PID"), calls);
		assertEquals(0, banner.getChildCount());
		((ViewGroup) banner.getParent()).removeView(banner);

		// an empty answer is none; the banner asks again
		server.empty = true;
		calls.clear();
		banner = added(PID, 1);
		assertEquals(Arrays.asList("fail 30 OTHER_ERROR_INTERNET"), calls);
		server.empty = false;
		// Thirty seconds after the empty answer the banner asks again and now receives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		await(banner, 2);
		assertEquals(Arrays.asList("fail 30 OTHER_ERROR_INTERNET", "receive"), calls);
		assertEquals(View.VISIBLE, banner.ad.getVisibility());
		((ViewGroup) banner.getParent()).removeView(banner);

		// With the server stopped the request fails with the same error 30 as an empty answer.
		server.stop();
		calls.clear();
		added(PID, 1);
		assertEquals(Arrays.asList("fail 30 OTHER_ERROR_INTERNET"), calls);
	}
}
