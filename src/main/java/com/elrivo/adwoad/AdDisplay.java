package com.elrivo.adwoad;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * A full-screen ad over an activity. prepareAd asks the ad server for an ad and loads its creative;
 * the listener then hears onReceiveAd and onLoadAdComplete, or onFailedToReceiveAd. displayAd shows
 * it with the screen orientation locked; when the creative closes it the listener hears onAdDismiss.
 * With adType 1 the server gives a list of ads, which are shown in turn, every 3 seconds.
 */
public final class AdDisplay extends RelativeLayout {
	static int adType = 0;
	static byte displayType = 0;
	static byte fsType = 0;
	static boolean testMode = false;

	Activity context;
	FullScreenAdListener adListener;
	DisplayMetrics displayMetrics;
	AdInfo currentAd = null;
	ArrayList adList = new ArrayList();
	AdWebView adWebView = null;
	RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);
	Handler mHandler = new AdRotationHandler(this);
	int savedOrientation;

	public AdDisplay(Activity activity, String pid, boolean testMode, FullScreenAdListener listener) {
		super(activity);
		context = activity;
		adListener = listener;
		displayMetrics = activity.getResources().getDisplayMetrics();
		AdConfig.init(activity, pid, testMode);
	}

	/** 1 asks the server for a list of ads, shown in turn; 0, the default, for one. */
	public static void setAdType(int type) {
		adType = type;
	}

	/** The form of full-screen ad to ask the server for. */
	public final void setDesireAdForm(byte form) {
		fsType = form;
	}

	public final void prepareAd() {
		if (AdConfig.dailyLimitReached == 1 && AdConfig.dateFormat.format(new Date()).equals(AdConfig.today)) {
			if (adListener != null)
				adListener.onFailedToReceiveAd(new ErrorCode(37, "OTHER_ERROR_DAILY_LIMIT"));
			return;
		}
		AdConfig.dailyLimitReached = 0;
		new FetchAdsTask(this).execute();
	}

	public final void displayAd() {
		context.runOnUiThread(new LockOrientationTask(this, context));
		context.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (adType == 1) {
			mHandler.sendEmptyMessage(0);
			return;
		}
		adWebView = new AdWebView(context, currentAd);
		adWebView.loadUrl(currentAd.localUrl);
		addView(adWebView, adLayoutParams);
	}

	/** Takes the ad off the screen and gives the activity its orientation back. */
	public final void dismiss() {
		mHandler.removeMessages(0);
		if (adWebView != null) {
			AdWebView.stopRecorder(adWebView);
			AdWebView.dismissDialog(adWebView);
			removeView(adWebView);
			adWebView.destroy();
			adWebView = null;
		}
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
			context.runOnUiThread(new RestoreOrientationTask(this, context));
		}
	}

	/** The creative closed the ad. */
	final void close() {
		dismiss();
		if (adListener != null)
			adListener.onAdDismiss();
	}

	/** Loads the received ad's creative into the media cache, in a folder named by the ad's id. */
	static void onAdReceived(AdDisplay display) {
		AdInfo ad = display.currentAd;
		String dir = AdConfig.mediaCacheDir + ad.adId + File.separator;
		ad.localUrl = "file://" + dir + "index.html" + "?w=" + display.displayMetrics.widthPixels/display.displayMetrics.density
				+ "&h=" + display.displayMetrics.heightPixels/display.displayMetrics.density;
		new DownloadResourcesTask(display, false, ad.localUrl, dir).execute(ad.url, dir);
	}

	/** The listed ads load from their own addresses when shown, so they are ready at once. */
	static void onAdListReceived(AdDisplay display, ArrayList list) {
		Collections.sort(list, new AdPriorityComparator());
		display.adList = list;
		if (display.adListener != null) {
			display.adListener.onReceiveAd();
			display.adListener.onLoadAdComplete();
		}
	}
}
