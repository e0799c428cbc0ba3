/*
 * Drives a floating-window poster ad: initJallaTixAdView registers a slot observer and then sends
 * the slot request, show asks the core to display the ad, and events come back through the
 * observer to a main-thread Handler. The handler calls the developer listener for pre-show, click,
 * error and close. After error or close it tears the poster down by unregistering the observer and
 * running the base onDestroy.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydenia.WebPluginManager;
import com.cydenia.WebViewRegistry;
import com.cydenia.util.AdObserverRegistry;

final class JallaTixAdCorePoster extends JallaTixAdView {

	private Object mDevListener;// 开发者监听广告过程的listener
	private static final int MSG_NOTICE_PRESHOW = 0;
	private static final int MSG_NOTICE_CLICK = 1;
	private static final int MSG_NOTICE_ERROR = 2;
	private static final int MSG_NOTICE_CLOSE = 3;

	/**
	 * Passes mDevListener to invodMethod without a null check. After error or close, onDestroy
	 * clears it, so any later message passes null.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTICE_PRESHOW:
				invodMethod(mDevListener, "onJallaTixPosterPreShow");
				break;
			case MSG_NOTICE_CLICK:
				invodMethod(mDevListener, "onJallaTixPosterClick");
				break;
			case MSG_NOTICE_ERROR:
				invodMethod(mDevListener, "onJallaTixPosterError",
						(String) msg.obj);
				// Teardown follows the callback, so the listener is still set when it is told.
				onDestroy();
				break;
			case MSG_NOTICE_CLOSE:
				invodMethod(mDevListener, "onJallaTixPosterClose");
				onDestroy();
				break;
			default:
				break;
			}

		}

	};
	private AdObserverRegistry.AdEventObserver mPosterObserver;

	private JallaTixAdCorePoster(Context context,
			String adSlotToken, int adSize, int affiliateId, int affiliateSourceType) {
		super(context, adSlotToken,
				DISPLAY_TYPE_FLOAT_WINDOW, JallaTixEnviroment.AdRefreshInterval.Ad_No_Refresh,
				1, affiliateId, affiliateSourceType, ORIENTATION_NONE, adSize);
	}
	
	public JallaTixAdCorePoster(Context context, String adSlotToken) {
		// An adSize of 0 is passed on when no size is given.
		this(context, adSlotToken, 0, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
	}

	public JallaTixAdCorePoster(Context context, String adSlotToken, int adSize) {
		this(context, adSlotToken, adSize, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
	}

	@Override
	protected final void initJallaTixAdView() {
		mPosterObserver = new AdObserverRegistry.AdEventObserver() {

			@Override
			public void update(String slotToken, Object data) {
				JallaTixEnviroment.AdvItem advItem = (JallaTixEnviroment.AdvItem) data;
				// Events are handled whether or not a listener is set: error and close tear the
				// slot down either way.
				if ("advEvent".equals(advItem.mAction)) {
					int adMsg = Integer.parseInt(advItem.mData.toString());
					// The fresh Message is used only for request failure, to carry its text; the
					// other events use empty messages.
					Message msg = new Message();
					switch (adMsg) {
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_SUCCESS:
						mHandler.sendEmptyMessage(MSG_NOTICE_PRESHOW);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_FAILED:
						msg.what = MSG_NOTICE_ERROR;
						msg.obj = advItem.mMessage;
						mHandler.sendMessage(msg);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_SHOW_FAILED:
						// A show failure reuses the error path with no text, so the listener
						// receives a null message string.
						mHandler.sendEmptyMessage(MSG_NOTICE_ERROR);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_CLICK:
						mHandler.sendEmptyMessage(MSG_NOTICE_CLICK);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_CLOSE:
						mHandler.sendEmptyMessage(MSG_NOTICE_CLOSE);
						break;
					}
				}

			}
		};
		// The observer is registered before sendAdvInfo runs, so it is already in place when a
		// reply to the request arrives.
		AdObserverRegistry.getInstance().addObserver(mSlotId,
				mPosterObserver);
		super.initJallaTixAdView();
		sendAdvInfo();
	}

	@Override
	final void onDestroy() {
		mDevListener = null;
		AdObserverRegistry.getInstance().removeObserver(mSlotId,
				mPosterObserver);
		super.onDestroy();
	}

	/**
	 * Tells the core to destroy the slot and tears the poster down, as error and close do.
	 */
	@Override
	public final void destroyAdView() {
		super.destroyAdView();
		onDestroy();
	}
	
	public final void show() {
		WebPluginManager.getInstance().notifyJs("showAdv",
				mSlotId);
	}
	
	public final void show(Context context) {
		// The context is stored under this slot id first, so it is in the registry before
		// "showAdv" goes out.
		WebViewRegistry.putContext(context, mSlotId);
		WebPluginManager.getInstance().notifyJs("showAdv",
				mSlotId);
	}

	/**
	 * 设置开发者监听广告过程的listener
	 */
	public final void setJallaTixAdPosterListener(Object listener) {
		mDevListener = listener;
	}

}
