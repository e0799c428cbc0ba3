package demo;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galribex.AdViewStream;
import com.galribex.AdviewWebView;
import com.galribex.DownloadService;
import com.galribex.common.AdLog;
import com.galribex.interfaces.AdInstlInterface;
import com.galribex.interfaces.AdViewInterface;
import com.galribex.screen.interstitial.AdInstlManager;
import com.kuaiyou.KyAdBaseView;

import standin.galribex.ConfigServer;

/**
 * com.galribex: a banner and an interstitial of the app's key "demo", whose configs the stand-in config
 * server gives: the banner from the MediaV network (type 62), the interstitial from Baidu's (type 23), both
 * stand-in SDKs. The app shows the banner (target/galribex.png), then the interstitial over it
 * (target/galribex-interstitial.png), clicks the interstitial and closes it, then closes the banner. An
 * interstitial of the com.kuaiyou network (type 998, stand-in SDK) then leads to a landing page, which opens in
 * the SDK's browser (target/galribex-browser.png), and to an APK, which the SDK downloads for the installer.
 * Returns the calls the app's interfaces heard, the reports the server was sent, the page and the APK.
 */
public class GalribexDemo implements DemoActivity.Demo {

	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	public String name() {
		return "galribex ads";
	}

	public String run(Activity activity) throws Exception {
		ConfigServer server = new ConfigServer();
		try {
			// the device Robolectric stands for has no id and names no network; a device has both
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4f3a9c2e");
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

			AdLog.setConfigUrl(server.url());
			server.put("banner", "demo", "[{\"nid\": \"mediav-1\", \"type\": 62, \"nname\": \"MediaV\", \"weight\": 100,"
					+ " \"priority\": 1, \"key\": \"demo-banner\"}]");
			server.put("instl", "demo", "[{\"nid\": \"baidu-1\", \"type\": 23, \"nname\": \"Baidu\", \"weight\": 100,"
					+ " \"priority\": 1, \"key\": \"demo-app-id\", \"key2\": \"demo-secret\"}]");
			LinearLayout column = new LinearLayout(activity);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setBackgroundColor(Color.WHITE);
			ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
			screen.addView(column);

			AdViewStream banner = new AdViewStream(activity, "demo");
			banner.setAdViewInterface(new AdViewInterface() {
				public void onReceivedAd() { heard.add("banner onReceivedAd"); }
				public void onFailedReceivedAd(String error) { heard.add("banner onFailedReceivedAd " + error); }
				public void onDisplayAd() { heard.add("banner onDisplayAd"); }
				public void onClickAd() { heard.add("banner onClickAd"); }
				public void onClosedAd() { heard.add("banner onClosedAd"); }
			});
			column.addView(banner, new LinearLayout.LayoutParams(-1, -2));
			await("banner onDisplayAd");
			String png = ExampleLauncher.savePng(activity, "galribex");

			AdInstlManager interstitial = new AdInstlManager(activity, "demo");
			interstitial.setAdViewInterface(new AdInstlInterface() {
				public void onReceivedAd(int type, View view) { heard.add("interstitial onReceivedAd " + type); }
				public void onReceivedAdFailed(String error) { heard.add("interstitial onReceivedAdFailed " + error); }
				public void onDisplayAd() { heard.add("interstitial onDisplayAd"); }
				public void onClickAd() { heard.add("interstitial onClickAd"); }
				public void onAdDismiss() { heard.add("interstitial onAdDismiss"); }
			});
			interstitial.requestAndshow();
			await("interstitial onDisplayAd");
			String interstitialPng = ExampleLauncher.savePng(activity, "galribex-interstitial");
			// the user taps the ad, then its close button
			ViewGroup ad = (ViewGroup) screen.getChildAt(screen.getChildCount() - 1);
			ad.getChildAt(0).performClick();
			ad.getChildAt(1).performClick();
			await("interstitial onClickAd", "interstitial onAdDismiss");
			// and closes the banner with its close button, the last of its views
			banner.getChildAt(banner.getChildCount() - 1).performClick();
			await("banner onClosedAd");

			// an interstitial of the com.kuaiyou network, under the app's second key: its ad leads to a landing page,
			// which opens in the browser
			server.files.put("landing.html", "<html><body>landing page</body></html>".getBytes("UTF-8"));
			KyAdBaseView.link = server.url() + "/files/landing.html";
			server.put("instl", "demo2", "[{\"nid\": \"kuaiyou-1\", \"type\": 998, \"nname\": \"AdView\", \"weight\": 100,"
					+ " \"priority\": 1, \"key\": \"demo-bid\"}]");
			ReflectionHelpers.setStaticField(AdInstlManager.class, "lastRequestTime", 0L);
			interstitial = new AdInstlManager(activity, "demo2");
			interstitial.requestAndshow();
			await("interstitial onReceivedAd 998");
			ad = (ViewGroup) screen.getChildAt(screen.getChildCount() - 1);
			while (shadowOf(activity).getNextStartedActivity() != null) {
				// the activities earlier demos started
			}
			ad.getChildAt(0).performClick();
			Intent page = shadowOf(activity).getNextStartedActivity();
			Activity browser = Robolectric.buildActivity(AdviewWebView.class, page).setup().get();
			String browserPng = ExampleLauncher.savePng(browser, "galribex-browser");
			browser.finish();
			// then to an APK, which the SDK's service downloads and hands to the installer
			server.files.put("game.apk", new byte[50000]);
			KyAdBaseView.link = server.url() + "/files/game.apk";
			ad.getChildAt(0).performClick();
			Robolectric.buildService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
			Intent install = null;
			for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				install = shadowOf(activity).getNextStartedActivity();
			}
			ad.getChildAt(1).performClick();
			KyAdBaseView.link = null;
			Thread.sleep(500);
			screen.removeView(column);
			return "interfaces heard " + heard + "; server was sent " + server.reports + "; the landing page "
					+ page.getStringExtra("url") + " opened in " + page.getComponent().getShortClassName() + "; installer asked for "
					+ install.getData() + " (" + install.getType() + "); screens: " + png + ", " + interstitialPng + ", " + browserPng;
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper until the interfaces heard each of calls. */
	private void await(String... calls) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !heard.containsAll(Arrays.asList(calls))
				&& System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
