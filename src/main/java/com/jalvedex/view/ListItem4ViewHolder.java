/*
 * Looks up a list row's image, title, subtitle and accessory views by name once, so an adapter can
 * keep them with the row. A found view of another type fails its cast.
 */
package com.jalvedex.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvedex.si.BitmapUtils;

public class ListItem4ViewHolder {
    public CardImageView imageView;
    public TextView titleView, subtitleView;
    public ImageButton accessoryView;

    public ListItem4ViewHolder(View view) {
	this.imageView = ((CardImageView) BitmapUtils.find(view, "image"));
	this.titleView = ((TextView) BitmapUtils.find(view, "title"));
	this.subtitleView = ((TextView) BitmapUtils.find(view, "subtitle"));
	this.accessoryView = ((ImageButton) BitmapUtils.find(view, "accessory"));
    }
}
