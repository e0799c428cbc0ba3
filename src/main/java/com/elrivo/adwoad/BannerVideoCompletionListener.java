/*
 * When the media player finishes, this clears the shared BannerWebView.audioPlaying flag, stops
 * the video in the owner's ad web view and calls the page's adwoDoPlayVideoComplete JavaScript
 * function.
 */
package com.elrivo.adwoad;

import android.media.MediaPlayer;

final class BannerVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private BannerWebViewClient owner;
    BannerVideoCompletionListener(BannerWebViewClient client)
    {
        owner = client;
    }
    @Override
    public final void onCompletion(MediaPlayer mp) {
     // video complete
        BannerWebView.audioPlaying = false;
        if (owner.adWebView != null) {
           owner.adWebView.stopVideo();
           owner.adWebView.loadUrl("javascript:adwoDoPlayVideoComplete();");
        }
    }
               
}
