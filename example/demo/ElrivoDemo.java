package demo;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elrivo.adwoad.AdConfig;
import com.elrivo.adwoad.AdDisplay;
import com.elrivo.adwoad.AdListener;
import com.elrivo.adwoad.AdwoAdView;
import com.elrivo.adwoad.ErrorCode;
import com.elrivo.adwoad.FullScreenAdListener;

import standin.elrivo.AdServer;

/**
 * com.elrivo: a banner above a button that asks the stand-in ad server for a full-screen ad. The banner
 * turns its ad into view with a flip (the screen is saved as target/elrivo.png; the app gives the banner's
 * place a grey background, as Robolectric's web view draws no page); the button's full-screen ad is shown
 * once it is loaded, as an app does in onLoadAdComplete, and dismissed.
 */
public class ElrivoDemo implements DemoActivity.Demo, FullScreenAdListener {
	private static final String PID = "0123456789abcdef0123456789abcdef";

	private final List<String> calls = new ArrayList<String>();
	private AdDisplay display;

	public String name() {
		return "com.elrivo banner and full-screen ad";
	}

	public String run(final Activity activity) throws Exception {
		AdServer server = new AdServer();
		AdConfig.setServerUrl(server.url());
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setBackgroundColor(Color.WHITE);
		ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
		screen.addView(column);

		AdwoAdView banner = new AdwoAdView(activity, PID, true, new AdListener() {
			public void onReceiveAd() {
				calls.add("banner onReceiveAd");
			}

			public void onFailedToReceiveAd(ErrorCode error) {
				calls.add("banner onFailedToReceiveAd " + error);
			}

			public void onDismissScreen() {
				calls.add("banner onDismissScreen");
			}
		});
		banner.setBackgroundColor(Color.LTGRAY);
		column.addView(banner, new LinearLayout.LayoutParams(-1, -2));
		Button button = new Button(activity);
		button.setText("full-screen ad");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				display = new AdDisplay(activity, PID, true, ElrivoDemo.this);
				display.setDesireAdForm((byte) 0);
				display.prepareAd();
			}
		});
		column.addView(button);

		await(1);
		// the flip, two turns of half a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		WebView ad = (WebView) banner.getChildAt(0);
		calls.add("banner shows " + shadowOf(ad).getLastLoadedUrl() + (ad.getVisibility() == View.VISIBLE ? "" : " hidden"));
		String png = ExampleLauncher.savePng(activity, "elrivo");

		button.performClick();
		await(calls.size() + 3);
		calls.add("requested orientation " + activity.getRequestedOrientation());
		display.dismiss();
		calls.add("dismissed, requested orientation " + activity.getRequestedOrientation());
		screen.removeView(column);
		server.stop();
		return calls + ", screen: " + png;
	}

	private void await(int count) throws Exception {
		for (int i = 0; i < 500 && calls.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public void onReceiveAd() {
		calls.add("onReceiveAd");
	}

	public void onLoadAdComplete() {
		calls.add("onLoadAdComplete");
		display.displayAd();
		calls.add("displayAd");
	}

	public void onFailedToReceiveAd(ErrorCode error) {
		calls.add("onFailedToReceiveAd " + error);
	}

	public void onAdDismiss() {
		calls.add("onAdDismiss");
	}
}
