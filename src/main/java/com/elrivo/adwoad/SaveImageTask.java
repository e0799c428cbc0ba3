/*
 * Saves the image at imageUrl into AdConfig.albumDir through AdStorage, using the ad web view's
 * context as the Activity. It then posts a SaveCompleteNotifier so the page is told on the web
 * view's thread.
 */
package com.elrivo.adwoad;

import android.app.Activity;

final class SaveImageTask implements Runnable {
  final BannerWebViewClient owner;
  private final String imageUrl;
  SaveImageTask(BannerWebViewClient client, String url)
  {
    owner = client;
    imageUrl = url;
  }
    public final void run()
    {
      String url = imageUrl;
      Activity activity = (Activity) owner.adWebView.getContext();
      String dirPath = AdConfig.albumDir;
      AdStorage.saveImage(url, activity, dirPath);
      try
      {
	owner.adWebView.post(new SaveCompleteNotifier(this));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
     
}
