package demo;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cydenia.FloatingWebView;
import com.cydenia.WebPluginManager;
import com.cydenia.WebViewRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cydenia.CorePage;
import standin.cydenia.EchoServer;

/**
 * com.cydenia: a core web view whose page (the stand-in core) calls native plugins through the
 * prompt bridge, one of them an http GET to the stand-in echo server; then the page opens an inline floating
 * web view with a toolbar and a close button, which the app attaches to its screen (saved as
 * target/cydenia.png), and closes it. Returns the answers the page received.
 */
public class CydeniaDemo implements DemoActivity.Demo {

	@Override
	public String name() {
		return "cydenia plugins";
	}

	@Override
	public String run(Activity activity) throws Exception {
		WebView core = new WebView(activity);
		WebPluginManager.getInstance().init(activity, core);
		CorePage page = new CorePage(core);
		EchoServer server = new EchoServer(0);
		try {
			String get = new JSONObject().put("url", server.url("/demo?q=cydenia"))
					.put("head", new JSONObject().put("Referer", "core.html")).put("priorityLevel", 0)
					.put("isNeedResponse", true).put("timeOut", 5).toString();
			return "MD5Encrypt [\"cydenia\"] -> " + page.call("com.cydenia.plugin.CryptoPlugin", "MD5Encrypt", "[\"cydenia\"]")
					+ "; GetResolution -> " + page.call("com.cydenia.plugin.DisplayPlugin", "GetResolution", "[]")
					+ "; sendHttpGet " + get + " -> " + page.call("com.cydenia.plugin.NetworkPlugin", "sendHttpGet", get)
					+ "; " + inlineWebView(activity, page, server.url("/ad.html"));
		} finally {
			server.stop();
		}
	}

	/** The page opens an inline web view in the context the app stored under "demo", and closes it. */
	private String inlineWebView(Activity activity, CorePage page, String url) throws Exception {
		WebViewRegistry.putContext(activity, "demo");
		String create = new JSONObject().put("webViewId", "demo-ad").put("mode", 0).put("url", url)
				.put("webBounds", new JSONArray("[300, 40, 400, 300]")).put("closeBounds", new JSONArray("[250, 340, 60, 50]"))
				.put("toolbarItems", new JSONArray("[\"previous\", \"next\", \"refresh\", \"share\", \"browser\"]"))
				.put("backgroundColor", Color.rgb(0xe3, 0xf2, 0xfd)).put("closeCallback", "onAdClosed()").toString();
		String bind = "[\"demo-ad\", \"demo\"]";
		String answers = "WebViewPlugin create " + create + " -> " + page.call("com.cydenia.plugin.WebViewPlugin", "create", create)
				+ "; bind " + bind + " -> " + page.call("com.cydenia.plugin.WebViewPlugin", "bind", bind);
		// mode 0 only builds the web view: the app attaches it, as an ad view does
		FloatingWebView view = WebViewRegistry.getWebView("demo-ad");
		ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
		screen.addView(view, new FrameLayout.LayoutParams(view.getBounds().width(), view.getBounds().height()));
		view.setX(view.getBounds().left);
		view.setY(view.getBounds().top);
		answers += ", screen: " + ExampleLauncher.savePng(activity, "cydenia");
		answers += "; close -> " + page.call("com.cydenia.plugin.WebViewPlugin", "close", "[\"demo-ad\"]");
		screen.removeView(view);
		return answers;
	}
}
