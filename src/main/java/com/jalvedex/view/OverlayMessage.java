/*
 * Shows a short toast-like message in its own window through WindowManager, wrapping a content
 * view that holds an icon and text. The static show*Message helpers build that content and copy
 * gravity, hide timeout and a percent alpha onto a new OverlayMessage. They also attach an
 * optional URL click action. show() adds the window and schedules a SecondTitleTask after
 * hideTimeout. That task either swaps in the second text once and shows the message again at the
 * top with a fade, or removes the window. A click also removes the message before the stored
 * listener runs.
 */
package com.jalvedex.view;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

import com.jalvedex.si.ActivityHelper;
import com.jalvedex.si.AppConfig;
import com.jalvedex.si.AppContext;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.CancelableTask;
import com.jalvedex.si.Logger;
import com.jalvedex.si.ResourceIds;
import com.jalvedex.si.StringUtils;
import com.jalvedex.si.WebNavigator;

public class OverlayMessage extends FrameLayout implements
	View.OnClickListener {
    public static final int DEFAULT_TIMEOUT = 5000;
    /**
     * Window gravity. The value 123 is placed at TOP and chooses a fade-in instead of the slide
     * animation.
     */
    protected int gravity;
    private WindowManager windowManager;
    /**
     * Milliseconds before SecondTitleTask runs. Zero or less schedules nothing, so the message
     * stays until it is clicked or hidden.
     */
    private int hideTimeout;
    /**
     * Window alpha from 0 to 1. The helpers pass a percent, so 95 becomes 0.95.
     */
    private float alpha;
    /**
     * True while a second text may still be shown. SecondTitleTask clears it, so the swap happens
     * at most once.
     */
    private boolean secondTitle;
    protected View contentView;
    private SecondTitleTask hideTask;
    /**
     * Holds the listener given through setOnClickListener, which this class overrides to store the
     * listener here instead of on the view.
     */
    private OnClickListener clickListener;
    private String textSecond;

    public OverlayMessage(Context context, View view, boolean secondTitle) {
	super(context);
	this.hideTimeout = DEFAULT_TIMEOUT;
	this.gravity = Gravity.TOP;
	this.alpha = 0.95F;
	this.secondTitle = false;
	this.windowManager = BitmapUtils.getWindowManager(context);
	this.secondTitle = secondTitle;
	this.contentView = view;
	addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	// The view's real listener is always this object, so every click first hides the message and
	// then forwards to clickListener.
	super.setOnClickListener(this);
    }

    /**
     * Does nothing without an application context, and swallows any exception. The accessory arrow
     * shows only when url is non-empty, and a click then opens url through WebNavigator.
     */
    public static void showMessage(String iconUrl, String text,
	    final String url, int hideTimeout, int gravity, int alpha) {
	try {
	    final Context context = AppContext.getApplicationContext();
	    if (context != null) {
		OverlayMessageView messageView = new OverlayMessageView(
			context, new LazyImageView(context));
		((LazyImageView) messageView.getImageView())
			.setImageUrl(iconUrl);
		messageView.getTextView().setText(text);
		OverlayMessage message = new OverlayMessage(context,
			messageView, false);
		message.setGravity(gravity);
		message.alpha = (alpha / 100.0F);
		message.hideTimeout = hideTimeout;
		if (!StringUtils.isEmpty(url)) {
		    messageView.getAccessoryView().setVisibility(View.VISIBLE);
		    message
			    .setOnClickListener(new OnClickListener() {
				public final void onClick(View v) {
				    WebNavigator.getInstance().showURL(context, url);
				}
			    });
		} else {
		    messageView.getAccessoryView().setVisibility(View.GONE);
		}
		message.show();
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Builds the second-title variant. The title falls back to AppConfig.defaultTitle when empty.
     * A non-empty textSecond replaces the text once, after the first timeout.
     */
    public static void showSecondTitleMessage(String title,
	    String iconUrl, String text, final String url,
	    int hideTimeout, int gravity, int alpha, String textSecond) {
	try {
	    final Application appContext = AppContext
		    .getApplicationContext();
	    if (appContext != null) {
		OverlaySecondTitleMessageView messageView = new OverlaySecondTitleMessageView(
			appContext, new LazyImageView(appContext), (StringUtils.isEmpty(title) ? AppConfig.defaultTitle : title).toString());
		messageView.getImageView().setImageUrl(iconUrl);
		messageView.getTextView().setText(
			text);
		OverlayMessage message = new OverlayMessage(
			appContext, messageView, true);
		message.setGravity(gravity);
		message.alpha = (alpha / 100.0F);
		message.hideTimeout = hideTimeout;
		message.setIconUri(iconUrl);
		message.setTextSecond(textSecond);
		if (!StringUtils.isEmpty(url)) {
		    message.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
			    // "prefix|link": the part before '|' is passed separately
			    String linkPrefix = null;
			    String link = url;
			    int separator = url.indexOf('|');
			    if (separator >= 0) {
				link = url.substring(separator + 1);
				linkPrefix = url.substring(0, separator);
			    }
			    WebNavigator.getInstance().showWebActivity(null, link, linkPrefix, true);
			}
		    });
		}
		message.show();
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Passes true for secondTitle but never sets textSecond, so when the timeout runs,
     * SecondTitleTask takes its hide branch.
     */
    public static void showTitleMessage(String title,
	    String iconUrl, String text, final String url,
	    int hideTimeout, int gravity, int alpha, String textSecond) {
	try {
	    final Application appContext = AppContext
		    .getApplicationContext();
	    if (appContext != null) {
		OverlayTitleMessageView messageView = new OverlayTitleMessageView(
			appContext, new LazyImageView(appContext));
		messageView.getTitleView().setText(StringUtils.isEmpty(title) ? AppConfig.defaultTitle : title);
		messageView.getImageView().setImageUrl(iconUrl);
		messageView.getTextView().setText(text);
		OverlayMessage message = new OverlayMessage(
			appContext, messageView, true);
		message.setGravity(gravity);
		message.alpha = (alpha / 100.0F);
		message.hideTimeout = hideTimeout;
		message.setIconUri(iconUrl);
		if (!StringUtils.isEmpty(url)) {
		    messageView.getAccessoryView().setVisibility(View.VISIBLE);
		    message.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
			    // "prefix|link": the part before '|' is passed separately
			    String linkPrefix = null;
			    String link = url;
			    int separator = url.indexOf('|');
			    if (separator >= 0) {
				link = url.substring(separator + 1);
				linkPrefix = url.substring(0, separator);
			    }
			    ActivityHelper.openPRIALink(null, link, linkPrefix, true, null);
			}
		    });
		} else {
		    messageView.getAccessoryView().setVisibility(View.GONE);
		}
		message.show();
	    }
	} catch (Exception e) {
	}
    }

    public int getGravity() {
	return this.gravity;
    }

    public int getHideTimeout() {
	return this.hideTimeout;
    }

    /**
     * Cancels the pending timeout first so it cannot fire after removal. The window is removed
     * only while the view has a parent, and errors are swallowed.
     */
    public void hide() {
	CancelableTask.cancelTask(this.hideTask);
	try {
	    if ((this.windowManager != null) && (getParent() != null))
		this.windowManager.removeView(this);
	} catch (Exception e) {
	}
    }

    /**
     * Once attached, builds params like those in show() and starts a layout animation. Gravity 123
     * gets the fade_in resource; any other gravity gets a slide built from that gravity, lasting
     * 667 ms.
     */
    protected void onAttachedToWindow() {
	try {
	    super.onAttachedToWindow();
	    if ((this.contentView != null) && (this.windowManager != null)) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		if (gravity == 123)
		    params.gravity = Gravity.TOP;
		else
		    params.gravity = this.gravity;
		params.windowAnimations = android.R.style.Animation_Toast;
		params.verticalMargin = 0.08F;
		params.format = PixelFormat.TRANSLUCENT;
		// No key focus, and touches outside pass to the windows behind.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.alpha = this.alpha;
		// show() sets alpha and flags as well; below SDK 14 they are applied again here.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		    this.windowManager.updateViewLayout(this, params);
		Animation animation;
		if (gravity == 123) {
		    animation = AnimationUtils.loadAnimation(
			    getContext(), ResourceIds.animID("fade_in"));
		} else {
		    animation = BitmapUtils.makeSlideAnimation(gravity);
		    animation.setDuration(667);
		}
		LayoutAnimationController controller = new LayoutAnimationController(
			animation);
		setLayoutAnimation(controller);
		startLayoutAnimation();
	    }
	} catch (Exception e) {
	    Logger.w(e, "Failed to onAttachedToWindow");
	}
    }

    /**
     * Hides before calling the listener, which receives this overlay as its view argument.
     */
    public void onClick(View view) {
	try {
	    hide();
	    if (this.clickListener != null)
		this.clickListener.onClick(this);
	} catch (Exception e) {
	}
    }

    public void setGravity(int gravity) {
	this.gravity = gravity;
    }

    public void setHideTimeout(int hideTimeout) {
	this.hideTimeout = hideTimeout;
    }

    public void setIconUri(String iconUri) {
    }

    public void setOnClickListener(OnClickListener listener) {
	this.clickListener = listener;
    }

    public void setTextSecond(String textSecond) {
	this.textSecond = textSecond;
    }

    public void show() {
	show(null);
    }

    /**
     * A message that is already attached is removed first, so it is not added twice. A non-null
     * context replaces the window manager. After adding, any pending timeout is cancelled, and
     * when hideTimeout is positive a new SecondTitleTask is posted. With the default 5000, that
     * task runs after 5 seconds.
     */
    public void show(Context context) {
	try {
	    if (getParent() != null)
		this.windowManager.removeView(this);
	} catch (Exception e) {
	}
	if (context != null)
	    this.windowManager = BitmapUtils.getWindowManager(context);
	try {
	    if (this.windowManager != null) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.verticalMargin = 0.08F;
		if (this.gravity == 123)
		    params.gravity = Gravity.TOP;
		else
		    params.gravity = this.gravity;
		params.windowAnimations = android.R.style.Animation_Toast;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.alpha = this.alpha;
		this.windowManager.addView(this, params);
	    } else {
		Logger.w("wm is null");
	    }
	} catch (Exception e) {
	    Logger.w(e, "Failed to showInContext in overlay");
	}
	CancelableTask.cancelTask(this.hideTask);
	if (this.hideTimeout > 0) {
	    this.hideTask = new SecondTitleTask();
	    BitmapUtils.postDelayed(this.hideTask, this.hideTimeout);
	}
    }

    /**
     * Runs when the hide timeout expires: shows the second text once if
     * there is one, otherwise hides the message.
     */
    final class SecondTitleTask extends CancelableTask {
	private OverlayMessage owner;

	private SecondTitleTask() {
	    this.owner = OverlayMessage.this;
	}

	/**
	 * For a second-title message, the first run clears secondTitle, hides, sets gravity 123, puts
	 * textSecond into the text view and calls show(), which posts a new task. That next run finds
	 * secondTitle false and hides. The cast needs contentView to be an
	 * OverlaySecondTitleMessageView, as showSecondTitleMessage builds it.
	 */
	protected final void runTask() {
	    if ((owner.secondTitle)
		    && (!StringUtils.isEmpty(owner.textSecond))) {
		owner.secondTitle = false;
		owner.hide();
		owner.gravity = 123;
		((OverlaySecondTitleMessageView) owner.contentView)
			.getTextView().setText(owner.textSecond);
		owner.show();
	    } else {
		owner.hide();
	    }
	}
    }
}
