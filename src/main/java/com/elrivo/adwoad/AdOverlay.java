/*
 * Shows an ad landing page in a full-screen window laid over the host activity. A single shared
 * instance holds a WebView above a bottom bar of close, sync, next and previous buttons, all
 * wrapped in one view tree for the window manager. open reads the display values and URL from a
 * tokenizer and records browse statistics in BannerWebView's static fields. It then calls show
 * through getInstance, which sizes the views and adds the tree to the window. destroy reverses
 * this: it blanks the page, saves browse stats when the ad was shown, releases the recorder and
 * dialog, removes the window and clears the instance.
 */
package com.elrivo.adwoad;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

final class AdOverlay
{
  /**
   * The one shared overlay; getInstance creates it on demand and destroy clears it at its end, so
   * the next getInstance constructs fresh views.
   */
  private static AdOverlay instance = null;
  /**
   * Replaced on every getInstance call, even when the instance already exists; the constructor
   * builds its views from it and destroy casts it to Activity.
   */
  static Context context = null;
  private CameraDialog dialog = null;
  private CameraAdView cameraView = null;
  RelativeLayout rootLayout;
  RelativeLayout windowRoot;
  private WindowManager windowManager = null;
  private int webViewId = 602;
  WebView webView = null;
  ProgressBar webProgressBar;
  ProgressBar loadProgressBar;
  private DisplayMetrics displayMetrics = null;
  /**
   * Top of the activity's visible display frame, or 30 when that top is 0 or the lookup throws;
   * show subtracts it from the screen height.
   */
  private int statusBarHeight = 30;
  MediaRecorder recorder;
  int pendingState = -1;
  int pollIntervalMs = 50;
  /**
   * destroy drops any pending messages with what 6 from this handler before tearing down the
   * window.
   */
  Handler handler = new OverlayHandler(this);
  private boolean adShown = false;
  private int idleState = 0;
  private int errorState = 0;
  /**
   * Ids that the RelativeLayout LEFT_OF rules refer to; each button is anchored on the id of its
   * right-hand neighbour.
   */
  private int closeButtonId = 600;
  private int previousButtonId = 601;
  private int syncButtonId = 602;
  private int nextButtonId = 603;
  RelativeLayout controlBar;
  ImageView closeButton;
  ImageView previousButton;
  ImageView nextButton;
  private ImageView syncButton;
  int displayDuration = -1;
  int animationType = 1;
  short animationStyle = 0;
  /**
   * Full-screen, application-type, translucent window parameters used when show adds windowRoot to
   * the window manager.
   */
  private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
      WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
      WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
      | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING, PixelFormat.TRANSLUCENT);
  StringTokenizer tokenizer = null;
  static FullScreenAdListener fullScreenListener;
  /**
   * Filled by the static block; if the lookup fails the field stays null and enableSoftwareLayer
   * then does nothing.
   */
  private static Method setLayerTypeMethod;
  private static Field layerTypeField;

  // Resolve WebView.setLayerType and LAYER_TYPE_SOFTWARE reflectively.
  static
  {
    try
    {
      Method[] methods = WebView.class.getMethods();
      
      int i = 0;
      // Takes the first public method named setLayerType without checking its parameter types; if
      // none exists the method stays null.
      for (i = 0; i < methods.length; i++)
      {
        if (!methods[i].getName().equals("setLayerType"))
          continue;
        
        AdOverlay.setLayerTypeMethod = methods[i];
        break;
      }
      
      // When the constant is absent getField throws NoSuchFieldException, leaving layerTypeField
      // null while any method found above is kept.
      AdOverlay.layerTypeField = WebView.class.getField("LAYER_TYPE_SOFTWARE");
    }
    catch (SecurityException e)
    {
      Log.i("Adwo", "SecurityException");
    }
    catch (NoSuchFieldException e)
    {
      Log.i("Adwo", "NoSuchFieldException");
    }
  }

  /**
   * Returns the shared overlay, building it on first use; newContext is stored first because the
   * constructor creates its views from the static context, not its argument.
   */
  static AdOverlay getInstance(Context newContext)
  {
    context = newContext;
    if (instance == null)
      instance = new AdOverlay(newContext);
    return instance;
  }

  /**
   * Every step shares one catch that swallows any exception, so once a step throws, the later
   * steps, including clearing instance, do not run.
   */
  final void destroy()
  {
    try
    {
      // Replaces the landing page with an empty document before history and the drawn view are
      // cleared.
      this.webView.loadData("<html><body></body></html>", "text/html", null);
      this.webView.clearHistory();
      this.webView.clearView();
      BannerWebView.audioPlaying = false;
      // The first key joins ad id and URL and stores the milliseconds since open, e.g. "4000"
      // after four seconds; the second maps the URL to the stats tag, code and ad id.
      if (this.adShown)
      {
        AdStorage.saveValue(BannerWebView.lastBrowsedAdId + "=" + BannerWebView.lastBrowsedUrl, String.valueOf(System.currentTimeMillis() - BannerWebView.lastBrowseTime), context);
        AdStorage.saveValue(BannerWebView.lastBrowsedUrl, AdConfig.statsTag + "=" + AdConfig.statsCode + "=" + BannerWebView.lastBrowsedAdId, context);
      }
      this.handler.removeMessages(6);
      
      releaseRecorder();
      dismissDialog();
      
      // windowManager is assigned only in show, so it is null if the overlay was never shown.
      if (this.windowManager != null)
        this.windowManager.removeView(this.windowRoot);
      
      Activity activity = (Activity)context;
      // The rest of the teardown is posted to the UI thread through DestroyRunnable.
      activity.runOnUiThread(new DestroyRunnable(this, activity));
      
      instance = null;
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Builds the view tree once: a root layout with the WebView above the control bar, wrapped in
   * windowRoot, which show later sizes and adds to the window.
   */
  private AdOverlay(Context ownerContext)
  {
    this.displayMetrics = ownerContext.getResources().getDisplayMetrics();
    try
    {
      Rect frame = new Rect();
      ((Activity)ownerContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
      
      // A frame top of 0 falls back to 30 pixels.
      if (frame.top == 0)
        this.statusBarHeight = 30;
      else
        this.statusBarHeight = frame.top;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    destroy();
    
    int width = this.displayMetrics.widthPixels;
    int height = this.displayMetrics.heightPixels;
    destroy();
    
    this.rootLayout = new RelativeLayout(context);
    this.rootLayout.setGravity(Gravity.CENTER_VERTICAL);
    
    this.webView = new WebView(context);
    this.webView.setId(this.webViewId);
    
    this.webProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    
    // A 5-pixel-tall strip at the WebView's top-left, spanning its full width.
    AbsoluteLayout.LayoutParams progressParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 5, 0, 0);
    this.webProgressBar.setLayoutParams(progressParams);
    this.webView.addView(this.webProgressBar);
    
    this.webView.setWebViewClient(new AdWebViewClient(this));
    this.webView.setWebChromeClient(new OverlayChromeClient(this));
    this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    this.webView.setVerticalScrollBarEnabled(false);
    this.webView.setHorizontalScrollBarEnabled(false);
    WebSettings ws = this.webView.getSettings();
    CookieManager.getInstance().setAcceptCookie(true);
    ws.setDefaultTextEncodingName("UTF-8");
    ws.setGeolocationEnabled(true);
    ws.setSupportZoom(false);
    ws.setBuiltInZoomControls(false);
    ws.setJavaScriptCanOpenWindowsAutomatically(true);
    ws.setJavaScriptEnabled(true);
    ws.setPluginsEnabled(true);
    ws.setSaveFormData(true);
    ws.setLightTouchEnabled(true);
    ws.setAppCacheEnabled(true);
    ws.setDatabaseEnabled(true);
    ws.setDomStorageEnabled(true);
    ws.setCacheMode(WebSettings.LOAD_DEFAULT);
    // 8388608 bytes is 8 MiB for the application cache.
    ws.setAppCacheMaxSize(8388608L);
    // The path is computed once and kept in AdConfig, so later overlays reuse it.
    if (AdConfig.cachePath == null)
      AdConfig.cachePath = "/data/data/" + context.getPackageName() + "/cache";
    
    ws.setAppCachePath(AdConfig.cachePath);
    CookieManager.getInstance().setAcceptCookie(true);
    CookieSyncManager.createInstance(context);
    CookieSyncManager.getInstance().sync();
    
    // Runs before the WebView is attached; does nothing when the reflection lookups failed.
    enableSoftwareLayer(this.webView);
    this.webView.setOnTouchListener(new OverlayTouchListener(this));
    // Before API 17 a page's script reaches every public method of the bridge, so it is added
    // from API 17 on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      this.webView.addJavascriptInterface(new AdJsBridge(this), "adwo");
    this.rootLayout.addView(this.webView);
    
    this.controlBar = new RelativeLayout(context);
    this.controlBar.setBackgroundResource(android.R.drawable.bottom_bar);
    
    this.closeButton = new ImageButton(context);
    this.closeButton.setBackgroundResource(android.R.drawable.btn_dialog);
    this.closeButton.setOnClickListener(new CloseClickListener(this));
    
    // Next and previous start hidden, so at first only close and sync are visible.
    this.nextButton = new ImageButton(context);
    this.nextButton.setVisibility(View.INVISIBLE);
    this.nextButton.setBackgroundResource(android.R.drawable.ic_media_next);
    this.nextButton.setOnClickListener(new NextClickListener(this));
    
    this.previousButton = new ImageButton(context);
    this.previousButton.setVisibility(View.INVISIBLE);
    this.previousButton.setBackgroundResource(android.R.drawable.ic_media_previous);
    this.previousButton.setOnClickListener(new PreviousClickListener(this));
    
    this.syncButton = new ImageButton(context);
    this.syncButton.setBackgroundResource(android.R.drawable.ic_popup_sync);
    this.syncButton.setOnClickListener(new SyncClickListener(this));
    
    // Button size: 1/16 of the width in landscape, 1/8 in portrait
    int buttonSize;
    if (height <= width)
    	buttonSize = width / 16;
    else
    	buttonSize = width / 8;
    
    // Margin is the button size plus a third of it: at width 480 in portrait, buttonSize is 60 and
    // margin 80.
    int margin = buttonSize / 3 + buttonSize;
    // Buttons are chained right to left: close at the right edge, then sync, next and previous,
    // each LEFT_OF the id of the one placed before it.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    this.closeButton.setId(this.closeButtonId);
    layoutParams.setMargins(0, 0, 0, 0);
    this.controlBar.addView(this.closeButton, layoutParams);
    
    layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
    layoutParams.addRule(RelativeLayout.LEFT_OF, this.closeButtonId);
    this.syncButton.setId(this.syncButtonId);
    layoutParams.setMargins(margin, 0, margin, 0);
    this.controlBar.addView(this.syncButton, layoutParams);
    
    layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
    layoutParams.addRule(RelativeLayout.LEFT_OF, this.syncButtonId);
    this.nextButton.setId(this.nextButtonId);
    layoutParams.setMargins(margin, 0, 0, 0);
    this.controlBar.addView(this.nextButton, layoutParams);
    

    layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
    this.previousButton.setId(this.previousButtonId);
    layoutParams.addRule(RelativeLayout.LEFT_OF, this.nextButtonId);
    layoutParams.setMargins(0, 0, 0, 0);
    this.controlBar.addView(this.previousButton, layoutParams);
    
    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonSize);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // The bar is pinned to the bottom and placed below the view carrying webViewId.
    layoutParams.addRule(RelativeLayout.BELOW, this.webViewId);
    this.rootLayout.addView(this.controlBar, layoutParams);
    
    // Rotation from -90 to 0 degrees over 500 ms, pivoting on the bar's top-right corner, attached
    // to the bar so it swings into place.
    RotateAnimation animation = new RotateAnimation(-90.0F, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
    animation.setDuration(500L);
    this.controlBar.setAnimation(animation);
    
    if (this.windowRoot != null)
      this.windowRoot.removeView(this.rootLayout);

    // A new container wraps rootLayout so windowRoot is the single view added to and removed from
    // the window manager.
    RelativeLayout container = new RelativeLayout(context);
    container.addView(this.rootLayout);
    this.windowRoot = container;
  }

  /**
   * Calls setLayerType(LAYER_TYPE_SOFTWARE, null) through reflection so the code runs on platform
   * versions without that method; failures are only logged.
   */
  private static void enableSoftwareLayer(WebView view)
  {
    if ((setLayerTypeMethod == null) || (layerTypeField == null))
    {
      Log.i("Adwo", "Set Layer is not supported");
      return;
    }
    try
    {
      Log.i("Adwo", "Set Layer is supported");
      
      // The field is static, so the object passed to getInt is ignored; the null second argument
      // fills the Paint parameter.
      Object[] args = { Integer.valueOf(layerTypeField.getInt(WebView.class)), null };
      
      setLayerTypeMethod.invoke(view, args);
    }
    catch (InvocationTargetException e)
    {
      Log.i("Adwo", "Set InvocationTargetException");
    }
    catch (IllegalArgumentException e)
    {
      Log.i("Adwo", "Set IllegalArgumentException");
    }
    catch (IllegalAccessException e)
    {
      Log.i("Adwo", "Set IllegalAccessException");
    }
  }

  /**
   * Loads url, resizes every view for the current screen and adds windowRoot to the host
   * activity's window; the three display values are only stored here.
   */
  final void show(Context hostContext, String url, int displayDuration, int animationType, short animationStyle)
  {
    this.displayDuration = displayDuration;
    this.animationType = animationType;
    this.animationStyle = animationStyle;
    
    this.webView.getSettings().setBlockNetworkImage(true);
    this.webView.clearHistory();
    this.webView.loadUrl(url);
    
    int width = this.displayMetrics.widthPixels;
    // Height excludes the status bar and the WebView gets one button row less: 480x800 portrait
    // with a 30 status bar gives height 770, buttonSize 60 and a 480x710 WebView.
    int height = this.displayMetrics.heightPixels - this.statusBarHeight;
    
    int buttonSize = 0;
    if (height <= width)
    	buttonSize = width / 16;
    else
    	buttonSize = width / 8;
    
    RelativeLayout.LayoutParams webViewParams;
    webViewParams = new RelativeLayout.LayoutParams(width, height - buttonSize);
    
    this.webView.setLayoutParams(webViewParams);
    this.webView.requestLayout();
    
    int margin = buttonSize / 3 + buttonSize;
    // Same right-to-left chain as the constructor, rebuilt so sizes follow the current metrics.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.setMargins(0, 0, 0, 0);
    this.closeButton.setLayoutParams(layoutParams);
    this.closeButton.requestLayout();
    
    layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
    layoutParams.addRule(RelativeLayout.LEFT_OF, this.closeButtonId);
    layoutParams.setMargins(margin, 0, margin, 0);
    this.syncButton.setLayoutParams(layoutParams);
    this.syncButton.requestLayout();
    
    layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
    layoutParams.addRule(RelativeLayout.LEFT_OF, this.syncButtonId);
    layoutParams.setMargins(margin, 0, 0, 0);
    this.nextButton.setLayoutParams(layoutParams);
    this.nextButton.requestLayout();
    
    layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
    layoutParams.addRule(RelativeLayout.LEFT_OF, this.nextButtonId);
    layoutParams.setMargins(0, 0, 0, 0);
    this.previousButton.setLayoutParams(layoutParams);
    this.previousButton.requestLayout();
    
    // Unlike the constructor, these bar params keep only ALIGN_PARENT_BOTTOM and carry no BELOW
    // rule.
    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonSize);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    this.controlBar.setLayoutParams(layoutParams);
    this.controlBar.requestLayout();
    
    try
    {
      Activity activity = (Activity)hostContext;
      // For a finishing activity nothing is added and adShown keeps its previous value.
      if (!activity.isFinishing())
      {
        // ShowRunnable is posted to the UI thread, while addView below runs on the calling thread.
        activity.runOnUiThread(new ShowRunnable(this, activity));
        this.windowManager = ((WindowManager)hostContext.getSystemService(Context.WINDOW_SERVICE));
        this.windowManager.addView(this.windowRoot, this.windowLayoutParams);
        // Set only after addView returns, so destroy saves stats only for an overlay that reached
        // the window.
        this.adShown = true;
      }
      else
      {
        Log.e("Adwo", "The context is not active.");
      }
    }
    catch (Exception e)
    {
      Log.e("Adwo", "Adwo Ad window Exception...");
      e.printStackTrace();
    }
  }

  /**
   * Shows the landing page a creative asks for with the fields duration,,,animation type,,,animation
   * style,,,url; the listener, if any, hears onAdDismiss when the overlay is closed.
   */
  static void open(Context hostContext, StringTokenizer fields, int adId, FullScreenAdListener listener)
  {
    // All four tokens are read before any field changes; a missing token throws
    // NoSuchElementException and a non-numeric one NumberFormatException.
    int duration = Integer.parseInt(fields.nextToken());
    int type = Integer.parseInt(fields.nextToken());
    short style = Short.parseShort(fields.nextToken());
    String url = fields.nextToken();
    fullScreenListener = listener;
    // These statics feed the stats destroy saves; the elapsed time is measured from this moment.
    BannerWebView.lastBrowsedAdId = adId;
    BannerWebView.lastBrowsedUrl = url;
    BannerWebView.lastBrowseTime = System.currentTimeMillis();
    getInstance(hostContext).show(hostContext, url, duration, type, style);
  }

  /**
   * Nulling the field after release makes a second call do nothing.
   */
  final void releaseRecorder()
  {
    if (this.recorder != null)
    {
      this.recorder.release();
      this.recorder = null;
    }
  }

  /**
   * cameraView is cleared together with the dialog, and only when a dialog exists.
   */
  final void dismissDialog()
  {
    if (this.dialog != null)
    {
      this.dialog.dismiss();
      this.dialog = null;
      this.cameraView = null;
    }
  }
}
