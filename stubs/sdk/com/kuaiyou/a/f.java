package com.kuaiyou.a;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kuaiyou.KyAdBaseView;
import com.kuaiyou.interfaces.OnAdListener;

/**
 * Stand-in of the com.kuaiyou ad library's splash (see KyAdBaseView): the ad of the app's key fills the
 * parent, over the background set on getSpreadLayout, the logo under it, for five seconds. The countdown
 * follows the notify type the app stored (sp_spread_info / notify_type): 1 the seconds, 2 a skip text,
 * both of which close it when tapped (closed by the user), 3 none, told to the listener instead.
 */
public class f extends KyAdBaseView {
	public static final int SECONDS = 5;
	private final ViewGroup parent;
	private ImageView logo;

	public f(Activity activity, String key, View parent, int type, boolean test) {
		super(activity, key, "splash " + type, Color.TRANSPARENT, Color.BLACK, false);
		this.parent = (ViewGroup) parent;
	}

	public void setLogo(Drawable drawable) {
		logo = new ImageView(getContext());
		logo.setImageDrawable(drawable);
	}

	public View getSpreadLayout() {
		return this;
	}

	/** Loads the ad; once it is there, shows it in the parent. */
	public void setSpreadAdListener(OnAdListener listener) {
		setInstlAdListener(listener);
	}

	public void stopAd() {
		handler.removeCallbacksAndMessages(null);
		parent.removeView(this);
	}

	private void close(boolean byUser) {
		stopAd();
		if (byUser)
			listener.onAdClosedByUser(this);
		else
			listener.onAdClose(this);
	}

	@Override
	protected void loaded() {
		addView(view, new LayoutParams(-1, -1));
		if (logo != null)
			addView(logo, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		int notifyType = getContext().getSharedPreferences("sp_spread_info", 0).getInt("notify_type", 0);
		if (notifyType == 1 || notifyType == 2) {
			TextView countdown = new TextView(getContext());
			countdown.setText(notifyType == 1 ? SECONDS + "" : "skip");
			countdown.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					close(true);
				}
			});
			addView(countdown, new LayoutParams(-2, -2, Gravity.RIGHT | Gravity.TOP));
		}
		parent.addView(this, new ViewGroup.LayoutParams(-1, -1));
		listener.onReceivedAd(this);
		listener.onDisplayed(this);
		if (notifyType == 3)
			listener.onAdNotifyCustomCallback(this, 1, SECONDS);
		handler.postDelayed(new Runnable() {
			public void run() {
				close(false);
			}
		}, SECONDS * 1000);
	}
}
