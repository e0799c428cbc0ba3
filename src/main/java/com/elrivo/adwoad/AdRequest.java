/*
 * Holds the state of one ad request and starts its loading. startLoading builds a BannerWebView
 * when useWebView is nonzero, then runs an AdLoadTask for this request on a new thread. Two
 * requests count as equal only when both have non-null, equal urls, and hashCode uses the same
 * url.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

final class AdRequest {
    int adId = 0;
    ErrorCode errorCode = null;
    String content = null;
    String url = null;
    List imageList = new ArrayList();
    List videoList = new ArrayList();
    List linkList = new ArrayList();
    List extraList = new ArrayList();
    boolean visible = true;
    boolean finished = false;
    boolean cancelled = false;
    String serverStamp = null;
    short timeout = 0;
    byte state = 0;
    byte loadType = 0;
    byte useWebView = 0;
    byte playMode = 0;
    WebView webView = null;
    
    final void startLoading(Context activity)
    {
      // The web view is created on the calling thread before the background thread starts.
      if (useWebView != 0)
        webView = new BannerWebView(this, activity);
      new Thread(new AdLoadTask(this, activity)).start();
    }
    
    public final boolean equals(Object o1)
    {
        boolean  equal = false;
        if (o1 instanceof AdRequest)
        {    	
          AdRequest ad = (AdRequest) o1;
          // If either url is null the result is false.
          if ((url != null) && (ad.url != null))
            {    
              if ( url.equals(ad.url) ) 
                {
  	          equal = true;
                }
            }
        }
        return	equal;   
    }

    /**
     * The hash comes from the url that equals compares.
     */
    public final int hashCode()
    {
    	return url == null ? 0 : url.hashCode();
    }
}
