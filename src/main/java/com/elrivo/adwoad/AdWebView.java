/*
 * Builds the transparent web view that shows an ad page, with JavaScript, geolocation, cookies
 * and, when the cache mode is 0, web storage and app cache turned on. The constructor attaches the
 * page client, the chrome client, the pinch listener and, from API 17, the script bridge, then
 * asks for a software layer through reflection set up once in the static block. The static helpers
 * act on a given instance: onAdShown tells the page the ad is visible and raises the in-memory,
 * daily and per-ad show counts, while stopRecorder and dismissDialog clear shared fields. The
 * recorder, handler and pollIntervalMs fields are shared with AudioPowerHandler, which keeps
 * polling only while recorder is non-null.
 */
package com.elrivo.adwoad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

final class AdWebView
  extends WebView
{
  /**
   * Found by name, not by signature; stays null when no such public method exists, and then
   * enableSoftwareLayer only logs.
   */
  private static Method layerTypeSetter;
  /**
   * Stays null when the constant is missing; both reflective members must be set before a layer
   * change is tried.
   */
  private static Field layerTypeField;
  /**
   * Ad being shown; its id keys every show counter in onAdShown.
   */
  AdInfo adInfo;
  
  final AdInfo getAdInfo()
  {
    return this.adInfo;
  }
  

  // Resolve setLayerType and LAYER_TYPE_SOFTWARE reflectively.
  static
  {
    try
    {
      // getMethods includes inherited public methods, and the first one with a matching name wins;
      // no match just leaves the setter null, since no lookup here throws for a missing method.
      Method[] methods = WebView.class.getMethods();
      for (Method method : methods) {
        if (method.getName().equals("setLayerType")) {
          layerTypeSetter = method;
          break;
        }
      }
      // getField throws NoSuchFieldException when the constant is absent; the catch below leaves
      // the field null.
      layerTypeField = WebView.class.getField("LAYER_TYPE_SOFTWARE");
    }
    catch (SecurityException e) {
      Log.i("Adwo", "SecurityException");
    } catch (NoSuchFieldException e) {
      Log.i("Adwo", "NoSuchFieldException");
    }
  }
  

  /**
   * Cleared together with cameraView by dismissDialog.
   */
  CameraDialog dialog;
  
  CameraAdView cameraView = null;
  
  /**
   * Configuration orientation read in onAdShown to choose the flag sent to the page.
   */
  int orientation;
  
  ProgressBar progressBar;
  
  /**
   * While non-null, AudioPowerHandler keeps rescheduling its poll; stopRecorder stops it and sets
   * this to null, which ends the loop.
   */
  MediaRecorder recorder;
  
  /**
   * Delay between amplitude polls; 50 ms gives about 20 updates a second.
   */
  int pollIntervalMs = 50;
  
  /** Minutes before a saved reminder's event that its alert goes off. */
  int reminderMinutes = 0;
  
  /**
   * Created as the view is built, so it binds to the looper of the constructing thread.
   */
  Handler handler = new AudioPowerHandler(this);
  

  StringTokenizer tokenizer = null;
  



  AdWebView(Context context, AdInfo adInfo)
  {
    super(context);
    this.adInfo = adInfo;
    // A transparent background lets the host layout show through areas the page does not paint.
    setBackgroundColor(Color.TRANSPARENT);
    setWebViewClient(new AdController(this));
    setWebChromeClient(new WebViewChromeClient(this));
    
    setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    setVerticalScrollBarEnabled(false);
    setHorizontalScrollBarEnabled(false);
    
    WebSettings webSettings = getSettings();
    webSettings.setDefaultTextEncodingName("UTF-8");
    webSettings.setGeolocationEnabled(true);
    webSettings.setSupportZoom(false);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setLightTouchEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setPluginsEnabled(true);
    webSettings.setSaveFormData(true);
    
    // Cache mode 0 turns on app cache, database and DOM storage; 8388608 bytes is an 8 MiB
    // app-cache limit.
    if (AdConfig.cacheMode == 0) {
      webSettings.setAppCacheEnabled(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
      webSettings.setAppCacheMaxSize(8388608L);
      // The default path is built from the package name once and kept in the static config, so
      // later views reuse it.
      if (AdConfig.cachePath == null) {
        AdConfig.cachePath = ("/data/data/" + getContext().getPackageName() + "/cache");
      }
      webSettings.setAppCachePath(AdConfig.cachePath);
    }
    
    setOnTouchListener(new PinchZoomListener(this));
    // Before API 17 a page's script reaches every public method of the bridge, so it is added
    // from API 17 on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      addJavascriptInterface(new WebViewJsBridge(this), "adwo");
    CookieManager.getInstance().setAcceptCookie(true);
    // CookieSyncManager must be created before getInstance is called, or getInstance throws
    // IllegalStateException.
    CookieSyncManager.createInstance(getContext());
    CookieSyncManager.getInstance().sync();
    // Runs last, after all settings are applied.
    enableSoftwareLayer(this);
  }
  
  private static void enableSoftwareLayer(WebView webView)
  {
    if ((layerTypeSetter != null) && (layerTypeField != null)) {
      try {
        Log.i("Adwo", "Set Layer is supported");
        // The constant is static, so getInt ignores its argument; setLayerType takes the layer
        // type and a Paint, passed here as null.
        layerTypeSetter.invoke(webView, layerTypeField.getInt(WebView.class), null);
      }
      catch (InvocationTargetException e) {
        Log.i("Adwo", "Set InvocationTargetException");
      } catch (IllegalArgumentException e) {
        Log.i("Adwo", "Set IllegalArgumentException");
      } catch (IllegalAccessException e) {
        Log.i("Adwo", "Set IllegalAccessException");
      }
    } else {
      Log.i("Adwo", "Set Layer is not supported");
    }
  }
  
  // No dialog is kept by this view.
  static Dialog getDialog(AdWebView webView)
  {
    return null;
  }
  
  // Tells the page the ad is showing and updates the show counters.
  static void onAdShown(AdWebView webView)
  {
    Context context = webView.getContext();
    try {
      // With a non-Activity context the method returns early, so none of the show counters below
      // are updated.
      if (!(webView.getContext() instanceof Activity)) {
        Log.e("Adwo", "The context param must be an instance of Activity.");
        return;
      }
      webView.orientation = ((Activity) context).getResources().getConfiguration().orientation;
      // The page gets 1 for landscape and 0 for any other orientation.
      webView.loadUrl("javascript:adwoFSAdHasShown(" + (webView.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0) + ");");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // First show stores 1; later shows add one, so a stored 3 becomes 4.
    if (AdConfig.adShowCounts.containsKey(webView.adInfo.adId)) {
      int count = ((Integer) AdConfig.adShowCounts.get(webView.adInfo.adId)).intValue() + 1;
      AdConfig.adShowCounts.put(webView.adInfo.adId, count);
    } else {
      AdConfig.adShowCounts.put(webView.adInfo.adId, 1);
    }
    // Today's key is recomputed on every show, so the first show after a date change finds no
    // count for the new day.
    AdConfig.today = AdConfig.dateFormat.format(new Date());
    int dailyCount = AdStorage.getDailyShowCount(webView.getContext(), AdConfig.today);
    // A zero count means the first show today: the old daily counts are reset and 1 is saved.
    // Otherwise the count is raised; with a limit of 5, the fifth show sets the flag.
    if (dailyCount == 0) {
      AdStorage.resetDailyCounts(webView.getContext());
      AdStorage.saveDailyShowCount(AdConfig.today, dailyCount = 1, webView.getContext());
    } else {
      dailyCount++;
      AdStorage.saveDailyShowCount(AdConfig.today, dailyCount, webView.getContext());
    }
    // A limit of 0 or less disables the check, and the flag is never cleared here.
    if (AdConfig.dailyShowLimit > 0 && dailyCount >= AdConfig.dailyShowLimit) {
      AdConfig.dailyLimitReached = 1;
    }
    // Every entry found present sets the last matched id to this ad, so several matches all write
    // the same value.
    if (webView.adInfo.checkEntries != null && webView.adInfo.checkEntries.size() > 0) {
      for (String entry : (List<String>) webView.adInfo.checkEntries) {
        if (AdStorage.isEntryPresent(webView.getContext(), entry)) {
          AdStorage.lastMatchedAdId = webView.adInfo.adId;
        }
      }
    }
    // Persisted per-ad count keyed by the id as a string; 0 means no earlier show, so 1 is saved.
    int adCount = AdStorage.getAdShowCount(webView.getContext(), String.valueOf(webView.adInfo.adId));
    if (adCount == 0) {
      AdStorage.saveAdShowCount(String.valueOf(webView.adInfo.adId), 1, webView.getContext());
    } else {
      adCount++;
      AdStorage.saveAdShowCount(String.valueOf(webView.adInfo.adId), adCount, webView.getContext());
    }
  }
  
  static void stopRecorder(AdWebView webView)
  {
    // Nulling the recorder also stops AudioPowerHandler from rescheduling its next poll.
    if (webView.recorder != null) {
      webView.recorder.stop();
      webView.recorder = null;
    }
  }
  
  static void dismissDialog(AdWebView webView)
  {
    // Dialog and camera view are cleared together, and only when a dialog exists.
    if (webView.dialog != null) {
      webView.dialog.dismiss();
      webView.dialog = null;
      webView.cameraView = null;
    }
  }
}
