/*
 * The banner's core view. It registers an observer for its slot, turns the slot's "advEvent" items
 * into developer callbacks, and turns its "advBind" items into attaching a registered floating web
 * view. Callbacks are posted to a main-looper handler and invoked on the listener by method name,
 * and events that arrive while no listener is set are dropped. Changes to the refresh interval and
 * the animation are stored and pushed to the script side as "updateAdvSlot" notifications.
 * Teardown clears the listener and unregisters the observer.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.FloatingWebView;
import com.cydenia.WebPluginManager;
import com.cydenia.WebViewRegistry;
import com.cydenia.plugin.MainThread;
import com.cydenia.util.AdObserverRegistry;

import org.json.JSONException;
import org.json.JSONObject;

final class JallaTixAdCoreBanner extends JallaTixAdView
{
	/**
	 * Held as Object and called only by method name; the facade sets its wrapper here.
	 */
	private Object mDevListener;
	private AdObserverRegistry.AdEventObserver mBannerObserver;

    /**
     * Message codes for mHandler; each one maps to one listener method.
     */
    private static final int MSG_NOTICE_SHOW = 0;
    private static final int MSG_NOTICE_CLICK = 1;
    private static final int MSG_NOTICE_ERROR = 2;
    private static final int MSG_NOTICE_POPUP_WINDOW = 3;
    private static final int MSG_NOTICE_HIDE_WINDOW = 4;
    /**
     * Bound to the main looper, so listener methods run on the UI thread whichever thread reported
     * the event.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTICE_SHOW:
				invodMethod(mDevListener, "onJallaTixBannerShow");
				break;

			case MSG_NOTICE_CLICK:
				invodMethod(mDevListener, "onJallaTixBannerClick");
				break;

			case MSG_NOTICE_ERROR:
				// The error text arrives in msg.obj; it is null for show failures, which send an
				// empty message.
				invodMethod(mDevListener, "onJallaTixBannerError", (String)msg.obj);
				break;

			case MSG_NOTICE_POPUP_WINDOW:
				invodMethod(mDevListener, "onJallaTixBannerPopupWindow");
				break;

			case MSG_NOTICE_HIDE_WINDOW:
				invodMethod(mDevListener, "onJallaTixBannerHideWindow");
				break;

			default:
				break;
			}
		}
    	
    };

    public final void setJallaTixAdBannerListener(Object listener)
    {
    	mDevListener = listener;
    }


    private JallaTixAdCoreBanner(Context context, String slotToken, int intervalTime, int animeType, int affiliateId, int affiliateSourceType)
    {
        // Every core banner uses the banner display type with no orientation.
        super(context, slotToken, DISPLAY_TYPE_BANNER, intervalTime, animeType, affiliateId, affiliateSourceType, ORIENTATION_NONE);
    }

    public JallaTixAdCoreBanner(Context context, String slotToken)
    {
        // Defaults: the Ad_Refresh_30 interval, animation type 1, and the default affiliate id and
        // source type.
        this(context, slotToken, JallaTixEnviroment.AdRefreshInterval.Ad_Refresh_30, 1, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
    }

    /**
     * A banner described by attributes: its slot is the attribute slotID.
     */
    public JallaTixAdCoreBanner(Context context, AttributeSet attrs)
    {
        // When the slotID attribute is absent, getAttributeValue returns null and the slot token
        // is null.
        this(context, attrs.getAttributeValue(null, "slotID"));
    }

    @Override
    final void onDestroy()
    {
    	// The listener is cleared first so no more events reach it, and the observer is removed
    	// from the slot before the base teardown.
    	mDevListener = null;
    	AdObserverRegistry.getInstance().removeObserver(mSlotId, mBannerObserver);
        super.onDestroy();
    }

    @Override
    public final void destroyAdView()
    {
        super.destroyAdView();
        onDestroy();
    }

    @Override
    protected final void initJallaTixAdView()
    {
		// The observer is created and registered before super.initJallaTixAdView() and
		// sendAdvInfo(), so it is already in place when setup runs.
		mBannerObserver = new AdObserverRegistry.AdEventObserver() {
			@Override
			public void update(String name, Object data) {
				// Every item sent to this slot is cast to AdvItem, so any other type throws here.
				final JallaTixEnviroment.AdvItem item = (JallaTixEnviroment.AdvItem) data;
				if ("advEvent".equals(item.mAction)) {
					// Event
					if(mDevListener != null){
						Message msg = new Message();
						// mData carries the event code as text; text that is not a number throws
						// NumberFormatException.
						switch (Integer.parseInt(item.mData.toString())) {
						case JallaTixEnviroment.ADEvent.EVENT_REQUEST_FAILED:
							msg.what = MSG_NOTICE_ERROR;
							msg.obj = item.mMessage;
							mHandler.sendMessage(msg);
							break;

						case JallaTixEnviroment.ADEvent.EVENT_SHOW_FAILED:
							mHandler.sendEmptyMessage(MSG_NOTICE_ERROR);
							break;

						case JallaTixEnviroment.ADEvent.EVENT_SHOW_SUCCESS:
							mHandler.sendEmptyMessage(MSG_NOTICE_SHOW);
							break;

						case JallaTixEnviroment.ADEvent.EVENT_CLICK:
							mHandler.sendEmptyMessage(MSG_NOTICE_CLICK);
							break;

						case JallaTixEnviroment.ADEvent.EVENT_WINDOW_HIDE:
							mHandler.sendEmptyMessage(MSG_NOTICE_HIDE_WINDOW);
							break;
							
						case JallaTixEnviroment.ADEvent.EVENT_WINDOW_POPUP:
							mHandler.sendEmptyMessage(MSG_NOTICE_POPUP_WINDOW);
							break;

						default:
							break;
						}
					}
					
					
				} else if ("advBind".equals(item.mAction)){
					// Binds the ad web view on the main thread
                    if(MainThread.getInstance().isMainThread())
                     {
                        bindWebview(String.valueOf(item.mData));
                        }
                    else
                     {
                        MainThread.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                        bindWebview(String.valueOf(item.mData));
                        }
                        });
                     }
				}
			}
		};
		// Keyed by mSlotId, so only this slot's items reach the observer.
		AdObserverRegistry.getInstance().addObserver(mSlotId, mBannerObserver);
		
		super.initJallaTixAdView();
		
        sendAdvInfo();
    }

    /**
     * An id that is not in the registry is ignored.
     */
    private void bindWebview(String webviewID)
    {
		if (WebViewRegistry.containsWebView(webviewID)) {
			FloatingWebView webview = WebViewRegistry.getWebView(webviewID);

			// A view can have only one parent, so it is removed from any earlier container before
			// it is added here.
			if (webview.getParent() != null) {
				((ViewGroup) webview.getParent()).removeView(webview);
			}

			// The web view keeps the size of its own bounds, centred and clipped inside the
			// banner.
			Rect rect = webview.getBounds();
			addView(webview, new FrameLayout.LayoutParams(rect.width(),
					rect.height(), Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL));
		}
    }

    public final Integer getAdRefreshInterval()
    {
        return this.mIntervalTime;
    }

    /**
     * Stores the interval, then sends it to the script side as {slotId: {"intervaltime": value}}
     * through "updateAdvSlot". The value is converted by JallaTixEnviroment.getAdRefreshTime
     * first.
     */
    public final void setAdRefreshInterval(Integer interval)
    {
        this.mIntervalTime = interval;
        
        JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
        try {
			jsonObj.put("intervaltime", JallaTixEnviroment.getAdRefreshTime(mIntervalTime));
			jsonObject.put(mSlotId, jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setChage(jsonObject);
    }

    public final int getAnimeType()
    {
        return this.mAnimeType;
    }

    public final void setAnimeType(int animeType)
    {
        this.mAnimeType = animeType;

        JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
        try {
        	// Unlike the interval, the animation type is sent unconverted, as {slotId:
        	// {"adanimation": animeType}}.
        	jsonObj.put("adanimation", animeType);
        	jsonObject.put(mSlotId, jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setChage(jsonObject);
    }
    /**
     * Each slot change reaches the script side through the plugin manager's "updateAdvSlot"
     * notification.
     */
    public final void setChage(JSONObject jsonObject) {
		WebPluginManager.getInstance().notifyJs("updateAdvSlot", jsonObject);
	}
}
