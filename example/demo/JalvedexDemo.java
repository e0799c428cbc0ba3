package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.si.ActivityHelper;
import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppStrings;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.view.TabBar;
import com.jalvedex.web.WebActivity;

import java.net.URL;
import java.util.Scanner;

import org.robolectric.Robolectric;

import standin.jalvedex.ActivityGroups;
import standin.jalvedex.SocialServer;

/**
 * com.jalvedex: logs in to the stand-in social server, as a page's tryLogin does, and opens the
 * hub on its friends tab from the game, as a link does.
 */
public class JalvedexDemo implements DemoActivity.Demo {
	public String name() {
		return "com.jalvedex social hub";
	}

	public String run(Activity activity) throws Exception {
		SocialServer server = new SocialServer();
		server.badges.put("friends", "2");
		AppContext.setApplicationContext(activity);
		AppStrings.appName = "Example game";
		AppStrings.appTabName = "static_app";
		JsonUtils.setBaseURL(server.baseUrl());
		ActivityGroups.allowChildActivities();

		AppContext.loginManager.tryLogin();
		for (int i = 0; i < 250 && AppContext.getSession().getSid() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		ActivityHelper.openPRIALinkFromGame(activity, "static_friends", "friends");
		Intent link = shadowOf(activity).getNextStartedActivity();
		EntryActivity hub = Robolectric.buildActivity(EntryActivity.class, link).setup().get();
		WebActivity tab = (WebActivity) hub.getLocalActivityManager().getCurrentActivity();
		WebView page = tab.getWebViewController().getHistories().getLast().getWebView();
		String png = ExampleLauncher.savePng(hub, "jalvedex");
		// Robolectric's web view loads nothing: the page is fetched here as a device's would
		Scanner html = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8");
		String pageText = html.useDelimiter("\\A").next();
		html.close();
		server.stop();
		return "server saw " + server.requests + ", session " + AppContext.getSession().getSid()
				+ ", hub tab " + hub.getLocalActivityManager().getCurrentId() + " showing " + shadowOf(page).getLastLoadedUrl()
				+ ": " + pageText
				+ ", friends badge " + ((TabBar) hub.findViewById(3456)).getTabsView().getTabItem(3).getBadgeView().getText()
				+ ", screen: " + png;
	}
}
