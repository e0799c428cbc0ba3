package com.elrivo.adwoad;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * The banner, 320x50 density-independent pixels. Once it is added to a window it asks the ad server
 * for an ad (AdConfig.fetchBanner); the listener hears onReceiveAd or onFailedToReceiveAd. The ad
 * loads into a hidden BannerWebView (AdRequest.startLoading), which a flip turns into view in place of
 * the ad before. After the ad's timeout, in seconds, the banner asks for the next ad, also after a
 * failure; while the ad is expanded it waits.
 */
public final class AdwoAdView extends RelativeLayout {
	/** The ad in view. */
	BannerWebView ad = null;
	private int adWidth;
	private int adHeight;
	private AdListener listener;
	private int flips = 0;
	/** The wait, in seconds, before asking again after a failure while no ad is in view to give one. */
	private static final int FIRST_WAIT = 30;
	private final Runnable refresh = new Runnable() {
		public void run() {
			refresh();
		}
	};

	public AdwoAdView(Context context, String pid, boolean testMode, AdListener listener) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		this.adWidth = (int) (320 * density);
		this.adHeight = (int) (50 * density);
		this.listener = listener;
		AdConfig.init(context, pid, testMode);
	}

	final int getAdWidth() {
		return adWidth;
	}

	final int getAdHeight() {
		return adHeight;
	}

	final AdListener getListener() {
		return listener;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		request();
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(refresh);
	}

	/** Asks the ad server for an ad in the background; the answer is taken on the UI thread. */
	final void request() {
		new Thread(new Runnable() {
			public void run() {
				final AdRequest answer = AdConfig.fetchBanner(getContext());
				post(new Runnable() {
					public void run() {
						received(answer);
					}
				});
			}
		}).start();
	}

	private void received(AdRequest answer) {
		if (answer == null || answer.errorCode != null) {
			if (listener != null)
				listener.onFailedToReceiveAd(answer == null ? new ErrorCode(30, "OTHER_ERROR_INTERNET") : answer.errorCode);
			postDelayed(refresh, (ad != null ? ad.adData.timeout : FIRST_WAIT) * 1000L);
			return;
		}
		if (listener != null)
			listener.onReceiveAd();
		answer.startLoading(getContext());
		if (answer.webView != null)
			addView(answer.webView, new RelativeLayout.LayoutParams(adWidth, adHeight));
	}

	/** The next ad is loaded: the first half of the flip turns the banner away, AdFlipListener the rest. */
	final void show(BannerWebView next) {
		TransitionType direction = TransitionType.values()[flips++ % TransitionType.values().length];
		FlipAnimation animation = new FlipAnimation(0.0F, -90.0F, getWidth() / 2.0F, getHeight() / 2.0F, 0.0F, 0.0F,
				-0.4F * getWidth(), true, direction);
		animation.setDuration(500L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AdFlipListener(this, next, direction));
		startAnimation(animation);
		removeCallbacks(refresh);
		if (next.adData.timeout > 0)
			postDelayed(refresh, next.adData.timeout * 1000L);
	}

	/** Asks for the next ad, or waits another timeout while the ad in view is expanded. */
	final void refresh() {
		if (ad != null && ad.adData.cancelled)
			postDelayed(refresh, ad.adData.timeout * 1000L);
		else
			request();
	}
}
