package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.FloatingWebView;
import com.cydenia.WebViewRegistry;
import com.cydenia.util.AdObserverRegistry;

/**
 * Base of the two splash ads. The slot asks for its ad as soon as it is made; the ad's web view is
 * shown in the app's container view, and the listener is called by the method names the subclass
 * gives, on the main thread: message 1 error (then the splash ends), 2 show, 3 close (then the splash
 * ends).
 */
abstract class JallaTixAdBaseSplash extends JallaTixAdView {

	Activity mActivity;

	View mLayoutView;

	Object mDevListener;

	private AdObserverRegistry.AdEventObserver mObserver;

	private View mWebView;

	Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				invodMethod(mDevListener, getErrorMethodName(), (String) msg.obj);
				onDestroy();
				break;
			case 2:
				invodMethod(mDevListener, getShowMethodName());
				break;
			case 3:
				invodMethod(mDevListener, getCloseMethodName());
				onDestroy();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * type and category are the slot's affiliate id and source type.
	 */
	JallaTixAdBaseSplash(Context context, String slotToken, View containerView, byte orientationMode,
			boolean cached, int type, int category) {
		super(context, slotToken, DISPLAY_TYPE_SPLASH_SCREEN, JallaTixEnviroment.AdRefreshInterval.Ad_No_Refresh, 1, type, category, orientationMode, cached);
	}

	abstract String getShowMethodName();

	abstract String getErrorMethodName();

	abstract String getCloseMethodName();

	abstract AdObserverRegistry.AdEventObserver getObserver();

	@Override
	protected void initJallaTixAdView() {
		mObserver = getObserver();
		AdObserverRegistry.getInstance().addObserver(mSlotId, mObserver);
		super.initJallaTixAdView();
		sendAdvInfo();
	}

	/**
	 * Puts the ad's web view in the container view, sized to its bounds.
	 */
	final void bindWebview(String webviewID) {
		if (WebViewRegistry.containsWebView(webviewID)) {
			FloatingWebView webview = WebViewRegistry.getWebView(webviewID);
			if (webview.getParent() != null) {
				((ViewGroup) webview.getParent()).removeView(webview);
			}
			Rect rect = webview.getBounds();
			((ViewGroup) mLayoutView).addView(webview, new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL));
			mWebView = webview;
		}
	}

	@Override
	void onDestroy() {
		mDevListener = null;
		AdObserverRegistry.getInstance().removeObserver(mSlotId, mObserver);
		if (mWebView != null) {
			((ViewGroup) mLayoutView).removeView(mWebView);
		}
		super.onDestroy();
	}

	@Override
	public void destroyAdView() {
		super.destroyAdView();
		onDestroy();
	}
}
