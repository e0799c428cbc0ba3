package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydenia.R;
import com.jallatix.android.IJallaTixAdViewListener;
import com.jallatix.android.JallaTixActivity;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdBannerListener;
import com.jallatix.android.JallaTixAdNative;
import com.jallatix.android.JallaTixAdNativeListener;
import com.jallatix.android.JallaTixAdPoster;
import com.jallatix.android.JallaTixAdModule;
import com.jallatix.android.JallaTixAdPosterListener;
import com.jallatix.android.JallaTixAdWordBanner;
import com.jallatix.android.JallaTixBaiduBar;
import com.jallatix.android.JallaTixCoreManager;
import com.jallatix.android.JallaTixEntryService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.jallatix.AdServer;
import standin.jallatix.EntryServer;

/**
 * com.jallatix.android: a banner and a native ad, which the stand-in core (AdCore) gets from the stand-in ad
 * server; the app shows both, with the native ad's title, the search bar and a word banner, which gets its ad
 * from the stand-in ad server itself, under them (saved as target/jallatix.png). Then a full-screen poster, which the core opens in a JallaTixActivity (target/jallatix-poster.png),
 * and the search bar's result screen (target/jallatix-search.png), both started as the platform starts the
 * activity the SDK asks for. The SDK's start also asks the stand-in entry server for a newer core, whose jar it
 * saves. Returns the calls the app's listeners heard, the screens' pages and the core saved.
 */
public class JallatixDemo implements DemoActivity.Demo {

	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public String name() {
		return "jallatix ads";
	}

	@Override
	public String run(Activity activity) throws Exception {
		AdServer server = new AdServer("demo-banner", "demo-native", "demo-poster");
		EntryServer entry = new EntryServer("6.4.0");
		try {
			JallaTixCoreManager.setCorePageUrl(server.url("/core.html"));
			JallaTixEntryService.setEntryUrl(entry.url("/d/"));
			// the id each device has and the network it names, which Robolectric leaves unset; the entry server is
			// sent a device id made from it, the word banner's ad server the network
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2e8c1a9b3d4e70");
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
			// the window manager shows the app's window, which Robolectric leaves hidden: a native ad counts as
			// shown once its window is
			activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
			LinearLayout column = new LinearLayout(activity);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setBackgroundColor(Color.WHITE);
			ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
			screen.addView(column);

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
			await("banner shown", "native shown");
			TextView title = new TextView(activity);
			title.setText("native ad: " + nativeAd.getContent().get("title"));
			title.setTextColor(Color.BLACK);
			title.setPadding(16, 8, 16, 8);
			column.addView(title);
			// the user types a keyword into the search bar
			JallaTixBaiduBar bar = new JallaTixBaiduBar(activity);
			column.addView(bar);
			EditText input = (EditText) bar.getChildAt(1);
			input.setText("jallatix");
			// and a word banner, which asks the ad server that the config server names for an ad of its keyword
			JallaTixAdModule.setConfigureUrl(server.url("/svrinfo"));
			JallaTixAdWordBanner words = new JallaTixAdWordBanner(activity, "demo-publisher", "jallatix", null);
			words.setWordAttribute("16px", "#FF202020", "#FFF0F0F0");
			words.setJallaTixAdViewListener(new IJallaTixAdViewListener() {
				public void onJallaTixAdViewShow(Object ad) { heard.add("word banner shown"); }
				public void onJallaTixAdViewError(Object ad) { heard.add("word banner error"); }
				public void onJallaTixAdViewClick(Object ad) { heard.add("word banner clicked"); }
				public void onJallaTixAdViewClose(Object ad) { heard.add("word banner closed"); }
				public void onJallaTixAdViewHide(Object ad) { heard.add("word banner hidden"); }
				public void onJallaTixAdViewUpdate(Object ad) { heard.add("word banner updated"); }
			});
			// the app's grey behind it: Robolectric's WebView draws no page
			words.setBackgroundColor(Color.LTGRAY);
			column.addView(words, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
			await("word banner shown");

			String content = String.valueOf(nativeAd.getContent());
			String png = ExampleLauncher.savePng(activity, "jallatix");

			JallaTixAdPoster poster = new JallaTixAdPoster(activity, "demo-poster", JallaTixAdPoster.SIZE_FULL_SCREEN);
			poster.setJallaTixAdPosterListener(new JallaTixAdPosterListener() {
				public void onJallaTixPosterPreShow() { heard.add("poster ready"); }
				public void onJallaTixPosterError(String error) { heard.add("poster error " + error); }
				public void onJallaTixPosterClick() { heard.add("poster clicked"); }
				public void onJallaTixPosterClose() { heard.add("poster closed"); }
			});
			await("poster ready");
			poster.show();
			Activity posterScreen = started(activity);
			String posterPng = ExampleLauncher.savePng(posterScreen, "jallatix-poster");
			View close = posterScreen.findViewById(R.id.webview_close_button);
			String posterPage = shadowOf((WebView) close.getParent()).getLastLoadedUrl();
			close.performClick();
			await("poster closed");

			// and searches: JallaTixActivity shows the results, from the search address set here
			JallaTixActivity.setSearchUrl(server.url("/page?title="));
			input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			Activity results = started(activity);
			String searchPng = ExampleLauncher.savePng(results, "jallatix-search");
			String searchPage = shadowOf((WebView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();

			File core = new File(activity.getFilesDir(), "sdvsdk.jar");
			for (long end = System.currentTimeMillis() + 10000; !core.exists() && System.currentTimeMillis() < end; Thread.sleep(5)) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}

			banner.destroyAdView();
			nativeAd.destroyAdView();
			screen.removeView(column);
			return "listeners heard " + heard + "; native ad content " + content + "; screen: " + png + "; poster page "
					+ posterPage + " shown full screen: " + posterPng + "; search results " + searchPage + ": " + searchPng
					+ "; core " + entry.version + " offered, saved as " + core.getName() + ": " + core.length() + " bytes";
		} finally {
			entry.stop();
			server.stop();
		}
	}

	/** Runs the main looper until the listeners heard each of calls. */
	private void await(String... calls) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !heard.containsAll(Arrays.asList(calls))
				&& System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The JallaTixActivity the SDK asked the platform for, started as the platform starts it. */
	private Activity started(Activity activity) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null && JallaTixActivity.class.getName().equals(intent.getComponent().getClassName())) {
				return Robolectric.buildActivity(JallaTixActivity.class, intent).setup().get();
			}
		}
		throw new IllegalStateException("no JallaTixActivity was started");
	}
}
