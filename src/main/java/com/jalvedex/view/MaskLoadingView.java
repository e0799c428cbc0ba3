/*
 * Covers a parent view with a transparent, clickable mask that holds a LoadingView, sized by Style
 * and placed by Position. Showing the mask, through showInView or setVisibility(VISIBLE), starts a
 * 10-second TimeoutTask that switches the label to a timeout message. Hiding the mask or making it
 * non-visible cancels that task.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.ResourceIds;

public class MaskLoadingView extends RelativeLayout implements ViewControl {
    private int style;
    private int position;
    private LoadingView loadingView;
    private TimeoutTask timeoutTask;

    public MaskLoadingView(Context context) {
	this(context, Style.WRAP, Position.BOTTOM);
    }

    public MaskLoadingView(Context context, int style, int position) {
	super(context);

	setBackgroundColor(Color.TRANSPARENT);
	// A clickable view consumes the touches it receives, so taps on the mask do not reach the
	// views below it.
	setClickable(true);

	this.position = position;
	this.style = style;

	setupViews();
    }

    private void setupViews() {
	loadingView = new LoadingView(getContext());
	LayoutParams params = new LayoutParams(
		this.style == Style.FILL ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT);

	if (this.position == Position.CENTER) {
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    params.addRule(RelativeLayout.CENTER_VERTICAL);
	} else {
	    params.addRule(this.position == Position.BOTTOM ? RelativeLayout.ALIGN_PARENT_BOTTOM
		    : RelativeLayout.ALIGN_PARENT_TOP);
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	}

	// The 20 dp bottom margin applies for every position.
	params.setMargins(0, 0, 0, BitmapUtils.dpToPx(20));
	addView(loadingView, params);
    }

    /**
     * Marks the task cancelled rather than removing it from the queue. The posted runnable still
     * runs later and then does nothing.
     */
    void cancelTimeoutTask() {
	if (timeoutTask != null) {
	    timeoutTask.cancelled = true;
	    timeoutTask = null;
	}
    }

    public LoadingView getLoadingView() {
	return loadingView;
    }

    public void hide(boolean removeFromSuperview) {
	BitmapUtils.removeFromSuperView(this);

	cancelTimeoutTask();
    }

    public void setText(String text) {
	loadingView.getTextView().setText(text);
    }

    /**
     * Every call resets the label to the loading text. Becoming visible starts a fresh 10-second
     * timeout, and any other visibility cancels it.
     */
    @Override
    public void setVisibility(int visibility) {
	super.setVisibility(visibility);
	if (visibility == View.VISIBLE)
	    loadingView.fixAnimationBug();
	loadingView.getTextView().setText(ResourceIds.stringID("web_loading"));

	if (visibility != View.VISIBLE)
	    cancelTimeoutTask();
	else
	    startTimeoutTask();
    }

    /**
     * Parents other than AbsoluteLayout and RelativeLayout keep whatever layout params the mask
     * already has.
     */
    public void showInView(ViewGroup parentView, boolean shouldMakeMask) {
	if (parentView instanceof AbsoluteLayout)
	    setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
	else if (parentView instanceof RelativeLayout)
	    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	BitmapUtils.addView(parentView, this, true);
	startTimeoutTask();
	loadingView.fixAnimationBug();
    }

    void startTimeoutTask() {
	// Cancelling first keeps at most one live timeout, so an earlier timer never changes the text
	// after a repeated show.
	cancelTimeoutTask();
	timeoutTask = new TimeoutTask();
	BitmapUtils.postDelayed(timeoutTask, 10000L);
    }

    public static final class Position {
	public static final int BOTTOM = 2;
	public static final int CENTER = 0;
	public static final int TOP = 1;
    }

    public static final class Style {
	public static final int FILL = 0;
	public static final int WRAP = 1;
    }

    final class TimeoutTask implements Runnable {
	private MaskLoadingView owner;
	boolean cancelled = false;

	private TimeoutTask() {
	    this.owner = MaskLoadingView.this;
	}

	public final void run() {
	    if (!this.cancelled)
		this.owner.loadingView.getTextView().setText(
			ResourceIds.stringID("web_loading_timeout"));
	}
    }
}
