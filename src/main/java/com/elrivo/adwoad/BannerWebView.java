package com.elrivo.adwoad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

final class BannerWebView extends WebView {
	
	/**
	 * Both stay null where WebView lacks them, and setSoftwareLayer then only logs.
	 */
	private static Method s_setLayerType = null;	// setLayerType 方法
	private static Field s_layer_type_sw = null;	// LAYER_TYPE_SOFTWARE 字段

	AdRequest adData = null;
	private BannerWebViewClient webViewClient = null;
	private JsBridge jsInterface = null;
	Vibrator vibrator = null;
	VideoView videoView = null;
	CameraDialog dialog = null;
	CameraAdView cameraView = null;
	StringTokenizer tokenizer = null;
	MediaRecorder recorder = null;
	private BroadcastReceiver receiver = null;
	
	/**
	 * maxLoops and loopCount are set by the audio command; loopCount grows with each play that
	 * handler message 2 starts.
	 */
	int maxLoops = 1;
	int loopCount = 0;
	/**
	 * Milliseconds between microphone level reads while a recorder runs (message 6).
	 */
	int meterInterval = 50;
	/**
	 * Set when the ad expands, in milliseconds since the epoch; 0 means not expanded. Restore
	 * saves the elapsed time and resets it to 0.
	 */
	long startTime = 0;
	/** Minutes before a saved reminder's event that its alert goes off. */
	int reminderMinutes = 0;
	
	/**
	 * Static, so every banner in the process shares it: set while video or audio plays, cleared on
	 * completion, stop or detach.
	 */
	static boolean audioPlaying = false;
	static ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,1.5f,1.0f,1.5f,
			Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	static int lastBrowsedAdId = -1;
	static String lastBrowsedUrl = null;
	static long lastBrowseTime = 0;
	/**
	 * Each banner has its own handler; the client posts numbered messages to it, and
	 * onDetachedFromWindow sets this field to null.
	 */
	Handler handler = new BannerWebViewHandler(this);
	
	final AdRequest getAdData() {
		return adData;
	}
	
	static {
		// 初始化反射机制使用的对象
		BannerWebView.initReflection();
	}
	
