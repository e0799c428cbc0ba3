/*
 * Shows an image fetched from a URL string, with a default drawable in place while the bitmap is
 * found. setImageUrl reads content URLs at once through the web cache and uses HttpRequest's
 * bitmap cache when that holds the image. Otherwise it starts an HttpRequest, and the result comes
 * back through requestFinished. Every path ends in setBitmapWithAnimation, which fades the image
 * in while the maxAnimationCount budget lasts.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.jalvedex.si.AppServices;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.HttpRequest;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.si.Logger;
import com.jalvedex.si.ViewHost;
import com.jalvedex.si.WebCache;

import java.net.URL;

public class LazyImageView extends ImageView implements ViewHost,
	HttpRequest.RequestDelegate {
    /**
     * Each of the first three rows gives red, green and blue the same weighted sum of the input
     * channels, so the output is grey, and the fourth row keeps alpha. For example, pure red
     * (255,0,0) becomes about (76,76,76).
     */
    public static final ColorMatrixColorFilter GREYSCALE_FILTER = new ColorMatrixColorFilter(
	    new float[] { 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0,
		    0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0 });
    private String imageUrl;
    /**
     * The request in flight, or null. requestFinished compares against it by identity, so a
     * response for a URL that has since been replaced is ignored.
     */
    private HttpRequest imageRequest;
    private boolean roundedCorner = false;
    private Drawable defaultDrawable;
    /**
     * Fade-ins left. 0 disables them, and a positive count is used up one per bitmap. A negative
     * value is never decremented, so it fades every time. Each constructor starts it at 1.
     */
    private int maxAnimationCount;
    private boolean grayscaled;

    public LazyImageView(Context context) {
	super(context);
	this.maxAnimationCount = 1;
	this.grayscaled = false;
	setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public LazyImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.maxAnimationCount = 1;
	this.grayscaled = false;
	setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public LazyImageView(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	this.maxAnimationCount = 1;
	this.grayscaled = false;
	setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public String getImageUrl() {
	return this.imageUrl;
    }

    public int getMaxAnimationCount() {
	return this.maxAnimationCount;
    }

    public boolean isGrayscaled() {
	return this.grayscaled;
    }

    public boolean isRoundedCorner() {
	return this.roundedCorner;
    }

    protected void onAnimationEnd() {
	super.onAnimationEnd();
	setAnimation(null);
    }

    public void requestFailed(HttpRequest request, int responseCode) {
    }

    public void requestFinished(HttpRequest request) {
	if (request == this.imageRequest)
	    try {
		this.imageRequest = null;
		Bitmap bitmap = request.getBitmap();
		setBitmapWithAnimation(bitmap);
	    } catch (Exception e) {
		Logger.w("Failed to execute bitmap callback: %s", e);
	    }
    }

    /**
     * With a count of 2, the first two bitmaps fade in over 667 ms (count 2→1→0), and later ones
     * appear at once.
     */
    protected void setBitmapWithAnimation(Bitmap bitmap) {
	setImageDrawable(new BitmapDrawable(bitmap));
	if (maxAnimationCount != 0) {
	    AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
	    fadeIn.setDuration(667);
	    startAnimation(fadeIn);
	    if (maxAnimationCount > 0)
		maxAnimationCount -= 1;
	}
    }

    /**
     * Swaps the shown drawable only when nothing or the previous default is displayed, so a loaded
     * image is not replaced.
     */
    public void setDefaultDrawable(Drawable drawable) {
	if ((getDrawable() == null) || (getDrawable() == defaultDrawable))
	    setImageDrawable(drawable);
	defaultDrawable = drawable;
    }

    public void setGrayScaled(boolean grayscaled) {
	this.grayscaled = grayscaled;
	if (grayscaled)
	    setColorFilter(GREYSCALE_FILTER);
	else
	    setColorFilter(null);
    }

    public void setImageUrl(String url) {
	try {
	    // The same URL again does nothing. A null URL gets past this test when imageUrl is null,
	    // so the reset below still runs.
	    if ((this.imageUrl == null) || (!this.imageUrl.equals(url))) {
		this.imageUrl = url;
		setImageDrawable(this.defaultDrawable);
		if (this.imageRequest != null) {
		    // Cancelling here keeps an older request from delivering its bitmap after the URL has
		    // changed.
		    this.imageRequest.cancel();
		    this.imageRequest = null;
		}
		// A null or empty URL stops after the reset and leaves the default drawable shown.
		if ((url != null) && (url.length() > 0))
		    if (WebCache.isContentUrl(url)) {
			Bitmap bitmap = BitmapUtils.bitmapFromFD(AppServices.getWebCache().fdFromContentUrl(url));
			setBitmapWithAnimation(bitmap);
		    } else {
			URL parsedUrl = JsonUtils.createURL(url);
			if (parsedUrl != null) {
			    Bitmap bitmap = HttpRequest
				    .getCachedBitmap(parsedUrl);
			    if (bitmap != null) {
				setBitmapWithAnimation(bitmap);
			    } else {
				this.imageRequest = new HttpRequest(parsedUrl,
					true);
				this.imageRequest.setRequireSid(false);
				this.imageRequest.setDelegate(this);
				this.imageRequest.start(false);
			    }
			}
		    }
	    }
	} catch (Exception e) {
	    Logger.w("Failed to setImageUrl: %s", e);
	}
    }

    public void setMaxAnimationCount(int count) {
	this.maxAnimationCount = count;
    }

    public void setRoundedCorner(boolean roundedCorner) {
	this.roundedCorner = roundedCorner;
    }
}
