/*
 * A text-style banner built on JallaTixAdBannerBase with the Size_word_Banner size. Its setters
 * store the dimensions and font settings, converting colors to CSS rgba strings, ready for the
 * next load. When a load finishes it sizes viewSwitcher, picks in and out animations by adSize,
 * and swaps the front and back web views once the out animation ends. switchAdView only marks the
 * view hidden.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class JallaTixAdWordBanner extends JallaTixAdBannerBase {

    public JallaTixAdWordBanner(Context context, String publisherID, String keyword, String customData) {
        super(context, JallaTixAdSize.Size_word_Banner, publisherID,
                keyword, customData);
    }
    public JallaTixAdWordBanner(Context context, int secondAdType, String publisherID, String keyword, String customData) {
        super(context, JallaTixAdSize.Size_word_Banner, publisherID,
                keyword, customData);
    }
    /**
     * 
     * specification banner's style via xml
     * 
     */
    public JallaTixAdWordBanner(Context context, AttributeSet ats) {
        super(context, ats);
    }
    

    public void setBannerAttribute(int bannerWidth, int bannerHeight) {
        // Passed straight to FrameLayout.LayoutParams in onLoadAdFinish, so they are pixel sizes
        // or the MATCH_PARENT/WRAP_CONTENT constants.
        this.width = bannerWidth;
        this.height = bannerHeight;
    }
    
    
    /** 
     * @param fontSize
     * @param fontColor 
     * @param backgroundColor 
     * */
    public void setWordAttribute(String fontSize, String fontColor, String backgroundColor) {
       this.fontSize = fontSize;
       // A null color throws NullPointerException inside toRgbaColor; strings that are not nine
       // characters long are stored unchanged.
       this.fontColor = toRgbaColor(fontColor);
       this.backgroundColor = toRgbaColor(backgroundColor); 
    }
    
    @Override
    protected void onLoadAdFinish() {
        
        // Centres the switcher in this frame and clips the content to the stored size.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER
                | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
        viewSwitcher.setLayoutParams(lp);

        AnimationProvider aniMap = AdRecordStore.getAnimationProvider(68);
        Animation in = aniMap.getInAnimation(adSize);
        viewSwitcher.setInAnimation(in);
        Animation out = aniMap.getOutAnimation(adSize);

        // 切换backView并切换frontView
        WebViewSwapListener webViewSwapListener = new WebViewSwapListener();
        // The listener is attached to the out animation, so the web view swap waits until the
        // outgoing view has finished animating.
        out.setAnimationListener(webViewSwapListener);
        
        viewSwitcher.setOutAnimation(out);
        
        // The base class is called last, so the layout and animations are already set when it
        // continues.
        super.onLoadAdFinish();
    }

    @Override
    protected void switchAdView() {
        // 无提示gone
        adViewState = JallaTixAdView.ADVIEW_HIDEN;
    }

    final class WebViewSwapListener implements Animation.AnimationListener {

        private JallaTixAdWordBanner banner = JallaTixAdWordBanner.this;

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // The former back view becomes the front one. The view that is now at the back has its
            // cache, drawing cache and content cleared.
            AdWebView web = banner.frontWebView;
            banner.frontWebView = banner.backWebView;
            banner.backWebView = web;
            banner.backWebView.clearCache(true);
            banner.backWebView.destroyDrawingCache();
            banner.backWebView.clearView();
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }
    
    // Converts "#AARRGGBB" into a CSS "rgba(r,g,b,a)" string; other values are returned unchanged.
    private static String toRgbaColor(String rgbaColor) {
        // Only the length is checked, and the first character is dropped whatever it is.
        if (rgbaColor.length() == 9) {
            double alpha;
            rgbaColor = rgbaColor.substring(1, rgbaColor.length());
            String rgba[] = {"a", "b", "c", "d", "e", "f"};
            String temp = "";
            int result = 0;
            int base = 0x01;
            // Reads the digits right to left, with base going 1, 16, 256 and so on.
            for (int i = rgbaColor.length() - 1; i >= 0; i--) {
                temp = rgbaColor.substring(i, i + 1);
                for (int j = 0; j < rgba.length; j++) {
                    if (temp.equalsIgnoreCase(rgba[j])) {
                        // Turns a-f or A-F into "10" to "15". Any other non-digit makes
                        // Integer.parseInt throw NumberFormatException.
                        temp = 1 + "" + j;
                    }
                }
                // Eight digits fill all 32 bits, and a value such as 0xFF336699 wraps to a
                // negative int. The bit pattern stays intact, which is all the Color accessors
                // read.
                result += Integer.parseInt(temp) * base;
                base = base << 4;
            }
            // Example: "#FF336699" gives alpha 255/255.0 = 1.0, red 0x33 = 51, green 0x66 = 102
            // and blue 0x99 = 153, so the result is "rgba(51,102,153,1.0)".
            alpha = Color.alpha(result)/255.0;
            
            String backgroundRGBA = "rgba(" + Color.red(result) + "," + Color.green(result) + "," + Color.blue(result) + "," + alpha + ")";
            return backgroundRGBA;
        }
        return rgbaColor;
    }
    
    
    
}
