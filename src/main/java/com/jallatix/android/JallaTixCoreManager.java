package com.jallatix.android;

import android.content.Context;
import android.webkit.WebView;

import com.cydenia.DeviceInfo;
import com.cydenia.VersionManager;
import com.cydenia.WebPluginManager;
import com.cydenia.WebViewRegistry;
import com.cydenia.util.AdObserverRegistry;

/**
 * Starts the SDK once, for the first ad view: app and device info, and the core, the ad service's
 * page run in a web view of its own, whose prompts reach the plugins (JallaTixJSAdPlugin and
 * JallaTixConfig among them, by their class names). The core's first version is its page at the
 * address set with setCorePageUrl; the newest version that is not blacklisted is loaded, and the
 * page's loadResult marks that version as loaded or failed.
 */
public final class JallaTixCoreManager {

	static JallaTixCoreManager sInstance;

	private static String sCorePageUrl;

	private WebView mCoreView;

	private String mCoreVersion;

	/**
	 * Hears the core page's loadResult: whether the version loaded.
	 */
	private static final AdObserverRegistry.AdEventObserver LOAD_RESULT = new AdObserverRegistry.AdEventObserver() {

		@Override
		public void update(String key, Object loaded) {
			VersionManager.peekInstance().setVersionActive(getInstance().mCoreVersion, (Boolean) loaded);
		}
	};

	public static synchronized JallaTixCoreManager getInstance() {
		if (sInstance == null) {
			sInstance = new JallaTixCoreManager();
		}
		return sInstance;
	}

	/**
	 * The address of the core's page, which the ad service serves.
	 */
	public static void setCorePageUrl(String url) {
		sCorePageUrl = url;
	}

	public synchronized void initJallaTixManager(Context context) {
		if (mCoreView != null) {
			return;
		}
		Context appContext = context.getApplicationContext();
		JallaTixAppInfo.initJallaTixInfo(context);
		DeviceInfo.getInstance(context);
		// Web views in modes 1 and 3 open in a JallaTixActivity of their own.
		WebViewRegistry.activityClass = JallaTixActivity.class;
		mCoreView = new WebView(appContext);
		WebPluginManager.getInstance().init(appContext, mCoreView);
		VersionManager versions = VersionManager.getInstance(appContext, new VersionManager.VersionSource() {

			@Override
			public String getHtmlPath() {
				return sCorePageUrl;
			}

			@Override
			public String getInitVer() {
				return JallaTixEnviroment.SDK_Version;
			}

			/**
			 * The page is served, so there is nothing to write.
			 */
			@Override
			public void writeResources(boolean force) {
			}
		});
		mCoreVersion = versions.getLatestVersion();
		AdObserverRegistry.getInstance().addObserver("CydeNiaPluginManager", LOAD_RESULT);
		mCoreView.loadUrl(versions.getPref(mCoreVersion));
		// the entry server, once set, is asked for a newer core, which the ad views made after it load
		if (JallaTixEntryService.sPostUrl != null) {
			JallaTixEntryService.getInstace(appContext).update();
		}
	}
}
