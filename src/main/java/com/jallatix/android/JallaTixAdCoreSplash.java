package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.cydenia.plugin.MainThread;
import com.cydenia.util.AdObserverRegistry.AdEventObserver;

/**
 * Core implementation behind JallaTixAdSplash. It passes true to the base constructor, where the
 * RT variant passes false.
 */
final class JallaTixAdCoreSplash extends JallaTixAdBaseSplash {
	
	private JallaTixAdCoreSplash(Context context, String adSlotID, View containerView, byte orientationMode, int type, int category) {
		super(context, adSlotID, containerView, orientationMode, true, type, category);
		// context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) context;
		mLayoutView = containerView;
	}

	public JallaTixAdCoreSplash(Context context, String adSlotID, View containerView, byte orientationMode) {
		// Type and category are fixed at 1 for the public constructor.
		this(context, adSlotID, containerView, orientationMode, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
	}

	public final void setJallaTixAdSplashListener(Object listener) {
		mDevListener = listener;
	}

	@Override
	final String getShowMethodName() {
		return "onJallaTixSplashShow";
	}

	@Override
	final String getErrorMethodName() {
		return "onJallaTixSplashError";
	}

	@Override
	final String getCloseMethodName() {
		return "onJallaTixSplashClose";
	}

	@Override
	final AdEventObserver getObserver() {
		return new AdEventObserver() {					
			public void update(String tip, Object object) {
				final JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem) object;
				// Sent with or without a listener, so error and close end the splash either way.
				// mData must parse as an integer, otherwise NumberFormatException. Codes 10 and 20
				// both send what 1, but only 10 attaches item.mMessage. Unmatched codes fall
				// through silently.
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
					// bindWebview always executes on the main thread. Off it, the call is posted
					// instead.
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
