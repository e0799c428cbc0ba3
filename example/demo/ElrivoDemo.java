package demo;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Looper;

import com.elrivo.adwoad.AdConfig;
import com.elrivo.adwoad.AdDisplay;
import com.elrivo.adwoad.ErrorCode;
import com.elrivo.adwoad.FullScreenAdListener;

import standin.elrivo.AdServer;

/**
 * com.elrivo: asks the stand-in ad server for one full-screen ad, shows it once it is loaded, as an
 * app does in onLoadAdComplete, and dismisses it.
 */
public class ElrivoDemo implements DemoActivity.Demo, FullScreenAdListener {
	private final List<String> calls = new ArrayList<String>();
	private AdDisplay display;

	public String name() {
		return "com.elrivo full-screen ad";
	}

	public String run(Activity activity) throws Exception {
		AdServer server = new AdServer();
		AdConfig.setServerUrl(server.url());
		display = new AdDisplay(activity, "0123456789abcdef0123456789abcdef", true, this);
		display.setDesireAdForm((byte) 0);
		display.prepareAd();
		for (int i = 0; i < 500 && (calls.isEmpty() || calls.get(calls.size() - 1).equals("onReceiveAd")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		calls.add("requested orientation " + activity.getRequestedOrientation());
		String png = ExampleLauncher.savePng(activity, "elrivo");
		display.dismiss();
		calls.add("dismissed, requested orientation " + activity.getRequestedOrientation());
		server.stop();
		return calls + ", screen: " + png;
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
