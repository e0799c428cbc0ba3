/*
 * Takes AdDisplay full-screen ads from prepare to dismiss against the local AdServer. prepareAd
 * fetches and caches an ad and reports receive then load to the listener. displayAd and the page's
 * links then drive listener calls, screen orientation and the daily show count. setUp resets the
 * static AdConfig and AdDisplay fields that every AdDisplay reads, so one test's ad type, space
 * ids or limits do not leak into the next.
 */
package com.elrivo.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.calvidor.adsdk.FullScreenAd;

import standin.elrivo.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdDisplayTest {
	/**
	 * The server accepts this id and answers "not a publisher id" with WRONG_SDK_PID.
	 */
	private static final String PID = "0123456789abcdef0123456789abcdef";

	private AdServer server;
	private Activity activity;
	/**
	 * Listener events are recorded in order, and tests compare the whole list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final FullScreenAdListener listener = new FullScreenAdListener() {
		public void onReceiveAd() {
			calls.add("receive");
		}

		public void onAdDismiss() {
			calls.add("dismiss");
		}

		public void onLoadAdComplete() {
			calls.add("load");
		}

		public void onFailedToReceiveAd(ErrorCode error) {
			calls.add("fail " + error);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		// Must be set before any AdDisplay is built, so requests go to this test's server.
		AdConfig.setServerUrl(server.url());
		AdDisplay.adType = 0;
		AdConfig.adSpaceIds = new int[0];
		AdConfig.dailyShowLimit = 0;
		AdConfig.dailyLimitReached = 0;
		activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Idles the main looper and sleeps 20 ms for up to 500 rounds (about ten seconds), stopping as
	 * soon as calls holds count entries. On timeout it returns quietly and the asserts that follow
	 * catch the shortfall.
	 */
	private void await(int count) throws Exception {
		for (int i = 0; i < 500 && calls.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private AdDisplay prepared(String pid) throws Exception {
		AdDisplay display = new AdDisplay(activity, pid, true, listener);
		// Form 2 is the value the served page echoes back as "form 2".
		display.setDesireAdForm((byte) 2);
		display.prepareAd();
		// A success yields receive and load. A failure yields one call, so the loop runs its full
		// limit before returning.
		await(2);
		return display;
	}

	/** Shows the prepared ad and lets its page finish loading, as the web view does. */
	private WebViewClient shown(AdDisplay display) {
		display.displayAd();
		WebViewClient client = shadowOf(display.adWebView).getWebViewClient();
		// The test calls onPageFinished itself with the ad's local URL, the step that lets the
		// shown ad go on.
		client.onPageFinished(display.adWebView, display.currentAd.localUrl);
		return client;
	}

	@Test
	public void fullScreenAdFromPrepareToDismiss() throws Exception {
		AdDisplay display = prepared(PID);
		assertEquals(Arrays.asList("receive", "load"), calls);
		String url = display.currentAd.localUrl;
		String page = new String(Files.readAllBytes(new File(url.substring(7, url.indexOf('?'))).toPath()), "UTF-8");
		assertTrue(page, page.contains("for " + activity.getPackageName() + ", form 2, screen "
				+ display.displayMetrics.widthPixels + "x" + display.displayMetrics.heightPixels));

		WebViewClient client = shown(display);
		// A shown full-screen ad locks the activity to portrait; dismissing it returns the
		// orientation to unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(display, display.adWebView.getParent());
		assertEquals("javascript:adwoFSAdHasShown(0);", shadowOf(display.adWebView).getLastLoadedUrl());
		// Showing counts once toward the stored daily count for AdConfig.today.
		assertEquals(1, AdStorage.getDailyShowCount(activity, AdConfig.today));

		// An ordinary link starts an activity whose data is that URL.
		client.shouldOverrideUrlLoading(display.adWebView, "http://127.0.0.1/landing");
		assertEquals("http://127.0.0.1/landing", shadowOf(activity).getNextStartedActivity().getDataString());

		client.shouldOverrideUrlLoading(display.adWebView, "adwo://close");
		assertEquals(Arrays.asList("receive", "load", "dismiss"), calls);
		assertNull(display.getParent());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void listedAdsShowInTurnEveryThreeSeconds() throws Exception {
		// Type 1 with two space ids makes prepare fill adList with two ads.
		AdDisplay.setAdType(1);
		AdConfig.setAdSpaceIds(new int[] { 1, 2 });
		AdDisplay display = prepared(PID);
		assertEquals(Arrays.asList("receive", "load"), calls);
		assertEquals(2, display.adList.size());

		display.displayAd();
		shadowOf(Looper.getMainLooper()).idle();
		AdWebView first = display.adWebView;
		assertEquals(((AdInfo) display.adList.get(0)).url, shadowOf(first).getLastLoadedUrl());
		// Three seconds later the second ad's URL is in a new web view and the first has been
		// removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(((AdInfo) display.adList.get(1)).url, shadowOf(display.adWebView).getLastLoadedUrl());
		assertNull(first.getParent());
		AdWebView second = display.adWebView;
		// The list does not wrap: after three more seconds the second view is still the only child
		// and no message 0 is pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(second, display.adWebView);
		assertEquals(1, display.getChildCount());
		assertFalse(display.mHandler.hasMessages(0));
	}

	@Test
	public void serverErrorReachesTheListener() throws Exception {
		prepared("not a publisher id");
		assertEquals(Arrays.asList("fail -29 WRONG_SDK_PID"), calls);

		// The type 1 request path reports the same error for a bad id.
		AdDisplay.adType = 1;
		calls.clear();
		prepared("not a publisher id");
		assertEquals(Arrays.asList("fail -29 WRONG_SDK_PID"), calls);

		// an empty answer is none
		server.empty = true;
		calls.clear();
		prepared(PID);
		// The empty answer is reported as error 30.
		assertEquals(Arrays.asList("fail 30 OTHER_ERROR_INTERNET"), calls);
	}

	@Test
	public void creativeWithoutIndexFails() throws Exception {
		// Without an index file the creative still counts as received, then fails with 36, and its
		// media cache directory is removed.
		server.packIndex = false;
		AdDisplay display = prepared(PID);
		assertEquals(Arrays.asList("receive", "fail 36 OTHER_ERROR_DOWNLOADING_AD_RESOURCES"), calls);
		assertFalse(new File(AdConfig.mediaCacheDir + display.currentAd.adId).exists());
	}

	@Test
	public void dailyShowLimitStopsTheNextAd() throws Exception {
		// the day's first show reaches a limit of 1
		AdConfig.setDailyShowLimit(1);
		shown(prepared(PID));
		// The show that reaches the limit sets dailyLimitReached to 1.
		assertEquals(1, AdConfig.dailyLimitReached);

		calls.clear();
		// The limit check fails at once inside prepareAd, so calls is read without waiting.
		new AdDisplay(activity, PID, true, listener).prepareAd();
		assertEquals(Arrays.asList("fail 37 OTHER_ERROR_DAILY_LIMIT"), calls);
	}

	@Test
	public void adsWithOneShowUrlAreOneInASet() {
		// Two separate FullScreenAd objects with the same showURL are equal in a set, which keeps
		// only one.
		Set<FullScreenAd> ads = new HashSet<FullScreenAd>();
		ads.add(new FullScreenAd() {{ showURL = "http://127.0.0.1/show/1"; }});
		ads.add(new FullScreenAd() {{ showURL = "http://127.0.0.1/show/1"; }});
		assertEquals(1, ads.size());
	}
}
