package com.kuaiyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kuaiyou.interfaces.OnAdListener;

/**
 * Stand-in of the com.kuaiyou ad library's ad view (the aggregator maker's own rendering library, not in
 * this tree; its ad service is not rebuilt). It shows a plain ad, a text naming the ad and its key in the
 * given colours, and tells the OnAdListener set on it what happens: a key that is empty has no ad
 * (onConnectFailed), any other one gets its ad (onReceivedAd); a tap on the ad is a click, its close button
 * closes it. The ads lead to link, which the ad service would give with each ad: a tap hands an .apk to the
 * aggregator's DownloadService and opens any other page in its AdviewWebView (both take it as "url").
 */
public class KyAdBaseView extends FrameLayout {
	/** Where the ads lead; null: a tap is only a click. */
	public static String link;
	public Object adsBean;
	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected OnAdListener listener;
	protected View view;
	private final String key;
	private final boolean closeable;

	public KyAdBaseView(Context context, String key, String name, int color, int textColor, boolean closeable) {
		super(context);
		this.key = key;
		this.closeable = closeable;
		adsBean = name + " for " + key;
		TextView ad = new TextView(context);
		ad.setText(name + " for " + key);
		ad.setGravity(Gravity.CENTER);
		ad.setBackgroundColor(color);
		ad.setTextColor(textColor);
		ad.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onAdClicked(KyAdBaseView.this);
				if (link != null) {
					boolean apk = link.endsWith(".apk");
					Intent intent = new Intent().setClassName(getContext(), apk ? "com.galribex.DownloadService" : "com.galribex.AdviewWebView")
							.putExtra("url", link);
					if (apk)
						getContext().startService(intent);
					else
						getContext().startActivity(intent);
				}
			}
		});
		view = ad;
	}

	/** Loads the ad, telling listener whether there is one. */
	public void setInstlAdListener(OnAdListener listener) {
		this.listener = listener;
		handler.post(new Runnable() {
			public void run() {
				if (key == null || key.length() == 0) {
					KyAdBaseView.this.listener.onConnectFailed(KyAdBaseView.this, "no ad for an empty key");
				} else {
					loaded();
				}
			}
		});
	}

	/** The ad is there. */
	protected void loaded() {
		listener.onReceivedAd(this);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setAdsBean(Object adsBean) {
		this.adsBean = adsBean;
	}

	/** Shows the ad over the activity's content; false when there is no ad or no activity. */
	public boolean show(Context context) {
		Context host = context instanceof Activity ? context : getContext();
		if (view == null || !(host instanceof Activity))
			return false;
		addView(view, new LayoutParams(-1, -1));
		if (closeable) {
			Button close = new Button(host);
			close.setText("×");
			close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((ViewGroup) getParent()).removeView(KyAdBaseView.this);
					listener.onAdClose(KyAdBaseView.this);
				}
			});
			addView(close, new LayoutParams(-2, -2, Gravity.RIGHT | Gravity.TOP));
		}
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		((Activity) host).addContentView(this, new ViewGroup.LayoutParams(-1, -1));
		listener.onDisplayed(this);
		return true;
	}
}
