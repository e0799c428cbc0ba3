package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdBannerListener;
import com.jallatix.android.JallaTixAdNative;
import com.jallatix.android.JallaTixAdNativeListener;
import com.jallatix.android.JallaTixCoreManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.jallatix.AdServer;

/**
 * com.jallatix.android: a banner and a native ad, which the stand-in core (AdCore) gets from the stand-in ad
 * server; the app shows both, with the native ad's title under them (saved as target/jallatix.png). Returns the
 * calls the app's listeners heard and the native ad's content.
 */
public class JallatixDemo implements DemoActivity.Demo {

	/**
	 * Wrapped by Collections.synchronizedList, so each add from a listener and the containsAll
	 * check in await take the list's lock. The list belongs to the demo instance and is never
	 * cleared, so a second call to run still holds the first run's entries.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public String name() {
		return "jallatix ads";
	}

	@Override
	public String run(Activity activity) throws Exception {
		// The two ids given to the server are the ones the banner and the native ad below are
		// created with.
		AdServer server = new AdServer("demo-banner", "demo-native");
		try {
			// Set before either ad is built.
			JallaTixCoreManager.setCorePageUrl(server.url("/core.html"));
			// the window manager shows the app's window, which Robolectric leaves hidden: a native ad counts as
			// shown once its window is
			activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
			LinearLayout column = new LinearLayout(activity);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setBackgroundColor(Color.WHITE);
			ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
			screen.addView(column);

			// Each banner callback records one phrase; only "banner shown" is awaited, so an error
			// appears only in the returned text.
			JallaTixAdBanner banner = new JallaTixAdBanner(activity, "demo-banner");
			banner.setJallaTixAdBannerListener(new JallaTixAdBannerListener() {
				public void onJallaTixBannerShow(JallaTixAdBanner ad) { heard.add("banner shown"); }
				public void onJallaTixBannerClick(JallaTixAdBanner ad) { heard.add("banner clicked"); }
				public void onJallaTixBannerError(JallaTixAdBanner ad, String error) { heard.add("banner error " + error); }
				public void onJallaTixBannerPopupWindow(JallaTixAdBanner ad) { heard.add("banner popup"); }
				public void onJallaTixBannerHideWindow(JallaTixAdBanner ad) { heard.add("banner hidden"); }
			});
			column.addView(banner.getAdView());

			JallaTixAdNative nativeAd = new JallaTixAdNative(activity, "demo-native", 320, 120);
			// Every native callback is recorded, but run waits only for "native shown", which the
			// comment above ties to the window being shown.
			nativeAd.setJallaTixAdNativeListener(new JallaTixAdNativeListener() {
				public void onJallaTixContentSuccess(JallaTixAdNative ad) { heard.add("native content"); }
				public void onJallaTixContentFailed(JallaTixAdNative ad, String error) { heard.add("native content failed " + error); }
				public void onJallaTixNativeShow(JallaTixAdNative ad) { heard.add("native shown"); }
				public void onJallaTixNativeSuccess(JallaTixAdNative ad) { heard.add("native loaded"); }
				public void onJallaTixNativeError(JallaTixAdNative ad, String error) { heard.add("native error " + error); }
				public void onJallaTixNativeClick(JallaTixAdNative ad) { heard.add("native clicked"); }
				public void onJallaTixNativePopupWindow(JallaTixAdNative ad) { heard.add("native popup"); }
				public void onJallaTixNativeHideWindow(JallaTixAdNative ad) { heard.add("native hidden"); }
			});
			column.addView(nativeAd.getAdView());
			// Both phrases must be heard. After 10 s await gives up without an error and the demo
			// carries on, so a missing ad shows only as an absent phrase in the result.
			await("banner shown", "native shown");
			// The title line goes below both ad views, as the column's third child.
			TextView title = new TextView(activity);
			title.setText("native ad: " + nativeAd.getContent().get("title"));
			title.setTextColor(Color.BLACK);
			title.setPadding(16, 8, 16, 8);
			column.addView(title);

			// String.valueOf turns a null content into the text "null" rather than throwing.
			String content = String.valueOf(nativeAd.getContent());
			String png = ExampleLauncher.savePng(activity, "jallatix");

			// Both ads are destroyed before their column leaves the screen.
			banner.destroyAdView();
			nativeAd.destroyAdView();
			screen.removeView(column);
			return "listeners heard " + heard + "; native ad content " + content + "; screen: " + png;
		} finally {
			// In finally, so the server stops even when an ad call or the screenshot throws.
			server.stop();
		}
	}

	/** Runs the main looper until the listeners heard each of calls. */
	private void await(String... calls) throws Exception {
		// Each pass advances the main looper by 20 ms of simulated time, running the work posted
		// to it, then sleeps 5 ms of real time. The loop ends when every named call is in heard or
		// when 10 s of wall time have passed, whichever comes first, and it never throws on
		// timeout.
		for (long end = System.currentTimeMillis() + 10000; !heard.containsAll(Arrays.asList(calls))
				&& System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
