package demo;

import android.app.Activity;
import android.webkit.WebView;

import com.cydenia.WebPluginManager;

import org.json.JSONObject;

import standin.cydenia.CorePage;
import standin.cydenia.EchoServer;

/**
 * com.cydenia: a core web view whose page (the stand-in core) calls native plugins through the
 * prompt bridge, one of them an http GET to the stand-in echo server; returns the answers the page received.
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
					+ "; sendHttpGet " + get + " -> " + page.call("com.cydenia.plugin.NetworkPlugin", "sendHttpGet", get);
		} finally {
			server.stop();
		}
	}
}
