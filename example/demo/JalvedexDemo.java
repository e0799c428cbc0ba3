package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.si.ActivityHelper;
import com.jalvedex.si.AppContext;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.social.PPYLocalScore;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.view.TabBar;
import com.jalvedex.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import standin.jalvedex.ActivityGroups;
import standin.jalvedex.SocialServer;

/**
 * com.jalvedex: the game initialises the SDK against the stand-in social server, sets a score and lists
 * the scores kept on the device, printing each delegate call; then it opens the hub on its friends tab,
 * as a link does (saved as target/jalvedex.png).
 */
public class JalvedexDemo implements DemoActivity.Demo {
	public String name() {
		return "com.jalvedex social hub";
	}

	public String run(Activity activity) throws Exception {
		SocialServer server = new SocialServer();
		// The server's "friends" badge count is set before the SDK first talks to it; the result
		// later prints a badge text read from the hub's TabBar.
		server.badges.put("friends", "2");
		// Set before initWithConfig and every later SDK call.
		JsonUtils.setBaseURL(server.baseUrl());
		ActivityGroups.allowChildActivities();
		// Shared with Delegates, which appends to it; await reads it.
		final List<String> calls = new ArrayList<String>();
		final Delegates delegates = new Delegates(calls);

		PPYSocial.addDelegate(delegates);
		PPYSocial.initWithConfig(activity, new PPYSocial.Config() {
			public String getApiKey() {
				return "example-key";
			}

			public String getChinaApiKey() {
				return "example-china-key";
			}

			public PPYSNSRegion getSNSRegion() {
				return PPYSNSRegion.GLOBAL;
			}
		});
		// If the callback never comes, await returns after about 5 s and the demo continues.
		await(calls, "onSessionUpdated()");
		PPYSocial.setScore(activity, 1200);
		await(calls, "onScoreUpdated()");
		List<Integer> scores = new ArrayList<Integer>();
		// The entries from listLocalScores(10, null) are reduced to their int scores for printing.
		for (PPYLocalScore score : PPYSocial.listLocalScores(10, null)) scores.add(score.getScore());
		// Removed before the hub opens, so nothing the hub does is recorded in calls.
		PPYSocial.removeDelegate(delegates);

		ActivityHelper.openPRIALinkFromGame(activity, "static_friends", "friends");
		// Robolectric records started activities instead of launching them; getNextStartedActivity
		// takes the intent the link asked for, and the hub is then built from it by hand.
		Intent link = shadowOf(activity).getNextStartedActivity();
		EntryActivity hub = Robolectric.buildActivity(EntryActivity.class, link).setup().get();
		// The hub's current child activity is its open tab.
		WebActivity tab = (WebActivity) hub.getLocalActivityManager().getCurrentActivity();
		WebView page = tab.getWebViewController().getHistories().getLast().getWebView();
		String png = ExampleLauncher.savePng(hub, "jalvedex");
		// Stopped before the result is built, so server.requests is read after stop.
		server.stop();
		return "delegate calls " + calls + ", local scores " + scores + ", server saw " + server.requests + ", session " + AppContext.getSession().getSid()
				+ ", hub tab " + hub.getLocalActivityManager().getCurrentId() + " showing " + shadowOf(page).getLastLoadedUrl()
				+ ", friends badge " + ((TabBar) hub.findViewById(3456)).getTabsView().getTabItem(3).getBadgeView().getText()
				+ ", screen: " + png;
	}

	/**
	 * At most 250 passes of idling the main looper and sleeping 20 ms, about 5 s in all, stopping
	 * as soon as call is in the list.
	 */
	private static void await(List<String> calls, String call) throws Exception {
		for (int i = 0; i < 250 && !calls.contains(call); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The game's delegates: each call is noted. */
	static class Delegates implements PPYSocial.Delegate {
		/**
		 * The same list that run reads, not a copy.
		 */
		final List<String> calls;

		Delegates(List<String> calls) {
			this.calls = calls;
		}

		public void onScoreUpdated() {
			// These strings must match exactly the ones run passes to await.
			calls.add("onScoreUpdated()");
		}

		public void onSessionUpdated() {
			calls.add("onSessionUpdated()");
		}

		public void onAccountChanged(int oldUserID, int newUserID) {
			// Both ids are recorded; for example, an old id of 0 and a new id of 7 give
			// "onAccountChanged(0, 7)".
			calls.add("onAccountChanged(" + oldUserID + ", " + newUserID + ")");
		}
	}
}
