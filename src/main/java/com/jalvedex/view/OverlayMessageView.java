/*
 * Builds the horizontal content row of an overlay message: an icon view supplied by the caller,
 * bold white text and an accessory arrow, all vertically centered on the toast_bg background. The
 * type parameter lets getImageView return the caller's own image view type.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.ResourceIds;

public class OverlayMessageView<IV extends ImageView> extends LinearLayout {
    private IV imageView;
    private TextView textView;
    private ImageView accessoryView;

    public OverlayMessageView(Context context, IV imageView) {
	super(context);
	this.imageView = imageView;

	setBackgroundResource(ResourceIds.drawableID("toast_bg"));
	setOrientation(LinearLayout.HORIZONTAL);
	// The caller's image view has its scale type set to FIT_CENTER here, replacing any earlier
	// setting.
	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	LayoutParams imageParams = new LayoutParams(
		BitmapUtils.dpToPx(context, 24),
		BitmapUtils.dpToPx(context, 24));
	// Each child is centered vertically in the row.
	imageParams.gravity = Gravity.CENTER_VERTICAL;
	imageParams.topMargin = BitmapUtils.dpToPx(5);
	imageParams.bottomMargin = BitmapUtils.dpToPx(5);
	imageParams.leftMargin = BitmapUtils.dpToPx(5);
	imageParams.rightMargin = BitmapUtils.dpToPx(5);
	addView(this.imageView, imageParams);
	this.textView = new TextView(context);
	this.textView.setTextColor(Color.WHITE);
	this.textView.setTypeface(Typeface.DEFAULT_BOLD);
	// The text has no left margin because the icon's 5 dp right margin already separates it.
	LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	textParams.gravity = Gravity.CENTER_VERTICAL;
	textParams.topMargin = BitmapUtils.dpToPx(5);
	textParams.bottomMargin = BitmapUtils.dpToPx(5);
	textParams.rightMargin = BitmapUtils.dpToPx(5);
	addView(this.textView, textParams);
	this.accessoryView = new ImageView(context);
	// Visible by default. showMessage and showTitleMessage set it GONE when there is no URL to
	// open.
	this.accessoryView.setImageResource(ResourceIds.drawableID("chat_icon_fild"));
	// The accessory is 11 dp wide and 20 dp tall, with 5 dp margins.
	LayoutParams accessoryParams = new LayoutParams(
		BitmapUtils.dpToPx(context, 11),
		BitmapUtils.dpToPx(context, 20));
	accessoryParams.gravity = Gravity.CENTER_VERTICAL;
	accessoryParams.topMargin = BitmapUtils.dpToPx(5);
	accessoryParams.bottomMargin = BitmapUtils.dpToPx(5);
	accessoryParams.leftMargin = BitmapUtils.dpToPx(5);
	accessoryParams.rightMargin = BitmapUtils.dpToPx(5);
	addView(this.accessoryView, accessoryParams);
    }

    public ImageView getAccessoryView() {
	return this.accessoryView;
    }

    public IV getImageView() {
	return this.imageView;
    }

    public TextView getTextView() {
	return this.textView;
    }
}
