package com.elrivo.adwoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import standin.elrivo.AdServer;

/** The commands a creative sends, from its call to what it brings about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreativeCommandsTest {
	private AdServer server;
	private Activity activity;
	/**
	 * Filled only by the full-screen listener's onAdDismiss, so a test can count how many closes
	 * reached that listener.
	 */
	private final List<String> dismissed = new ArrayList<String>();
	private AdDisplay display;
	private AdWebView full;
	private BannerWebView banner;

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The other listener callbacks are left empty; only dismissals matter to these tests.
		display = new AdDisplay(activity, "0123456789abcdef0123456789abcdef", true, new FullScreenAdListener() {
			public void onReceiveAd() {}
			public void onLoadAdComplete() {}
			public void onFailedToReceiveAd(ErrorCode error) {}
			public void onAdDismiss() {
				dismissed.add("onAdDismiss");
			}
		});
		// The ad id 1001 set here is the one that later appears in the "adwo_stats" key the
		// landing-page test expects.
		display.currentAd = new AdInfo();
		display.currentAd.adId = 1001;
		display.displayAd();
		// The full-screen WebView that displayAd created, read through the package-visible field.
		full = display.adWebView;
		AdRequest ad = new AdRequest();
		ad.adId = 7;
		AdwoAdView bannerView = new AdwoAdView(activity, "0123456789abcdef0123456789abcdef", true, null);
		// The banner is built from ad id 7, which the photo test expects back as the upload field
		// "slot=7".
		banner = new BannerWebView(ad, activity);
		bannerView.addView(banner);
		// Attaching the banner gives it a parent: the banner video is expected to join that
		// parent, and the audio test removes the banner from it to stop playback.
		activity.addContentView(bannerView, new android.view.ViewGroup.LayoutParams(320, 50));
	}

	@After
	public void tearDown() {
		// The overlay is obtained per activity; destroying it here keeps one test's overlay out of
		// the next.
		AdOverlay.getInstance(activity).destroy();
		server.stop();
	}

	private static void send(WebView view, String command) {
		// The client must claim the URL by returning true; idling afterwards runs whatever the
		// command posted, so its effects can be asserted right after send.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "adwo://" + command));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for threads until the view loaded the url. */
	private static void await(WebView view, String url) throws Exception {
		// At most 500 rounds of 20 ms, about 10 s, idling each round because background threads
		// post their callback loads to the main looper; the final assertEquals reports the URL
		// actually seen on timeout.
		for (int i = 0; i < 500 && !url.equals(shadowOf(view).getLastLoadedUrl()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
	}

	/**
	 * Encoded bytes of a solid opaque bitmap of the given size, used both as served media and as a
	 * camera picture; the quality 90 matters only for JPEG.
	 */
	private static byte[] image(int width, int height, Bitmap.CompressFormat format) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 90, out);
		return out.toByteArray();
	}

	@Test
	public void contactCalendarEventAndReminderAreSaved() {
		// The banner's bridge is an AdwoProtocol while the full view's is a WebViewJsBridge, both
		// registered under "adwo".
		AdwoProtocol bridge = (AdwoProtocol) shadowOf(banner).getJavascriptInterface("adwo");
		// Fields are separated by ",,,"; this contact yields three inserts (raw contact, name,
		// phone), rows 0 to 2 below.
		bridge.adwoDoGetAddressBookInfo("Li Lei,,,13800000000");
		assertEquals("javascript:adwoDidSaveToAddressBook();", shadowOf(banner).getLastLoadedUrl());
		// The reminder command comes first: its 15 is the minute count written with the event
		// saved next, row 4 below.
		send(banner, "reminder,,,15");
		bridge.adwoDoGetReminderInfo("Sale,,,Spring sale,,,2026-03-01 10:00:00,,,2026-03-01 12:00:00");
		assertEquals("javascript:adwoDidSaveToReminder();", shadowOf(banner).getLastLoadedUrl());
		((WebViewJsBridge) shadowOf(full).getJavascriptInterface("adwo"))
				.adwoDoGetCalendarEventInfo("Show,,,Evening show,,,2026-03-02 20:00:00,,,2026-03-02 22:00:00");
		assertEquals("javascript:adwoDidSaveToCalendar();", shadowOf(full).getLastLoadedUrl());

		// Inserts are checked in order across both views: contact rows 0 to 2, the reminder's
		// event 3 and reminder 4, the calendar event 5; six in total shows the calendar event adds
		// no reminder row.
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, rows.get(0).getUri());
		assertEquals("Li Lei", rows.get(1).getContentValues().get(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		assertEquals("13800000000", rows.get(2).getContentValues().get(ContactsContract.CommonDataKinds.Phone.NUMBER));
		assertEquals("Sale", rows.get(3).getContentValues().get(CalendarContract.Events.TITLE));
		assertEquals(CalendarContract.Reminders.CONTENT_URI, rows.get(4).getUri());
		assertEquals(15, rows.get(4).getContentValues().get(CalendarContract.Reminders.MINUTES));
		assertEquals("Show", rows.get(5).getContentValues().get(CalendarContract.Events.TITLE));
		assertEquals(6, rows.size());
	}

	@Test
	public void photoWithTheAdImageIsUploaded() throws Exception {
		server.media.put("badge.png", image(40, 20, Bitmap.CompressFormat.PNG));
		// Values after "x_", "y_", "width_", "height_" and "upload_" set up the capture; the
		// upload URL is where the taken photo is posted.
		send(banner, "camera,,,x_0,,,y_0,,,width_320,,,height_240,,,upload_" + server.url() + "upload");
		((AdwoProtocol) shadowOf(banner).getJavascriptInterface("adwo"))
				.adwoFetchCameraAssociatedImageInfo("10_10_40_20_1_" + server.url() + "media/badge.png");
		// The image info is underscore-separated with the image's URL last; its first four values
		// 10, 10, 40, 20 match where the drag below starts and the badge's size.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(banner.dialog.isShowing());
		// The creative learns the ad image finished downloading before any capture.
		await(banner, "javascript:adwoCameraImageCompleteDownload(1);");

		CameraAdView camera = banner.cameraView;
		Camera device = camera.camera;
		// the ad image at 10,10 is dragged 20 right and 10 down, then tapped where it lies
		float[][] touches = { { MotionEvent.ACTION_DOWN, 5, 5 }, { MotionEvent.ACTION_MOVE, 25, 15 },
				{ MotionEvent.ACTION_UP, 25, 15 }, { MotionEvent.ACTION_DOWN, 5, 5 }, { MotionEvent.ACTION_UP, 5, 5 } };
		for (float[] touch : touches)
			camera.adImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) touch[0], touch[1], touch[2], 0));
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) camera.adImageView.getLayoutParams();
		// Worked numbers: the drag moves from 5,5 to 25,15 in the image's own coordinates, so the
		// margins go from 10,10 to 10+20 and 10+10, that is 30 and 20.
		assertEquals(Arrays.asList(30, 20), Arrays.asList(place.leftMargin, place.topMargin));
		// Feeds the picture callback a 640 by 480 JPEG as the camera would.
		camera.pictureCallback.onPictureTaken(image(640, 480, Bitmap.CompressFormat.JPEG), camera.camera);
		String photo = server.url() + "media/photo0.jpg";
		await(banner, "javascript:adwoPhotoTakenComplete('" + photo + "');");
		// The first upload's first field carries the banner's ad id, the second the local file
		// name as "image=" plus digits.
		assertEquals("slot=7", server.uploads.get(0).get(0));
		assertTrue(server.uploads.get(0).get(1), server.uploads.get(0).get(1).matches("image=\\d+\\.jpg"));
		Bitmap upright = BitmapFactory.decodeByteArray(server.media.get("photo0.jpg"), 0, server.media.get("photo0.jpg").length);
		// The 640 by 480 capture arrives as 480 by 640, so it was turned a quarter before the
		// upload.
		assertEquals(Arrays.asList(480, 640), Arrays.asList(upright.getWidth(), upright.getHeight()));
		// substring(6) drops "image=" to get the file name kept under "adwo" in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "adwo/" + server.uploads.get(0).get(1).substring(6)).exists());

		// With the server stopped the upload fails, and the creative is told with the string
		// 'null'.
		server.stop();
		camera.pictureCallback.onPictureTaken(image(640, 480, Bitmap.CompressFormat.JPEG), camera.camera);
		await(banner, "javascript:adwoPhotoTakenComplete('null');");
		// Clicking this child ends the capture: the dialog closes and the camera device taken
		// earlier is released.
		camera.findViewById(103).performClick();
		assertFalse(banner.dialog.isShowing());
		assertTrue(shadowOf(device).isReleased());
	}

	/**
	 * Shadow that makes Camera.open return null, so the camera command meets a device without a
	 * camera.
	 */
	@Implements(Camera.class)
	public static class NoCamera {
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void withoutACameraAToastSaysSo() {
		send(banner, "camera,,,x_0,,,y_0,,,width_320,,,height_240,,,upload_" + server.url() + "upload");
		// Called on the banner directly instead of through its bridge; either way the camera open
		// fails and a toast follows.
		banner.fetchCameraAssociatedImageInfo("10_10_40_20_1_" + server.url() + "media/badge.png");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("调用拍摄功能失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imagesAreSavedToTheAlbum() throws Exception {
		server.media.put("poster.png", image(8, 8, Bitmap.CompressFormat.PNG));
		// The album copy keeps the file name from the URL.
		File saved = new File(AdConfig.albumDir, "poster.png");
		for (WebView view : new WebView[] { full, banner }) {
			// Deleted before each view so the byte comparison proves this view's save wrote the
			// file.
			saved.delete();
			send(view, "save,,," + server.url() + "media/poster.png");
			await(view, "javascript:adwoSaveToAlbumComplete();");
			assertTrue(Arrays.equals(server.media.get("poster.png"), Files.readAllBytes(saved.toPath())));
		}
		List<android.content.Intent> broadcasts = shadowOf(activity).getBroadcastIntents();
		// Each save ends with a broadcast whose data is the saved file's URI; the last one is
		// checked.
		assertEquals(Uri.fromFile(saved), broadcasts.get(broadcasts.size() - 1).getData());
	}

	@Test
	public void videoCompletionReachesTheCreative() throws Exception {
		// The full-screen ad plays in a dialog whose content's first child is the VideoView; the
		// banner instead adds its VideoView next to itself.
		send(full, "video,,,http://127.0.0.1/ad.mp4");
		Dialog dialog = ShadowDialog.getLatestDialog();
		VideoView video = (VideoView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/ad.mp4", shadowOf(video).getVideoURIString());
		// Completion is fired by hand with a null player, so the completion path must not use the
		// player argument.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(dialog.isShowing());
		assertEquals("javascript:adwoDoPlayVideoComplete();", shadowOf(full).getLastLoadedUrl());

		send(banner, "video,,,http://127.0.0.1/ad.mp4");
		video = banner.videoView;
		assertEquals(banner.getParent(), video.getParent());
		// The static audioPlaying flag is true while the banner's video plays and false once it
		// completes.
		assertTrue(BannerWebView.audioPlaying);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertNull(video.getParent());
		assertFalse(BannerWebView.audioPlaying);
		assertEquals("javascript:adwoDoPlayVideoComplete();", shadowOf(banner).getLastLoadedUrl());
	}

	/**
	 * Counts the created players whose data source is the given one, that is how often that URL
	 * was played.
	 */
	private static int plays(List<MediaPlayer> players, DataSource source) {
		int plays = 0;
		for (MediaPlayer player : players)
			plays += source.equals(shadowOf(player).getDataSource()) ? 1 : 0;
		return plays;
	}

	@Test
	public void audioPlaysTheGivenTimesAndStopsWithTheBanner() throws Exception {
		String url = server.url() + "media/tune.mp3";
		DataSource source = DataSource.toDataSource(activity, Uri.parse(url));
		// Registers a 100 ms duration with no preparation delay, so each play completes once 100
		// ms of looper time pass.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(100, 0));
		// A copy-on-write list because players may be created off the test thread while the test
		// iterates it.
		final List<MediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// A count of 2 gives two players for the URL, after which audioPlaying is false and
		// loopCount has come down to 0.
		send(banner, "audio,,,2,,," + url);
		// Sleeping lets the playing thread work and each 100 ms idle completes a play; about 100
		// rounds at most.
		for (int i = 0; i < 100 && BannerWebView.audioPlaying; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(2, plays(players, source));
		assertEquals(0, banner.loopCount);

		// With a count of 3 the test waits for the third player to really play, then detaches the
		// banner: no fourth play starts and audioPlaying turns false.
		send(banner, "audio,,,3,,," + url);
		for (int i = 0; i < 100 && (plays(players, source) < 3 || !shadowOf(players.get(players.size() - 1)).isReallyPlaying()); i++)
			Thread.sleep(20);
		((android.view.ViewGroup) banner.getParent()).removeView(banner);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3, plays(players, source));
		assertFalse(BannerWebView.audioPlaying);

		// Without a count the full view plays once; after 200 ms the last player is in the END
		// state, that is released.
		send(full, "audio,,," + url);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
	}

	@Test
	public void microphoneLevelGoesToTheCreativeUntilStopped() {
		send(full, "mic");
		// The first level is reported as soon as "mic" runs, before any time passes.
		assertEquals("javascript:adwoFetchAudioPower(0.0);", shadowOf(full).getLastLoadedUrl());
		send(full, "micstop");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Stopping is checked by the view's handler having no message under that what after 100 ms
		// of looper time.
		assertFalse(full.handler.hasMessages(6));
		send(banner, "mic");
		assertEquals("javascript:adwoFetchAudioPower(0.0);", shadowOf(banner).getLastLoadedUrl());
		send(banner, "micstop");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(banner.handler.hasMessages(6));
	}

	@Test
	public void vibrates() {
		send(banner, "vibrate,,,300");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibrate value is the duration in milliseconds handed to the Vibrator.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void landingPageOpensInTheOverlayAndCloses() throws Exception {
		// With these values the overlay slides in (TranslateAnimation); the banner's "2,,,2"
		// values below make it fade (AlphaAnimation) and close itself.
		shadowOf(full).getWebViewClient().shouldOverrideUrlLoading(full, "adwo://browse,,,0,,,1,,,0,,,http://127.0.0.1/landing");
		AdOverlay overlay = AdOverlay.getInstance(activity);
		assertTrue(overlay.rootLayout.getAnimation() instanceof android.view.animation.TranslateAnimation);
		shadowOf(Looper.getMainLooper()).idle();
		// Showing the landing page takes the full-screen display off its parent.
		assertNull(display.getParent());
		assertTrue(overlay.windowRoot.getParent() != null);
		assertEquals("http://127.0.0.1/landing", shadowOf(overlay.webView).getLastLoadedUrl());
		// Two history entries make going back possible, so a finished page shows the previous
		// button.
		shadowOf(overlay.webView).pushEntryToHistory("http://127.0.0.1/landing");
		shadowOf(overlay.webView).pushEntryToHistory("http://127.0.0.1/next");
		shadowOf(overlay.webView).getWebViewClient().onPageFinished(overlay.webView, "http://127.0.0.1/next");
		assertEquals(View.VISIBLE, overlay.previousButton.getVisibility());
		overlay.previousButton.performClick();
		assertEquals(1, shadowOf(overlay.webView).getGoBackInvocations());

		// The overlay's own web view also accepts commands; its video plays in a dialog and is
		// answered there.
		send(overlay.webView, "video,,,http://127.0.0.1/ad.mp4");
		Dialog dialog = ShadowDialog.getLatestDialog();
		VideoView video = (VideoView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(dialog.isShowing());
		assertEquals("javascript:adwoDoPlayVideoComplete();", shadowOf(overlay.webView).getLastLoadedUrl());

		// Closing removes the overlay, tells the full-screen listener once and stores "adId=url"
		// in the "adwo_stats" preferences.
		overlay.closeButton.performClick();
		assertNull(overlay.windowRoot.getParent());
		assertEquals(Arrays.asList("onAdDismiss"), dismissed);
		assertTrue(activity.getSharedPreferences("adwo_stats", 0).contains("1001=http://127.0.0.1/landing"));

		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "adwo://browse,,,2,,,2,,,0,,,http://127.0.0.1/landing");
		overlay = AdOverlay.getInstance(activity);
		assertTrue(overlay.rootLayout.getAnimation() instanceof android.view.animation.AlphaAnimation);
		assertTrue(overlay.windowRoot.getParent() != null);
		// Two seconds of looper time take the faded overlay away without a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(overlay.windowRoot.getParent());
		send(banner, "browse,,,0,,,0,,,0,,,http://127.0.0.1/landing");
		overlay = AdOverlay.getInstance(activity);
		// A "close" from the banner removes the overlay opened by the banner, and the full-screen
		// listener still has heard only the one dismissal.
		send(banner, "close");
		assertNull(overlay.windowRoot.getParent());
		assertEquals(1, dismissed.size());
	}

	@Test
	public void filesDownloadWithAToastAndUnfinishedOnesResume() throws Exception {
		server.media.put("app.apk", "apk bytes".getBytes("UTF-8"));
		String url = server.url() + "media/app.apk";
		send(full, "download,,,0,,," + url);
		File file = new File(AdConfig.mediaCacheDir, "app.apk");
		// Up to 500 rounds of 20 ms for the background download, then an idle so its toast, which
		// names the URL, is posted.
		for (int i = 0; i < 500 && !file.exists(); i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(url));
		assertEquals("apk bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		file.delete();
		// Removing the media makes the second download stall, leaving only the ".tmp" file after
		// 500 ms.
		byte[] apk = server.media.remove("app.apk");
		send(banner, "download,,,1,,," + url);
		File tmp = new File(AdConfig.mediaCacheDir, "app.apk.tmp");
		Thread.sleep(500);
		assertTrue(tmp.exists());
		assertFalse(file.exists());
		server.media.put("app.apk", apk);
		// With the media back, constructing another AdDisplay is expected to finish the stalled
		// download, rename the ".tmp" file and start the installer with the APK MIME type.
		new AdDisplay(activity, "0123456789abcdef0123456789abcdef", true, null);
		for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++)
			Thread.sleep(20);
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
		assertTrue(file.exists());
		assertFalse(tmp.exists());
	}

	@Test
	public void cancelledPromptsAnswerThePage() {
		// Each chrome client gets the full view as the prompting WebView; the view does not decide
		// the outcome.
		WebChromeClient[] clients = { new BannerChromeClient(banner),
				new OverlayChromeClient(AdOverlay.getInstance(activity)), new WebViewChromeClient(full) };
		for (WebChromeClient client : clients) {
			JsPromptResult result = ShadowJsPromptResult.newInstance();
			// The prompt opens a dialog; cancelling it must cancel the JsPromptResult so the page
			// gets an answer.
			client.onJsPrompt(full, "file:///", "Name?", "", result);
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shadowOf(result).wasCancelled());
		}
	}
}
