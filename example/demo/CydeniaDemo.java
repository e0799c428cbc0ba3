package demo;

import android.app.Activity;
import android.webkit.WebView;

import com.cydenia.WebPluginManager;

import standin.cydenia.CorePage;

/**
 * com.cydenia: a core web view whose page (the stand-in core) calls two native plugins through the
 * prompt bridge; returns the answers the page received.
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
		return "MD5Encrypt [\"cydenia\"] -> " + page.call("com.cydenia.plugin.CryptoPlugin", "MD5Encrypt", "[\"cydenia\"]")
				+ "; GetResolution -> " + page.call("com.cydenia.plugin.DisplayPlugin", "GetResolution", "[]");
	}
}
