/*
 * A banner facade whose real view is created by initAd from the core class path, using the
 * constructor's argument types and values. Each call is then forwarded to that view by method name
 * through invokeMethod. The developer's listener is wrapped so that callbacks from the core report
 * this facade as the banner. Getters turn the forwarded result back into an int, with -1 when the
 * result is null or can't be parsed.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class JallaTixAdBanner extends AsauAdBase {

	@Override
    String getExternalClassPath() {
		return "com.jallatix.android.JallaTixAdCoreBanner";
	}

    @Override
    String getCoreClassPath() {
        return "com.jallatix.android.JallaTixAdCoreBanner";
    }

    public JallaTixAdBanner(Context context, String slotID)
    {
        initAd(context, new Class[]{Context.class, String.class}, new Object[]{context, slotID});
    }

    public JallaTixAdBanner(Context context, AttributeSet attrs)
    {
        initAd(context, new Class[]{Context.class, AttributeSet.class}, new Object[]{context, attrs});
    }

    /**
     * JallaTixAdCoreBanner calls these methods by name through invodMethod, so renaming them or
     * changing their parameters stops events from reaching the developer.
     */
    private class MyCoreBannerListener{

    	private JallaTixAdBannerListener listener;
    	
    	public MyCoreBannerListener(JallaTixAdBannerListener listener) {
			super();
			this.listener = listener;
		}

		public void onJallaTixBannerShow() {
    		listener.onJallaTixBannerShow(JallaTixAdBanner.this);
    	}

    	public void onJallaTixBannerError(String errorMsg) {
    		listener.onJallaTixBannerError(JallaTixAdBanner.this, errorMsg);
    	}

    	public void onJallaTixBannerClick() {
    		listener.onJallaTixBannerClick(JallaTixAdBanner.this);
    	}

    	public void onJallaTixBannerPopupWindow() {
    		listener.onJallaTixBannerPopupWindow(JallaTixAdBanner.this);
    	}

    	public void onJallaTixBannerHideWindow()  {
    		listener.onJallaTixBannerHideWindow(JallaTixAdBanner.this);
    	}
    }


    public void setJallaTixAdBannerListener(JallaTixAdBannerListener listener)
    {
    	
        // The wrapper is passed as a plain Object because the core's setter takes Object and calls
        // it reflectively.
        invokeMethod("setJallaTixAdBannerListener", new Class[] { Object.class }, new MyCoreBannerListener(listener));
    }

    public int getAnimeType()
    {
        Object animeType = invokeMethod("getAnimeType", null);
        int type = -1;
        try {
			if(animeType!=null)type = Integer.valueOf(animeType.toString());
		} catch (Exception e) {
			
		}
        return type;
    }

    public void setAnimeType(int animeType)
    {
        invokeMethod("setAnimeType", new Class[] { Integer.TYPE }, new Object[] { animeType });
    }

    public Integer getAdRefreshInterval()
    {
    	Object result = invokeMethod("getAdRefreshInterval", null);
    	int interval;
    	try {
    		// E.g. a result whose text is "30" gives 30, while null or non-numeric text gives -1.
    		interval = result == null ? -1 : Integer.valueOf(result.toString());
		} catch (Exception e) {
			interval = -1;
		}
        return interval;
    }

    public void setAdRefreshInterval(Integer interval)
    {
        invokeMethod("setAdRefreshInterval", new Class[] { Integer.class }, new Object[] { interval });
    }

    public void destroyAdView()
    {
        invokeMethod("destroyAdView", null);
    }

    public View getAdView()
    {
        return (View)getAdInstance();
    }
}
