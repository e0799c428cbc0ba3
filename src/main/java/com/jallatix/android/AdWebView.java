package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

class AdWebView extends WebView
{
    private AdJsBridge jsAgent;

    AdWebView(Context paramContext, AdViewController paramAdViewController, IJallaTixAdViewListener paramIJallaTixAdViewListener)
    {
        super(paramContext);
        setAnimationCacheEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        getSettings().setJavaScriptEnabled(true);
        this.jsAgent = new AdJsBridge(paramContext, paramAdViewController, paramIJallaTixAdViewListener);
        addJavascriptInterface(this.jsAgent, "ad");
    }

    public final void setAdGroupId(String paramString)
    {
        this.jsAgent.adGroupId = paramString;
    }

    public final void setAdId(String paramString)
    {
        this.jsAgent.adId = paramString;
    }

    public final void setCustomData(String paramString)
    {
        this.jsAgent.customData = paramString;
    }

    public final void setPublisherId(String paramString)
    {
        this.jsAgent.publisherId = paramString;
    }

    public final void setToken(String paramString)
    {
        this.jsAgent.token = paramString;
    }

    protected void finalize()
            throws Throwable
    {
        super.finalize();
    }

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
        catch (Exception localException)
        {
        }
    }
}
