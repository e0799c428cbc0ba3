package demo;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galribex.AdViewStream;
import com.galribex.common.AdLog;
import com.galribex.interfaces.AdInstlInterface;
import com.galribex.interfaces.AdViewInterface;
import com.galribex.screen.interstitial.AdInstlManager;

import standin.galribex.ConfigServer;

/**
 * com.galribex: a banner and an interstitial of the app's key "demo", whose configs the stand-in config
 * server gives: the banner from the MediaV network (type 62), the interstitial from Baidu's (type 23), both
 * stand-in SDKs. The app shows the banner (target/galribex.png), then the interstitial over it
 * (target/galribex-interstitial.png), clicks the interstitial and closes it, then closes the banner. Returns
 * the calls the app's interfaces heard and the reports the server was sent.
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
			Thread.sleep(500);
			screen.removeView(column);
			return "interfaces heard " + heard + "; server was sent " + server.reports + "; screens: " + png + ", "
					+ interstitialPng;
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
