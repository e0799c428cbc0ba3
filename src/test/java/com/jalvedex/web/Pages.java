/*
 * Shared setup for the web page tests. start() points the app context, app strings and JSON base
 * URL at a new SocialServer. login() runs the page's login against it and blocks until the
 * connection manager reports either outcome. page() builds a WebActivity on an init URL. shown()
 * and bridge() both read the last entry of the page's web view history, so they see whichever web
 * view is on top. The tests call start, login and page in that order, and start must come first
 * because the other two use the application context and base URL it sets.
 */
package com.jalvedex.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppStrings;
import com.jalvedex.si.ConnectionDelegate;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.view.ServerImagesTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.jalvedex.ActivityGroups;
import standin.jalvedex.SocialServer;

/** What the social screens' tests share: the SDK pointed at the stand-in server, and its pages. */
public class Pages {
  public static SocialServer start() throws Exception {
    AppContext.setApplicationContext(RuntimeEnvironment.getApplication());
    AppStrings.appName = "Game";
    AppStrings.appTabName = "static_app";
    ActivityGroups.allowChildActivities();
    SocialServer server = new SocialServer();
    // Relative paths the SDK requests, such as json_login, resolve against this server from here
    // on.
    JsonUtils.setBaseURL(server.baseUrl());
    return server;
  }

  /** Logs in as the page's tryLogin does and waits for the server's answer. */
  public static void login() throws Exception {
    // A one-element array lets the anonymous delegate write to it. Either callback counts as an
    // answer, so a failed login ends the wait too.
    final boolean[] answered = {false};
    ConnectionDelegate delegate = new ConnectionDelegate() {
      public void onConnectionEstablished() {
        answered[0] = true;
      }

      public void onConnectionLost() {
        answered[0] = true;
      }
    };
    AppContext.connectionManager.addConnectionDelegate(delegate);
    new WebBridge(null).tryLogin();
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return answered[0];
      }
    });
    // Removing the delegate keeps later connection events from touching this finished call's
    // array.
    AppContext.connectionManager.removeConnectionDelegate(delegate);
  }

  public static <T extends WebActivity> T page(Class<T> type, String url) {
    // setup() creates, starts and resumes the activity, with the URL passed as the init_url extra.
    // A null url is accepted: WebPageTest builds SocialRegistrationActivity that way and expects
    // it to show static_welcome.
    return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
        .putExtra("init_url", url)).setup().get();
  }

  /** The URL the page's current web view last loaded, scripts included. */
  public static String shown(WebActivity page) {
    return shadowOf(page.getWebViewController().getHistories().getLast().getWebView()).getLastLoadedUrl();
  }

  public static WebBridge bridge(WebActivity page) {
    // The cast holds only if the top web view registered a WebBridge under "ppy".
    return (WebBridge) shadowOf(page.getWebViewController().getHistories().getLast().getWebView())
        .getJavascriptInterface("ppy");
  }
}
