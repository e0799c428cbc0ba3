package com.jalvedex.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppStrings;
import com.jalvedex.si.ConnectionDelegate;
import com.jalvedex.si.JsonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.jalvedex.ActivityGroups;
import standin.jalvedex.SocialServer;

/** What the social screens' tests share: the SDK pointed at the stand-in server, pages and waiting. */
public class Pages {
  public interface Condition {
    boolean holds() throws Exception;
  }

  public static SocialServer start() throws Exception {
    AppContext.setApplicationContext(RuntimeEnvironment.getApplication());
    AppStrings.appName = "Game";
    AppStrings.appTabName = "static_app";
    ActivityGroups.allowChildActivities();
    SocialServer server = new SocialServer();
    JsonUtils.setBaseURL(server.baseUrl());
    return server;
  }

  /** Logs in as the page's tryLogin does and waits for the server's answer. */
  public static void login() throws Exception {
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
    await(new Condition() {
      public boolean holds() {
        return answered[0];
      }
    });
    AppContext.connectionManager.removeConnectionDelegate(delegate);
  }

  /** Runs the UI thread until the condition holds, as it would while requests finish. */
  public static void await(Condition condition) throws Exception {
    for (int i = 0; i < 250 && !condition.holds(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertTrue("timed out", condition.holds());
  }

  public static <T extends WebActivity> T page(Class<T> type, String url) {
    return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
        .putExtra("init_url", url)).setup().get();
  }

  /** The URL the page's current web view last loaded, scripts included. */
  public static String shown(WebActivity page) {
    return shadowOf(page.getWebViewController().getHistories().getLast().getWebView()).getLastLoadedUrl();
  }

  public static WebBridge bridge(WebActivity page) {
    return (WebBridge) shadowOf(page.getWebViewController().getHistories().getLast().getWebView())
        .getJavascriptInterface("ppy");
  }
}
