/*
 * Wraps a WebView for ad content with JavaScript enabled, and exposes an AdJsBridge to page
 * scripts as the object named ad. The setters copy per-ad identifiers into that bridge, which uses
 * them as tracking fallbacks. destroy detaches the bridge before releasing the view.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

class AdWebView extends WebView
{
    private AdJsBridge jsAgent;

    AdWebView(Context context, AdViewController controller, IJallaTixAdViewListener listener)
    {
        super(context);
        setAnimationCacheEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        getSettings().setJavaScriptEnabled(true);
        this.jsAgent = new AdJsBridge(context, controller, listener);
        addJavascriptInterface(this.jsAgent, "ad");
    }

    public final void setAdGroupId(String adGroupId)
    {
        this.jsAgent.adGroupId = adGroupId;
    }

    public final void setAdId(String adId)
    {
        this.jsAgent.adId = adId;
    }

    public final void setCustomData(String customData)
    {
        this.jsAgent.customData = customData;
    }

    public final void setPublisherId(String publisherId)
    {
        this.jsAgent.publisherId = publisherId;
    }

    public final void setToken(String token)
    {
        this.jsAgent.token = token;
    }

    protected void finalize()
            throws Throwable
    {
        super.finalize();
    }

    /**
     * Afterwards jsAgent is null, so the setters must not be called; any exception during teardown
     * is swallowed.
     */
    public void destroy()
    {
        try
        {
            this.jsAgent.destoryJavascriptAgent();
            this.jsAgent = null;
            clearCache(false);
            freeMemory();
            destroyDrawingCache();
            super.destroy();
            return;
        }
        catch (Exception e)
        {
        }
    }
}
