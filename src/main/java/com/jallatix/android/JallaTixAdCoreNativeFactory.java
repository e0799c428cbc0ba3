/*
 * Fetches a group of native ads in one request. The constructor sends an "advRequest" with the
 * size, the options and mAdsMaxCount, and the slot observer waits for a "noticeAdvResponse"
 * command. A successful reply is split into one JallaTixAdNative per entry. Each one gets its
 * entry's size, the shared data string, its index and a map copy of the entry, and is collected in
 * mAdNatives. Group success or failure reaches the listener through a main-thread Handler, and
 * onDestroy destroys every native it built before releasing the list.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.WebPluginManager;
import com.cydenia.util.AdObserverRegistry;
import com.cydenia.util.AdOptionsEncoder;
import com.cydenia.util.IoUtils;

/**
 * Requests up to mAdsMaxCount ads with a single "advRequest". It builds one JallaTixAdNative for
 * each returned entry and reports group success or failure.
 */
final class JallaTixAdCoreNativeFactory extends JallaTixAdView {

	private Object mDevListener;// 开发者监听广告过程的listener
	private int mWidth = 0, mHeight = 0,
			mAdsMaxCount;
	private HashMap<String, Object> mOptions;
	private static final int MSG_NOTICE_CONTENT_SUCCESS = 1;
	private static final int MSG_NOTICE_CONTENT_ERROR = 2;
	/**
	 * The observer fills this list before it posts the success message, so a reply's ads are all
	 * in place when onJallaTixNativeGroupSuccess runs.
	 */
	private ArrayList<JallaTixAdNative> mAdNatives = new ArrayList<JallaTixAdNative>(8);
	/**
	 * Posts group callbacks on the main thread; a null listener drops them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTICE_CONTENT_ERROR:
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixNativeGroupError", (String) msg.obj);
				}
				break;
			case MSG_NOTICE_CONTENT_SUCCESS:
				if (mDevListener != null) {
					invodMethod(mDevListener,
							"onJallaTixNativeGroupSuccess");
				}
				break;
			}
			
		}
		
	};
	private AdObserverRegistry.AdEventObserver mNativeObserver;

	private JallaTixAdCoreNativeFactory(Context context, String adSlotToken, int adsMaxCount, int intervaltime,
			int adanimation, int affiliateId, int affiliateSourceType) {
		super(context, adSlotToken, DISPLAY_TYPE_NATIVE,
				intervaltime,
				adanimation, affiliateId,
				affiliateSourceType, ORIENTATION_NONE);
		mAdsMaxCount = adsMaxCount;
	}

	public JallaTixAdCoreNativeFactory(Context context, String adSlotToken,
			int adsMaxCount, int width, int height,
			HashMap<String, Object> adOptions) {
		this(context, adSlotToken, adsMaxCount,
				JallaTixEnviroment.AdRefreshInterval.Ad_No_Refresh, 1, JallaTixEnviroment.AFFILIATE_ID_DEFAULT, JallaTixEnviroment.AFFILIATE_SOURCE_TYPE_DEFAULT);
		mWidth = width;
		mHeight = height;
		mOptions = adOptions;
		sendAdvInfo();
	}

	@Override
	protected final void initJallaTixAdView() {
		mNativeObserver = new AdObserverRegistry.AdEventObserver() {

			private void sendMessage(int msgWhat){
				sendMessage(msgWhat, null);
			}
			private void sendMessage(int msgWhat, Object msgObj){
				if (mHandler != null) {
					mHandler.sendMessage(mHandler.obtainMessage(msgWhat,
							msgObj));
				}
			}
			@Override
			public void update(String slotToken, Object data) {
				JallaTixEnviroment.AdvItem advItem = (JallaTixEnviroment.AdvItem) data;
				try {
					// Other actions and commands are ignored. A missing "command" key makes
					// getString throw, which reports "json error".
					if ("advEvent".equals(advItem.mAction)
							&& advItem.mJsonData != null
							&& "noticeAdvResponse".equals(advItem.mJsonData
									.getString("command"))) {
						JSONObject contentObj = advItem.mJsonData.getJSONObject("params");
						if (contentObj.getBoolean("success")) {
							// The loop bound is count, not the array length. Count 2 with three
							// entries builds two ads, while count 3 with two entries throws at
							// index 2 and reports "json error" with the first two ads already in
							// mAdNatives.
							int adnum = contentObj.getInt("count");
							String data2 = contentObj.getString("data");
							JSONArray jsonArray = contentObj
									.getJSONArray("adContent");
							for (int i = 0; i < adnum; i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								int width = jsonObject.optInt("width");
								int height = jsonObject.optInt("height");
								// Each ad gets the shared data string and its index i, so the
								// second entry gets position 1.
								JallaTixAdNative adNative = new JallaTixAdNative(mContext,mSlotToken, width,
										height, mOptions, data2, i);
								HashMap<String, Object> contentMap = new HashMap<String, Object>(8);
								Iterator<String> keyIter = jsonObject.keys();
								while (keyIter.hasNext()) {
									String key = keyIter.next();
									contentMap.put(key, jsonObject.opt(key));
								}
								adNative.saveAdContent(contentMap);
								mAdNatives.add(adNative);
							}
							sendMessage(MSG_NOTICE_CONTENT_SUCCESS);
						} else {
							// A reply with success false carries its own error text; a missing
							// "error" key lands in the catch instead.
							sendMessage(MSG_NOTICE_CONTENT_ERROR, contentObj.getString("error"));
						}
					}
				} catch (Exception e) {
					// Any Exception here, such as a missing key or a wrong type, is reduced to
					// this fixed message.
					sendMessage(MSG_NOTICE_CONTENT_ERROR, "json error");
				}

			}
		};
		AdObserverRegistry.getInstance().addObserver(mSlotId,
				mNativeObserver);
		super.initJallaTixAdView();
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
			// Unlike the single native slot, this request carries the caller's mAdsMaxCount.
			advObj.put("adsMaxCount", mAdsMaxCount);
			advObj.put("affiliateId", mAffiliateId);
			advObj.put("affiliateSourceType", mAffiliateSourceType);
			advObj.put("orientation", mScreenOrientation);
			jrequestObj.put(mSlotId, advObj);
		} catch (JSONException ignoredException) {
		}
        WebPluginManager.getInstance().notifyJs("advRequest", jrequestObj);
	}

	@Override
	final void onDestroy() {
		mDevListener = null;
		AdObserverRegistry.getInstance().removeObserver(mSlotId,
				mNativeObserver);
		// Each built ad is destroyed before the list holding it is released.
		for (JallaTixAdNative item : mAdNatives) {
			item.destroyAdView();
		}
		IoUtils.release(mAdNatives);
		IoUtils.release(mOptions);
		super.onDestroy();
	}

	@Override
	public final void destroyAdView() {
		super.destroyAdView();
		onDestroy();
	}

	/**
	 * 获取广告
	 */
	public final ArrayList<JallaTixAdNative> getAdNatives() {
		return mAdNatives;
	}

	/**
	 * 设置开发者监听广告过程的listener
	 */
	public final void setJallaTixAdNativeGroupListener(Object listener) {
		mDevListener = listener;
	}

}
