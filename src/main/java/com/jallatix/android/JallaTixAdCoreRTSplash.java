package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.cydenia.plugin.MainThread;
import com.cydenia.util.AdObserverRegistry.AdEventObserver;

/**
 * Core implementation behind JallaTixAdRTSplash. It passes false to the base constructor, where
 * JallaTixAdCoreSplash passes true.
 */
final class JallaTixAdCoreRTSplash extends JallaTixAdBaseSplash {
	
	private JallaTixAdCoreRTSplash(Context context, String adSlotID, View containerView, byte orientationMode, int type, int category) {		
		super(context, adSlotID, containerView, orientationMode, false, type, category);
		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		mActivity = (Activity) context;
		mLayoutView = containerView;
	}

	public JallaTixAdCoreRTSplash(Context context, String adSlotID, View containerView,
			byte orientationMode) {
		// The public constructor always uses type 1 and category 1.
		this(context, adSlotID, containerView, orientationMode, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
	}

	public final void setJallaTixAdRTSplashListener(Object listener) {
		mDevListener = listener;
	}

	@Override
	final String getShowMethodName() {
		return "onJallaTixRTSplashShow";
	}

	@Override
	final String getErrorMethodName() {
		return "onJallaTixRTSplashError";
	}

	@Override
	final String getCloseMethodName() {
		return "onJallaTixRTSplashClose";
	}

	@Override
	final AdEventObserver getObserver() {
		return new AdEventObserver() {					
			public void update(String tip, Object object) {
				final JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem) object;
				// Events are sent while no listener is set too, so error and close end the splash.
				// mData must hold integer text, or parseInt throws NumberFormatException. Codes 10
				// and 20 both send what 1, and only 10 carries item.mMessage. Unknown codes are
				// ignored.
				if ("advEvent".equals(item.mAction)) {
					Message message = new Message();
					int state = Integer.parseInt(item.mData.toString());
					switch (state) {
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_FAILED:
						message.what = 1;
						message.obj = item.mMessage; 
						mHandler.sendMessage(message);
						break;

					case JallaTixEnviroment.ADEvent.EVENT_SHOW_FAILED:
						mHandler.sendEmptyMessage(1);
						break;

					case JallaTixEnviroment.ADEvent.EVENT_SHOW_SUCCESS:
						mHandler.sendEmptyMessage(2);
						break;
						
					case JallaTixEnviroment.ADEvent.EVENT_CLOSE:
						mHandler.sendEmptyMessage(3);
						break;
					}
				} else if ("advBind".equals(item.mAction)) {
					// bindWebview runs on the main thread: directly when already there, otherwise
					// posted to the main handler.
					if (MainThread.getInstance().isMainThread()) {
						bindWebview(String.valueOf(item.mData));
					} else {
						MainThread.getInstance().getHandler().post(new Runnable() {
							public void run() {
								bindWebview(String.valueOf(item.mData));
							}
						});
					}
				}
			}
		};
	}
}
