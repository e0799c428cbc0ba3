/*
 * Lays out a 28 dp progress spinner beside a medium-size label reading the web_loading string, on
 * a dark frame background. MaskLoadingView embeds it and changes the label.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.ResourceIds;

public class LoadingView extends LinearLayout {
    private TextView textView;
    private ProgressBar progressBar;

    public LoadingView(Context context) {
	super(context);
	setupViews(context);
    }

    private void setupViews(Context context) {
	progressBar = new ProgressBar(context);
	textView = new TextView(context, null,
		android.R.attr.textAppearanceMedium);
	textView.setBackgroundColor(Color.TRANSPARENT);
	// The label text is resolved by resource name through the application context.
	textView.setText(AppContext.getApplicationContext().getString(ResourceIds.stringID("web_loading")));
	textView.setGravity(Gravity.CENTER);
	setBackgroundResource(android.R.drawable.alert_dark_frame);
	// The spinner is a 28 dp square with 5 dp on every side.
	LayoutParams progressParams = new LayoutParams(BitmapUtils.dpToPx(28),
		BitmapUtils.dpToPx(28));
	progressParams.setMargins(BitmapUtils.dpToPx(5), BitmapUtils.dpToPx(5),
		BitmapUtils.dpToPx(5), BitmapUtils.dpToPx(5));
	addView(progressBar, progressParams);
	// The text fills the spinner's height.
	LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	textParams.rightMargin = BitmapUtils.dpToPx(5);
	addView(textView, textParams);
    }

    /**
     * Sets the spinner GONE and then back to VISIBLE, making it lay out and draw afresh.
     * MaskLoadingView calls this each time the mask is shown.
     */
    public void fixAnimationBug() {
	progressBar.setVisibility(View.GONE);
	progressBar.setVisibility(View.VISIBLE);
    }

    public ProgressBar getProgressBar() {
	return progressBar;
    }

    public TextView getTextView() {
	return textView;
    }
}
