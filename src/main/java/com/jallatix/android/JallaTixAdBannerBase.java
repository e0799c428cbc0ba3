package com.jallatix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.cydenia.DeviceInfo;

import java.nio.charset.Charset;

/**
 * A banner that asks the ad server itself, without the core: the request module (JallaTixAdModule) posts its
 * ad request, the answer's HTML, in the banner's word style, is loaded into the back one of the two AdWebViews
 * of its ViewSwitcher, which onLoadAdFinish shows; the next ad is asked for after the refresh time. The pages'
 * "ad" interface controls it (AdViewController). The app's IJallaTixAdViewListener hears the ad shown, its
 * error, a click and the banner closed, each with the banner.
 */
public abstract class JallaTixAdBannerBase extends AdViewController implements IJallaTixActionCallback, IJallaTixAdViewListener {

	protected int width = LayoutParams.MATCH_PARENT;
	protected int height = LayoutParams.MATCH_PARENT;
	protected int adSize;
	protected String fontSize;
	protected String fontColor;
	protected String backgroundColor;
	protected ViewSwitcher viewSwitcher;
	protected AdWebView frontWebView;
	protected AdWebView backWebView;

	private final String publisherID;
	private final String keyword;
	private IJallaTixAdViewListener mListener;
	private JallaTixAction mAction;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (adViewState == JallaTixAdView.ADVIEW_INVALID) {
				return;
			}
			if (msg.what == JallaTixCode.ADView_Refresh_Task) {
				sendADRequest();
				return;
			}
			if (msg.what == JallaTixCode.ADView_AD_Request_Finish) {
				showAd(((JallaTixAction) msg.obj).result.getByteArray("ResponseBody"));
			} else {
				onJallaTixAdViewError(JallaTixAdBannerBase.this);
				switchAdView();
				setVisibility(adViewState == JallaTixAdView.ADVIEW_VISABLE ? VISIBLE : GONE);
			}
			sendEmptyMessageDelayed(JallaTixCode.ADView_Refresh_Task,
					JallaTixEnviroment.getAdRefreshTime(JallaTixEnviroment.AdRefreshInterval.Ad_Refresh_30) * 1000L);
		}
	};

	public JallaTixAdBannerBase(Context context, int adSize, String publisherID, String keyword, String customData) {
		super(context);
		this.adSize = adSize;
		this.publisherID = publisherID;
		this.keyword = keyword;
		JallaTixAppInfo.initJallaTixInfo(context);
		JallaTixDeviceInfo.init(context);
		viewSwitcher = new ViewSwitcher(context);
		frontWebView = new AdWebView(context, this, this);
		backWebView = new AdWebView(context, this, this);
		for (AdWebView web : new AdWebView[] { frontWebView, backWebView }) {
			web.setPublisherId(publisherID);
			web.setCustomData(customData);
			viewSwitcher.addView(web);
		}
		addView(viewSwitcher);
		sendADRequest();
	}

	/**
	 * A word banner described by the attributes publisherID, keyword and customData.
	 */
	public JallaTixAdBannerBase(Context context, AttributeSet attrs) {
		this(context, JallaTixAdSize.Size_word_Banner, attrs.getAttributeValue(null, "publisherID"),
				attrs.getAttributeValue(null, "keyword"), attrs.getAttributeValue(null, "customData"));
	}

	public void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		mListener = listener;
	}

	private void showAd(byte[] html) {
		String style = "<style>body{" + css("font-size", fontSize) + css("color", fontColor)
				+ css("background-color", backgroundColor) + "}</style>";
		backWebView.loadDataWithBaseURL(JallaTixConfigureModule.getInstance().getSVRUrl("desvr"),
				style + new String(html, Charset.forName("UTF-8")), "text/html", "UTF-8", null);
		adViewState = JallaTixAdView.ADVIEW_VISABLE;
		setVisibility(VISIBLE);
		onLoadAdFinish();
	}

	private static String css(String property, String value) {
		return value == null ? "" : property + ":" + value + ";";
	}

	/**
	 * The back web view holds the new ad: the switcher shows it.
	 */
	protected void onLoadAdFinish() {
		viewSwitcher.showNext();
		onJallaTixAdViewShow(this);
	}

	/**
	 * No ad came: the banner's state, which decides whether it stays visible.
	 */
	protected abstract void switchAdView();

	@Override
	void sendADRequest() {
		if (adViewState == JallaTixAdView.ADVIEW_INVALID) {
			return;
		}
		mHandler.removeMessages(JallaTixCode.ADView_Refresh_Task);
		mAction = new JallaTixAction();
		mAction.callback = this;
		mAction.params.putInt("AdSize", adSize);
		mAction.params.putInt("NetworkState", JallaTixEnviroment.getEnvironmentCode());
		mAction.params.putString("PublisherID", publisherID);
		mAction.params.putString("Keyword", keyword);
		JallaTixAdModule.getInstance().requestAd(mAction);
	}

	/**
	 * Calls the page's function with the device's info (DeviceInfo.getDeviceInfo).
	 */
	@Override
	void runJavascript(String function) {
		try {
			frontWebView.loadUrl("javascript:" + function + "(" + DeviceInfo.getInstance().getDeviceInfo() + ")");
		} catch (Exception e) {
			AdRecordStore.logError(getClass(), e.getMessage());
		}
	}

	@Override
	void destoryAdView() {
		adViewState = JallaTixAdView.ADVIEW_INVALID;
		mHandler.removeMessages(JallaTixCode.ADView_Refresh_Task);
		JallaTixAdModule.getInstance().pushJallaTixAction(JallaTixCode.Cancel_AD_Action, mAction);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		frontWebView.destroy();
		backWebView.destroy();
		onJallaTixAdViewClose(this);
	}

	@Override
	public void onJallaTixActionFinish(JallaTixAction action) {
		mHandler.obtainMessage(JallaTixCode.ADView_AD_Request_Finish, action).sendToTarget();
	}

	@Override
	public void onJallaTixActionError(JallaTixAction action) {
		mHandler.obtainMessage(JallaTixCode.ADView_AD_Request_Error, action).sendToTarget();
	}

	@Override
	public void onJallaTixAdViewClick(Object ad) {
		if (mListener != null) mListener.onJallaTixAdViewClick(this);
	}

	@Override
	public void onJallaTixAdViewClose(Object ad) {
		if (mListener != null) mListener.onJallaTixAdViewClose(this);
	}

	@Override
	public void onJallaTixAdViewError(Object ad) {
		if (mListener != null) mListener.onJallaTixAdViewError(this);
	}

	@Override
	public void onJallaTixAdViewHide(Object ad) {
		if (mListener != null) mListener.onJallaTixAdViewHide(this);
	}

	@Override
	public void onJallaTixAdViewShow(Object ad) {
		if (mListener != null) mListener.onJallaTixAdViewShow(this);
	}

	@Override
	public void onJallaTixAdViewUpdate(Object ad) {
		if (mListener != null) mListener.onJallaTixAdViewUpdate(this);
	}
}
