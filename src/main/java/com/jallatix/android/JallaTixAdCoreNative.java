/*
 * Shows one native ad slot: it sends a slot request to the web-plugin core as an "advSlot"
 * notification, listens on the observer registry for this slot's events and for the shared
 * download status, and reports them to the developer listeners through a main-thread Handler.
 * Content arriving as "advContent" fills mContent and the size fields; in disableToLoad mode that
 * arrival also counts as request success. The impression ("adShowEvent") goes out once both the
 * request has succeeded and the window is visible, and whichever of the two happens last triggers
 * showAD. Clicks go out through handleClick under the same two conditions. onDestroy unregisters
 * both observers registered in initJallaTixAdView.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.FloatingWebView;
import com.cydenia.WebPluginManager;
import com.cydenia.WebViewRegistry;
import com.cydenia.util.AdObserverRegistry;
import com.cydenia.util.AdOptionsEncoder;
import com.cydenia.util.IoUtils;

final class JallaTixAdCoreNative extends JallaTixAdView {

	private Object mDevListener;// 开发者监听广告过程的listener
	private Object mDownLoadListener;// 开发者监听广告状态的listener
	/**
	 * mIsShowed follows window visibility and mIsRequestSuccess is set by the observer; showAD and
	 * handleClick need both to be true.
	 */
	private boolean mIsShowed = false, mIsRequestSuccess = false;
	/**
	 * Taken from the "disableToLoad" option. When true, "advBind" is ignored, "advContent" alone
	 * counts as request success, and attachToView/detachFromView actually move this view.
	 */
	private boolean mIsSenior = false;
	private boolean mIsSendImpTrack = false;
	/**
	 * Ad fields keyed as in the content JSON. "id" is read for click and show events and
	 * "adStatus" is written by download events; saveAdContent replaces the whole map.
	 */
	private HashMap<String, Object> mContent = new HashMap<String, Object>(8);
	private int mWidth = 0, mHeight = 0;
	private HashMap<String, Object> mOptions;
	private static final int MSG_NOTICE_CLICK = 2;
	private static final int MSG_NOTICE_ERROR = 3;
	private static final int MSG_NOTICE_CONTENT_SUCCESS = 4;
	private static final int MSG_NOTICE_CONTENT_ERROR = 5;
	private static final int MSG_NOTICE_SUCCESS = 0;
	private static final int MSG_NOTICE_SHOW = 1;
	private static final int MSG_NOTICE_POPUP_WINDOW = 6;
	private static final int MSG_NOTICE_HIDE_WINDOW = 7;
	private static final int MSG_NOTICE_BINDVIEW = 8;

	/**
	 * Delivers every observer event to the listeners on the main thread. Each case skips silently
	 * when its listener is null, so events that arrive before a listener is set are lost.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTICE_CLICK:
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixNativeClick");
				}
				break;
			case MSG_NOTICE_ERROR:
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixNativeError", (String) msg.obj);
				}
				break;
			case MSG_NOTICE_SUCCESS:
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixNativeSuccess");
				}
				break;
			case MSG_NOTICE_POPUP_WINDOW:
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixNativePopupWindow");
				}
				break;
			case MSG_NOTICE_HIDE_WINDOW:
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixNativeHideWindow");
				}
				break;
			case MSG_NOTICE_SHOW:
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixNativeShow");
				}
				break;
			case MSG_NOTICE_CONTENT_SUCCESS:
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixContentSuccess");
				}
				break;
			case MSG_NOTICE_CONTENT_ERROR:
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixContentFailed", (String) msg.obj);
				}
				break;
			case MSG_NOTICE_BINDVIEW:
				// Runs here on the main thread because it changes the view tree.
				bindWebview(msg.obj.toString());
				break;
			case DOWNLOAD_EVENT:// 下载状态
				if (mDownLoadListener != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					int event = jsonObject.optInt("event");
					int adId = jsonObject.optInt("adId");
					// Only the stored ad whose "id" equals the event's adId gets its "adStatus"
					// updated. For example, adId 42 with event 3 sets adStatus to 3 only if
					// mContent holds id 42, while the status listener is told in every case.
					if (mContent != null && mContent.containsKey("id") && (Integer) mContent.get("id") == adId) {
						mContent.put("adStatus", event);
					}
					invodMethod(mDownLoadListener, "updateAdStatus", adId, event);
				}
				break;
			default:
				break;
			}

		}

	};
	private AdObserverRegistry.AdEventObserver mNativeObserver;
	private AdObserverRegistry.AdEventObserver mDownloadObserver;

	private JallaTixAdCoreNative(Context context, String adSlotToken, int affiliateId,
								 int affiliateSourceType) {
		super(context, adSlotToken, DISPLAY_TYPE_NATIVE, JallaTixEnviroment.AdRefreshInterval.Ad_No_Refresh, 1, affiliateId,
				affiliateSourceType, ORIENTATION_NONE);
	}

	/**
	 * A width or height of 0 leaves that key out of the request. Null or empty data sends the
	 * plain request; otherwise the request carries data and position as a nested object.
	 */
	public JallaTixAdCoreNative(Context context, String adSlotToken, int width, int height, HashMap<String, Object> adOptions, String data, int position) {
		this(context, adSlotToken, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
		mWidth = width;
		mHeight = height;
		mOptions = adOptions;
		if (mOptions != null && mOptions.containsKey("disableToLoad")) {
			// The option value must be a Boolean for this cast.
			mIsSenior = (Boolean) mOptions.get("disableToLoad");
		} else {
			mIsSenior = false;
		}
		if (TextUtils.isEmpty(data)) {
			sendAdvInfo();
		} else {
			sendAdvInfo(data, position);
		}
	}

	@Override
	protected final void initJallaTixAdView() {
		// Runs on whatever thread the registry calls it on. Listener callbacks are posted to
		// mHandler, but showAD may be called directly from here.
		mNativeObserver = new AdObserverRegistry.AdEventObserver() {

			private void sendMessage(int msgWhat) {
				sendMessage(msgWhat, null);
			}

			private void sendMessage(int msgWhat, Object msgObj) {
				if (mHandler != null) {
					mHandler.sendMessage(mHandler.obtainMessage(msgWhat, msgObj));
				}
			}

			@Override
			public void update(String slotToken, Object data) {
				JallaTixEnviroment.AdvItem advItem = (JallaTixEnviroment.AdvItem) data;
				if ("advEvent".equals(advItem.mAction)) {
					// mData holds the event code as text; a non-numeric value makes parseInt
					// throw.
					int adMsg = Integer.parseInt(advItem.mData.toString());
					switch (adMsg) {
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_SUCCESS:
						sendMessage(MSG_NOTICE_SUCCESS);
						mIsRequestSuccess = true;
						// If the window became visible before the request succeeded, this is where
						// the impression is sent.
						if (mIsShowed)
							showAD();
						break;
					case JallaTixEnviroment.ADEvent.EVENT_REQUEST_FAILED:
						sendMessage(MSG_NOTICE_ERROR, advItem.mMessage);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_CLICK:
						sendMessage(MSG_NOTICE_CLICK);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_SHOW_SUCCESS:
						sendMessage(MSG_NOTICE_SHOW);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_WINDOW_POPUP:
						sendMessage(MSG_NOTICE_POPUP_WINDOW);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_WINDOW_HIDE:
						sendMessage(MSG_NOTICE_HIDE_WINDOW);
						break;
					case JallaTixEnviroment.ADEvent.EVENT_CONTENT_FAILED:
						sendMessage(MSG_NOTICE_CONTENT_ERROR, advItem.mMessage);
						break;
					default:
						break;
					}
				} else if ("advBind".equals(advItem.mAction) && !mIsSenior) {
					// Bind messages carry the cache id of a floating web view; in disableToLoad
					// mode they are dropped by the condition above.
					sendMessage(MSG_NOTICE_BINDVIEW, advItem.mData);
				} else if ("advContent".equals(advItem.mAction)) {
					JSONObject jsonObject = (JSONObject) advItem.mData;
					// A missing width or height reads as 0 and overwrites the size given to the
					// constructor.
					mWidth = jsonObject.optInt("width");
					mHeight = jsonObject.optInt("height");
					Iterator<String> keyIter = jsonObject.keys();
					while (keyIter.hasNext()) {
						String key = keyIter.next();
						// Keys are merged into the existing map, so keys from an earlier payload
						// that are absent now are kept.
						mContent.put(key, jsonObject.opt(key));
					}
					if (mDevListener != null) {
						// The listener is checked here, on the observer's thread, before the
						// message is posted.
						mHandler.sendEmptyMessage(MSG_NOTICE_CONTENT_SUCCESS);
					}

					if (mIsSenior) {//如果是高级用法，自动渲染
						mIsRequestSuccess = true;
						if (mIsShowed)
							showAD();
					}
				}

			}
		};
		mDownloadObserver = new AdObserverRegistry.AdEventObserver() {

			@Override
			public void update(String slotToken, Object data) {
				if (mHandler != null) {
					// Download status comes from the shared "downloadStatus" key rather than this
					// slot, so every native instance receives every event and the handler filters
					// by ad id.
					mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_EVENT, data));
				}
			}
		};
		AdObserverRegistry.getInstance().addObserver(mSlotId, mNativeObserver);
		AdObserverRegistry.getInstance().addObserver("downloadStatus", mDownloadObserver);
		super.initJallaTixAdView();
	}

	@Override
	final void onDestroy() {
		// The listener is cleared first, so messages still queued in mHandler find it null and
		// skip their callbacks.
		mDevListener = null;
		AdObserverRegistry.getInstance().removeObserver(mSlotId, mNativeObserver);
		AdObserverRegistry.getInstance().removeObserver("downloadStatus", mDownloadObserver);
		detachFromView();
		IoUtils.release(mContent);
		IoUtils.release(mOptions);
		super.onDestroy();
	}

	@Override
	public final void destroyAdView() {
		super.destroyAdView();
		onDestroy();
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		// Any value other than VISIBLE, such as INVISIBLE or GONE, clears mIsShowed, which blocks
		// handleClick. An impression already sent is not repeated.
		mIsShowed = (visibility == View.VISIBLE);
		if (mIsShowed) {
			showAD();
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Builds the same request as sendAdvInfo() plus a "data" object. For example, position 2 and
	 * data "x" add {"position":2,"data":"x"} under "data".
	 */
	private void sendAdvInfo(String data, int position) {
		JSONObject advObj = new JSONObject();
		JSONObject jrequestObj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		try {
			if (mWidth != 0) {
				advObj.put("width", mWidth);
			}
			if (mHeight != 0) {
				advObj.put("height", mHeight);
			}
			advObj.put("options", AdOptionsEncoder.encode(mOptions));
			advObj.put("intervaltime", JallaTixEnviroment.getAdRefreshTime(mIntervalTime));
			advObj.put("adanimation", mAnimeType);
			advObj.put("displayType", mDisplayType);
			advObj.put("slotToken", mSlotToken);
			advObj.put("adsMaxCount", JallaTixEnviroment.ADMAXCOUNT);
			advObj.put("affiliateId", mAffiliateId);
			advObj.put("affiliateSourceType", mAffiliateSourceType);
			advObj.put("orientation", mScreenOrientation);
			dataObj.put("position", position);
			dataObj.put("data", data);
			advObj.put("data", dataObj);
			// The request is keyed by mSlotId, the same key the slot observer is registered under.
			jrequestObj.put(mSlotId, advObj);
		} catch (JSONException ignoredException) {
		}
		// A JSONException is swallowed and the object is still sent. If the failure came before
		// the slot entry was added, the request is empty.
		WebPluginManager.getInstance().notifyJs("advSlot",
				jrequestObj);
	}

	@Override
	protected final void sendAdvInfo() {
		JSONObject advObj = new JSONObject();
		JSONObject jrequestObj = new JSONObject();
		try {
			if (mWidth != 0) {
				advObj.put("width", mWidth);
			}
			if (mHeight != 0) {
				advObj.put("height", mHeight);
			}
			advObj.put("options", AdOptionsEncoder.encode(mOptions));
			advObj.put("intervaltime", JallaTixEnviroment.getAdRefreshTime(mIntervalTime));
			advObj.put("adanimation", mAnimeType);
			advObj.put("displayType", mDisplayType);
			advObj.put("slotToken", mSlotToken);
			advObj.put("adsMaxCount", JallaTixEnviroment.ADMAXCOUNT);
			advObj.put("affiliateId", mAffiliateId);
			advObj.put("affiliateSourceType", mAffiliateSourceType);
			advObj.put("orientation", mScreenOrientation);
			jrequestObj.put(mSlotId, advObj);
		} catch (JSONException ignoredException) {
		}
		WebPluginManager.getInstance().notifyJs("advSlot",
				jrequestObj);
	}

	/**
	 * 设置开发者监听广告过程的listener
	 */
	public final void setJallaTixAdNativeListener(Object listener) {
		mDevListener = listener;
	}

	/**
	 * 设置开发者监听广告状态的listener
	 */
	public final void setJallaTixAdStatusListener(Object listener) {
		mDownLoadListener = listener;
	}

	/**
	 * 保存广告信息
	 */
	final void saveAdContent(HashMap<String, Object> content) {
		// Replaces the map instead of merging, so later "advContent" events merge into this one.
		mContent = content;
	}

	/**
	 * 获取广告信息
	 */
	public final HashMap<String, Object> getContent() {
		return mContent;
	}

	/**
	 * 获取广告的宽度
	 */
	public final int getAdWidth() {
		return mWidth;
	}

	/**
	 * 获取广告的高度
	 */
	public final int getAdHeight() {
		return mHeight;
	}

	private void bindWebview(String cacheId) {
		if (WebViewRegistry.containsWebView(cacheId)) {
			FloatingWebView popWebView = WebViewRegistry.getWebView(cacheId);
			// A View can have only one parent, so the web view is removed from any previous parent
			// before it is added here.
			if (popWebView.getParent() != null) {
				((ViewGroup) popWebView.getParent()).removeView(popWebView);
			}
			Rect bounds = popWebView.getBounds();
			// Sized from the web view's stored bounds and centered, with clipping when it is
			// larger than this view.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height(), Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
			addView(popWebView, params);
		}
	}

	final void attachToView(ViewGroup parent) {
		if (mIsSenior) {
			ViewGroup nativeView = (ViewGroup) getParent();
			// Skips when this view is already under parent, so repeated calls do not re-add it.
			// Moving it from another parent needs the removal first.
			if (nativeView != parent) {
				if (nativeView != null) {
					nativeView.removeView(this);
				}
				parent.addView(this);
			}
		}

	}

	final void detachFromView() {
		if (mIsSenior) {
			ViewGroup nativeView = (ViewGroup) getParent();
			if (nativeView != null) {
				nativeView.removeView(this);
			}
		}
	}

	/**
	 * 通知广告被点击了
	 */
	final void handleClick() {
		// Clicks that come before the request succeeds, or while the window is hidden, are dropped
		// rather than queued.
		if (mIsRequestSuccess && mIsShowed) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("slotId", mSlotId);
				jsonObject.put("id", mContent.get("id"));
			} catch (JSONException ignoredException) {
			}
			WebPluginManager.getInstance().notifyJs("adClickEvent", jsonObject);
		}
	}

	/**
	 * 通知广告展示
	 */
	final synchronized void showAD() {
		// Sent at most once per instance, also when the observer thread and the main thread call
		// at once. The flag is set only after notifyJs and is never reset.
		if (mIsRequestSuccess && mIsShowed && !mIsSendImpTrack) {
			JSONObject jsonObject = new JSONObject();
			JSONObject frameObject = new JSONObject();
			try {
				frameObject.put("top", 0);
				frameObject.put("left", 0);
				frameObject.put("width", 0);
				frameObject.put("height", 0);
				jsonObject.put("slotId", mSlotId);
				jsonObject.put("frame", frameObject);
				// The id comes from mContent. A null id adds no "id" key, because JSONObject.put
				// with a null value removes the name.
				jsonObject.put("id", mContent.get("id"));
				WebPluginManager.getInstance().notifyJs("adShowEvent", jsonObject);
				mIsSendImpTrack = true;
			} catch (JSONException ignoredException) {
			}
		}
	}

}