	@SuppressWarnings("deprecation")
	BannerWebView(AdRequest data, Context context) {
		super(context);

		webViewClient = new BannerWebViewClient(this);
		jsInterface = new AdwoProtocol(this);
		adData = data;
		
		this.setFocusableInTouchMode(true);

		getSettings().setJavaScriptEnabled(true);

		setWebViewClient(webViewClient);
		setWebChromeClient(new BannerChromeClient(this));
		
		// 设置WebView的属性
		getSettings().setLoadsImagesAutomatically(true); // 加载图片
		getSettings().setPluginsEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setSaveFormData(false);
		getSettings().setSavePassword(false);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		getSettings().setLightTouchEnabled(true);
		getSettings().setAppCacheEnabled(true);
		getSettings().setDatabaseEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		// The first banner fills the shared cache path with the app's data cache directory; later
		// banners reuse it.
		if (AdConfig.cachePath == null) {
			AdConfig.cachePath = "/data/data/" + getContext().getPackageName() + "/cache";
		}
		getSettings().setAppCachePath(AdConfig.cachePath);
		getSettings().setBuiltInZoomControls(false);
		getSettings().setSupportZoom(false);
		getSettings().setGeolocationEnabled(true);
		// Network images are held back until BannerWebViewClient.onPageFinished lifts the block.
		getSettings().setBlockNetworkImage(true);
		getSettings().setDefaultTextEncodingName("UTF-8");

		requestFocusFromTouch();

		setAnimationCacheEnabled(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setBackgroundColor(Color.TRANSPARENT); 	// 设置背景色
		
		CookieManager.getInstance().setAcceptCookie(true);
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().sync();
		
		if (!AdConfig.useDefaultScale) {
			// Scale in percent: for example, AdConfig.density 2.0 and AdConfig.screenWidth 360
			// give 2.0 * 360 / 320 * 100 = 225.
			setInitialScale((int)(AdConfig.density * AdConfig.screenWidth / 320. * 100));
		}

		// Before API 17 a page's script reaches every public method of the bridge, so it is added
		// from API 17 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			addJavascriptInterface(jsInterface, "adwo");

		// Without ad data the view is set up but loads nothing and keeps its visibility.
		if (adData != null) {
			this.setFocusable(true);
			this.setClickable(true);
			setVisibility(View.GONE);
			
			try {
				String url = adData.url;
				if (url != null) {
					loadUrl(url);
				} else {
					setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		setSoftwareLayer(this);

	}
	
	/**
	 * getMethods is searched by name, so a WebView without setLayerType leaves the method null. A
	 * missing LAYER_TYPE_SOFTWARE field is only logged.
	 */
	private static void initReflection() {
		try {
			for (Method m : WebView.class.getMethods()) {
				if (m.getName().equals("setLayerType")) {
					s_setLayerType = m;
					break;
				}
			}
			s_layer_type_sw = WebView.class.getField("LAYER_TYPE_SOFTWARE");
		} catch (SecurityException e) { 
			Log.i("Adwo", "SecurityException");
		} catch (NoSuchFieldException e) {
			Log.i("Adwo", "NoSuchFieldException");
		}
	}
	
	private static void setSoftwareLayer(WebView view) {
		try {
			if (s_setLayerType != null && s_layer_type_sw != null) {
				Log.i("Adwo", "Set Layer is supported");
				// The field is static, so the object passed to getInt is ignored; the null third
				// argument is the Paint.
				s_setLayerType.invoke(view, s_layer_type_sw.getInt(WebView.class), null);
			} else {
				Log.i("Adwo", "Set Layer is not supported");
			}
		} catch(InvocationTargetException e) {
			Log.i("Adwo", "Set InvocationTargetException");
		} catch(IllegalArgumentException e) {
			Log.i("Adwo", "Set IllegalArgumentException");
		} catch(IllegalAccessException e) {
			Log.i("Adwo", "Set IllegalAccessException");
		}

	}
	
	final void showCameraDialog(String url) {
		int height = 320;
		// The camera command leaves its remaining fields in the tokenizer; with no tokenizer
		// nothing is shown.
		if (tokenizer != null) {
			String option = null;
			int offsetY = 0;
			int offsetX = 0;
			int width = 320;
			// 依次读取 x、y、宽、高和参数，每项格式为 名称_值
			try {
				// Each value is the part after the first underscore, so x_10 gives 10, and
				// Integer.decode also takes forms such as 0x1F. A token without an underscore is
				// decoded whole. A missing or bad token ends the reading and leaves that value and
				// the later ones at their defaults: 0, 0, 320, 320 and null.
				String token = tokenizer.nextToken();
				offsetX = Integer.decode(token.substring(token.indexOf("_") + 1));
				token = tokenizer.nextToken();
				offsetY = Integer.decode(token.substring(token.indexOf("_") + 1));
				token = tokenizer.nextToken();
				width = Integer.decode(token.substring(token.indexOf("_") + 1));
				token = tokenizer.nextToken();
				height = Integer.decode(token.substring(token.indexOf("_") + 1));
				token = tokenizer.nextToken();
				option = token.substring(token.indexOf("_") + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				cameraView = new CameraAdView(getContext(), this, width, height, url, option, adData.adId);
				// An existing dialog is reused with the new camera view. Only a new dialog is
				// placed at the offsets, with no dimming behind it.
				if (dialog != null) {
					dialog.setContentView(cameraView, new RelativeLayout.LayoutParams(cameraView.getViewWidth(),
							cameraView.getViewHeight() + cameraView.getBarHeight()));
					dialog.setCameraView(cameraView);
					cameraView.setDialog(dialog);
					dialog.show();
				} else {
					dialog = new CameraDialog(getContext(), cameraView, cameraView.getViewWidth(),
							cameraView.getViewHeight(), cameraView.getBarHeight());
					cameraView.setDialog(dialog);
					Window window = dialog.getWindow();
					WindowManager.LayoutParams attributes = window.getAttributes();
					attributes.x = offsetX;
					attributes.y = offsetY;
					attributes.dimAmount = 0.0f;
					window.setAttributes(attributes);
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** The creative's overlay image for the camera, x_y_width_height_draggable_imageUrl, opens the camera. */
	final void fetchCameraAssociatedImageInfo(final String imageInfo) {
		// post runs showCameraDialog on the view's UI thread, whichever thread calls this.
		post(new Runnable() {
			public void run() {
				showCameraDialog(imageInfo);
			}
		});
	}
	
	final void stopVideo() {
		if (videoView != null) {
			videoView.stopPlayback();
			
			try {
				// The video command added the video view to the banner's parent. If that parent is
				// not an AdwoAdView, the cast fails and removal is skipped.
				AdwoAdView contentView = (AdwoAdView)getParent();
				contentView.removeView(videoView);
			} catch (Exception e) {
				
			}
			// Clearing the field makes a second call do nothing.
			videoView = null;
		}
	}
	
	final void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Messages 1 and 5 are queued before the field is cleared; the handler object still
			// delivers them, which cancels vibration and stops video.
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(5);
			
			// Drops audio plays still waiting to start.
			handler.removeMessages(2);
			handler = null;
			// With the recorder null, a pending message 6 finds no recorder, so level polling ends
			// without using the cleared handler field.
			releaseRecorder();
			
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
