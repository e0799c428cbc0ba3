/*
 * Hosts a WebView that a Builder configures and that is shown as an activity, a dialog, a
 * draggable floating window, or is only built, depending on the display mode number given at
 * construction. The Builder stores each setting and forwards it to the view once build has created
 * it, so settings can be applied before or after build. build applies all stored settings in a
 * fixed order and then loads the stored URL. Overlay children (progress bar, close button and
 * toolbar) are added lazily and shifted on every draw so they stay put while the page scrolls. In
 * mode 3, touch handling drags the view, clamps it to the screen, snaps it to the nearer side
 * edge, and reports drag and click events to JavaScript through WebPluginManager.
 */
package com.cydenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.PluginBase;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出窗口的WebView
 */
public final class FloatingWebView extends WebView {

    /**
     * Requested orientation: 1 is portrait, 2 is landscape, anything else is unspecified. It
     * reaches the activity only when displayMode is 1.
     */
    protected int orientationMode = 0;
    /**
     * How the view is presented. Builder.open starts an activity for 1 and 3, shows a dialog for
     * 2, and otherwise only builds the view. Mode 3 also turns on dragging in onTouchEvent.
     */
    protected int displayMode = 0;
    /**
     * The default 3 falls into the default branch of setScrollMode, which means both scroll bars
     * are on.
     */
    protected int scrollMode = 3;
    /**
     * Last frame requested through setBounds. It lets repeated calls with the same frame return
     * early.
     */
    protected Rect bounds = new Rect();
    /**
     * Always anchored at 0,0; only its width and height carry information.
     */
    protected Rect contentSize = new Rect();
    /**
     * Close button frame relative to the visible area. drawChild adds the scroll offset to it so
     * the button stays fixed on screen.
     */
    protected Rect closeBounds = new Rect();
    protected Button closeButton;
    protected WebChromeClient chromeClient;
    protected WebViewClient viewClient;
    protected ToolbarView toolbar;
    protected ProgressBar progressBar;
    protected String webviewId;
    /**
     * The Activity in modes 1 and 3, or the Dialog in mode 2, that hosts this view.
     * Builder.destroy casts it according to the display mode.
     */
    protected Object owner;
    /**
     * When true and callbackContext is set, notifyLoaded reports each load result back through
     * callbackContext.
     */
    protected boolean loadNotify = false;
    /**
     * JavaScript source evaluated when the close button is tapped. Nothing runs when it is null or
     * empty.
     */
    protected String closeCallback;
    protected CydeNiaCallbackContext callbackContext;

    /**
     * Screen size is read only here. The drag clamps therefore use the size from construction
     * time, not one refreshed after rotation.
     */
    public FloatingWebView(Context context, String id, int mode) {
        super(context);

        this.webviewId = id;

        this.displayMode = mode;

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // the default web settings
        WebSettingsHelper.prepare();
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        // A single private app directory backs both the web database and the geolocation
        // permission database.
        final String databasePath = getContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();

        settings.setDatabasePath(databasePath);
        settings.setGeolocationDatabasePath(databasePath);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        WebSettingsHelper.configure(settings);
        WebSettingsHelper.setFeatureEnabled(settings, true);

        this.setAnimationCacheEnabled(true);

        this.setHorizontalScrollBarEnabled(true);
        this.setVerticalScrollBarEnabled(true);
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Starts the page at 100 percent scale rather than letting WebView choose its own initial
        // zoom.
        this.setInitialScale(100);

        // Both setters are overridden below to remember the client, so getChromeClient returns the
        // handler installed here.
        this.setWebChromeClient(new WebChromeHandler(this));
        this.setWebViewClient(new WebPageClient());

    }

    /**
     * Returns true only when the hosting activity is resumed and not finishing, the screen is on,
     * and the view is shown. The resumed flag is not public, so the method walks the context's
     * class chain up to Activity and reads its mResumed field by reflection.
     */
    public final boolean isVisibleToUser() {
        boolean isResumed = false;
        boolean isFinishing = false;
        try {
            Class<?> clazz = this.getContext().getClass();
            while (!clazz.equals(Activity.class)) {
                clazz = clazz.getSuperclass();

                // Reaching the top of the chain without meeting Activity leaves clazz null. Both
                // flags then stay false, so the result is false.
                if (clazz == null) {
                    break;
                }
            }
            if (clazz != null) {
                Field field = clazz.getDeclaredField("mResumed");
                field.setAccessible(true);
                isResumed = field.getBoolean(this.getContext());
                isFinishing = ((Activity) this.getContext()).isFinishing();
            }
        } catch (Exception ignored) {

        }

        final PowerManager pm = (PowerManager) this.getContext()
                .getSystemService(Context.POWER_SERVICE);

        return !isFinishing && isResumed && pm.isScreenOn() && this.isShown();
    }

    /**
     * Working frame computed during a drag. The snap animation listeners read dragTop and
     * dragBottom after the up event.
     */
    private boolean dragged = false;
    private int dragLeft = 0;
    private int dragTop = 0;
    private int dragRight = 0;
    private int dragBottom = 0;
    /**
     * Screen size in pixels, used as the right and bottom limits when clamping the dragged frame.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Stays true until the first movement of a gesture, so dragBefore is sent once per drag. It is
     * reset on every up event.
     */
    private boolean clickPending = true;
    /**
     * Raw screen coordinates of the last processed touch point. They are updated on each move, so
     * every offset is a delta from the previous event.
     */
    public int touchDownX;
    public int touchDownY;

    /**
     * Every event is still passed to WebView and reported as consumed. In mode 3 the view also
     * follows the finger. Raw screen coordinates are used so the deltas do not change as the view
     * itself moves under the finger.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (this.displayMode) {
            // mode 3: floating window that can be dragged around
            case 3:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.dragged = false;
                        this.touchDownX = (int) event.getRawX();
                        this.touchDownY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: last point 100,200 and current point 130,190 give offsets 30
                        // and -10, moving the frame 30 right and 10 up.
                        int offsetX = (int) event.getRawX() - this.touchDownX;
                        int offsetY = (int) event.getRawY() - this.touchDownY;

                        // The first nonzero movement tells JavaScript a drag is starting. A
                        // gesture that never moves stays a click.
                        if (offsetX != 0 || offsetY != 0) {
                            if (this.clickPending) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("eventType", "dragBefore");
                                    json.put("eventTarget", null);
                                } catch (JSONException e) {
                                }
                                WebPluginManager.getInstance().notifyJs(
                                        "drageEvent", json.toString());
                            }

                            this.clickPending = false;
                            this.dragged = true;
                        }

                        this.dragLeft = this.getLeft() + offsetX;
                        this.dragTop = this.getTop() + offsetY;
                        this.dragRight = this.getRight() + offsetX;
                        this.dragBottom = this.getBottom() + offsetY;

                        // Each edge is clamped, and the opposite edge is recomputed from the
                        // current size so the frame keeps its size. Example: with width 200 and
                        // screen 1080, a left of 950 gives a right of 1150, which is clamped to
                        // 1080 with left 880.
                        if (this.dragLeft < 0) {
                            this.dragLeft = 0;
                            this.dragRight = this.dragLeft + this.getWidth();
                        }

                        if (this.dragRight > this.screenWidth) {
                            this.dragRight = this.screenWidth;
                            this.dragLeft = this.dragRight - this.getWidth();
                        }

                        if (this.dragTop < 0) {
                            this.dragTop = 0;
                            this.dragBottom = this.dragTop + this.getHeight();
                        }

                        if (this.dragBottom > this.screenHeight) {
                            this.dragBottom = this.screenHeight;
                            this.dragTop = this.dragBottom - this.getHeight();
                        }

                        // Sets the frame directly instead of changing layout params.
                        this.layout(this.dragLeft, this.dragTop, this.dragRight,
                                this.dragBottom);

                        // Resetting the reference point makes the next move's offsets relative to
                        // this event.
                        this.touchDownX = (int) event.getRawX();
                        this.touchDownY = (int) event.getRawY();
                        break;
                    // On release, a drag snaps to the nearer side edge, while a gesture with no
                    // movement is reported as a click.
                    case MotionEvent.ACTION_UP:
                        this.clickPending = true;
                        if (this.dragged) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("eventType", "dragAfter");
                                json.put("eventTarget", null);
                            } catch (JSONException e) {
                            }
                            WebPluginManager.getInstance().notifyJs("drageEvent",
                                    json.toString());
                            // The final frame is taken from the view's current position and
                            // clamped again before the side is chosen.
                            this.dragLeft = this.getLeft();
                            this.dragRight = this.getRight();
                            this.dragTop = this.getTop();
                            this.dragBottom = this.getBottom();

                            if (this.dragLeft < 0) {
                                this.dragLeft = 0;
                                this.dragRight = this.dragLeft + this.getWidth();
                            }

                            if (this.dragRight > this.screenWidth) {
                                this.dragRight = this.screenWidth;
                                this.dragLeft = this.dragRight - this.getWidth();
                            }

                            if (this.dragTop < 0) {
                                this.dragTop = 0;
                                this.dragBottom = this.dragTop
                                        + this.getHeight();
                            }

                            if (this.dragBottom > this.screenHeight) {
                                this.dragBottom = this.screenHeight;
                                this.dragTop = this.dragBottom
                                        - this.getHeight();
                            }

                            DisplayMetrics dm = FloatingWebView.this
                                    .getResources().getDisplayMetrics();
                            // The release point decides the side: past half the screen width snaps
                            // right, otherwise left. Example: screen 1080, release at x 700 with
                            // the right edge at 900 slides 180 pixels right.
                            if (event.getRawX() > dm.widthPixels / 2) {
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        0, this.screenWidth - this.dragRight, 0,
                                        0);

                                // Because fill-after is off, the view returns visually to its old
                                // frame when the animation ends. The listener's layout call then
                                // places it at the edge.
                                translateAnimation.setDuration(200);
                                translateAnimation.setRepeatCount(0);
                                translateAnimation.setFillAfter(false);

                                this.startAnimation(translateAnimation);

                                translateAnimation
                                        .setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationStart(
                                                    Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(
                                                    Animation animation) {
                                                // Right-edge frame that keeps the current width and
                                                // the clamped vertical position.
                                                FloatingWebView.this.layout(
                                                        screenWidth
                                                                - FloatingWebView.this
                                                                .getWidth(),
                                                        dragTop, screenWidth,
                                                        dragBottom);
                                            }
                                        });
                            } else {
                                // Slides left by the current left edge so the view ends flush with
                                // x 0.
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        0, -this.dragLeft, 0, 0);

                                translateAnimation.setDuration(200);
                                translateAnimation.setRepeatCount(0);
                                translateAnimation.setFillAfter(false);

                                this.startAnimation(translateAnimation);
                                translateAnimation
                                        .setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationStart(
                                                    Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(
                                                    Animation animation) {
                                                // Left-edge frame at x 0 that keeps the current
                                                // width and the clamped vertical position.
                                                FloatingWebView.this.layout(0,
                                                        dragTop,
                                                        FloatingWebView.this
                                                                .getWidth(),
                                                        dragBottom);
                                            }
                                        });
                            }
                        } else {
                            // No movement happened since the down event, so JavaScript receives a
                            // click event instead of drag events.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("eventType", "click");
                                json.put("eventTarget", null);
                            } catch (JSONException e) {
                            }
                            WebPluginManager.getInstance().notifyJs("drageEvent",
                                    json.toString());
                        }
                        break;
                }
                break;
            default:
                break;
        }

        // WebView still sees every event, so taps and scrolling inside the page keep working.
        // Returning true keeps the rest of the gesture coming to this view.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public final void setWebChromeClient(WebChromeClient client) {
        // Keeping the reference lets getChromeClient return whatever handler is active.
        this.chromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public final void setWebViewClient(WebViewClient client) {
        this.viewClient = client;
        super.setWebViewClient(client);
    }

    /**
     * Before each overlay child draws, it is offset so its position follows the scroll offset.
     * This keeps it fixed on screen while the page scrolls. Example: with scrollY 500 and a
     * progress bar top of 0, the bar moves down 500.
     */
    @Override
    protected final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        switch (child.getId()) {
            case R.id.web_progress:
                /* 同步进度条的位置 */
                this.progressBar.offsetLeftAndRight(this.getScrollX()
                        - this.progressBar.getLeft());
                this.progressBar.offsetTopAndBottom(this.getScrollY()
                        - this.progressBar.getTop());
                break;
            case R.id.webview_close_button:
                /* 同步关闭按钮的位置 */
                this.closeButton.offsetLeftAndRight(this.getScrollX()
                        + this.closeBounds.left - this.closeButton.getLeft());
                this.closeButton.offsetTopAndBottom(this.getScrollY()
                        + this.closeBounds.top - this.closeButton.getTop());
                break;
            case R.id.web_toolbar:
                /* 同步Toolbar的位置 */
                this.toolbar.offsetLeftAndRight(this.getScrollX()
                        - this.toolbar.getLeft());
                this.toolbar.offsetTopAndBottom(this.getScrollY()
                        - this.toolbar.getTop());
                break;
            default:
                break;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    public final WebChromeClient getChromeClient() {
        return this.chromeClient;
    }

    /**
     * Creates the horizontal progress bar on first show. Hiding removes the bar and drops the
     * reference, so the next show builds a new one. Repeating the current state does nothing.
     */
    public final void setProgressVisible(boolean visible) {
        if (visible && this.progressBar == null) {
            this.progressBar = new ProgressBar(this.getContext(), null,
                    android.R.attr.progressBarStyleHorizontal);

            float density = this.getContext().getResources()
                    .getDisplayMetrics().density;
            // Example: at density 2 the side padding is -4 and the bar height 16 pixels.
            int hMargin = Math.round(-2 * density);
            int height = Math.round(8 * density);

            this.progressBar.setId(R.id.web_progress);
            this.progressBar.setPadding(hMargin, 0, hMargin, 0);
            this.addView(this.progressBar, new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, height));
        } else if (!visible && this.progressBar != null) {
            this.removeView(this.progressBar);
            this.progressBar = null;
        }
    }

    /**
     * Does nothing when the mode is unchanged. The context is cast to Activity only in display
     * mode 1.
     */
    public final void setOrientationMode(int mode) {
        if (this.orientationMode != mode) {
            this.orientationMode = mode;
            // orientation is only applied when the web view has its own activity
            if (this.displayMode == 1) {
                Activity activity = (Activity) this.getContext();
                if (activity != null) {
                    switch (this.orientationMode) {
                        case 1:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case 2:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        default:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            break;
                    }
                }
            }
        }
    }

    /**
     * A non-empty array creates the toolbar once, pins it at 0,0 with full width, and either adds
     * it or updates its layout. A null or empty array removes it from the view. The buttons are
     * then set from the array in both cases.
     */
    public final void setToolbarItems(final String[] actions) {
        AbsoluteLayout.LayoutParams params;

        if (actions != null && actions.length > 0) {
            if (this.toolbar == null) {
                this.toolbar = new ToolbarView(this.getContext());
                this.toolbar.setId(R.id.web_toolbar);
                this.toolbar.setListener(new ToolbarView.ToolbarListener() {

                    @Override
                    public void onAction(String action) {
                        // Opens the current page externally. It first tries the stock browser
                        // component, then any activity that handles the URL.
                        if ("browser".equals(action)) {
                            String url = FloatingWebView.this.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                if (!url.contains("http://") && !url.contains("https://")) {
                                    url = "http://" + url;
                                }
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(uri);
                                intent.setComponent(new ComponentName(
                                        "com.android.browser",
                                        "com.android.browser.BrowserActivity"));
                                try {
                                    FloatingWebView.this.getContext()
                                            .startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    try {
                                        // Clearing the component lets the system pick any matching
                                        // activity.
                                        intent.setComponent(null);
                                        FloatingWebView.this.getContext()
                                                .startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                    }
                                }
                            }
                        } else if ("close".equals(action)) {
                            // Removes this view through the registry by its id. Unlike the close
                            // button, this path does not run closeCallback.
                            WebViewRegistry
                                    .removeWebView(FloatingWebView.this.webviewId);
                        } else if ("next".equals(action)) {
                            if (FloatingWebView.this.canGoForward()) {
                                FloatingWebView.this.goForward();
                            }
                        } else if ("previous".equals(action)) {
                            if (FloatingWebView.this.canGoBack()) {
                                FloatingWebView.this.goBack();
                            }
                        } else if ("refresh".equals(action)) {
                            FloatingWebView.this.reload();
                        } else if ("share".equals(action)) {
                            // Shares the current URL as plain text through a chooser. A missing
                            // handler is ignored.
                            Intent sendAction = new Intent(Intent.ACTION_SEND);
                            sendAction.setType("text/plain");
                            sendAction.putExtra(Intent.EXTRA_TEXT, FloatingWebView.this.getUrl());
                            sendAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                getContext().startActivity(Intent.createChooser(sendAction, "\u9352\u55d5\u97e9"));
                            } catch (ActivityNotFoundException e) {
                            }
                        } else if ("switch".equals(action)) {
                        }
                    }
                });
                // 10 density-independent pixels converted to pixels, applied on every side.
                int padding = (int) (this.getResources().getDisplayMetrics().density * 10);
                this.toolbar.setPadding(padding, padding, padding, padding);
            }

            // Existing params from an earlier add are reused and reset to full width at 0,0.
            params = (AbsoluteLayout.LayoutParams) this.toolbar
                    .getLayoutParams();

            if (params != null) {
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.WRAP_CONTENT;
                params.x = 0;
                params.y = 0;
            } else {
                params = new AbsoluteLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        0, 0);
            }

            if (this.toolbar.getParent() != null) {
                this.updateViewLayout(this.toolbar, params);
            } else {
                this.addView(this.toolbar, params);
            }
        } else {
            this.removeView(this.toolbar);
        }

        // The toolbar object is kept after removal, so it is reused the next time items are set.
        if (this.toolbar != null) {
            this.toolbar.addButtons(actions);
        }
    }

    /**
     * Arguments come top first, then left. An unchanged frame returns early. AbsoluteLayout params
     * receive x and y; FrameLayout params receive the position as margins; other params get only
     * the size. Example: setBounds(50, 20, 300, 400) stores left 20, top 50, right 320, bottom
     * 450.
     */
    public final void setBounds(int topY, int leftX, int width, int height) {
        if (this.bounds.left == leftX && this.bounds.top == topY
                && this.bounds.width() == width && this.bounds.height() == height) {
            return;
        }

        this.bounds.left = leftX;
        this.bounds.top = topY;
        this.bounds.right = leftX + width;
        this.bounds.bottom = topY + height;

        if (this.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) this
                    .getLayoutParams();

            if (params != null) {
                params.width = width;
                params.height = height;
                params.x = leftX;
                params.y = topY;
                this.setLayoutParams(params);
            }
        } else {
            ViewGroup.LayoutParams params = this.getLayoutParams();

            if (params != null) {
                params.width = width;
                params.height = height;
                if (params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) params).leftMargin = leftX;
                    ((FrameLayout.LayoutParams) params).topMargin = topY;
                }
                this.setLayoutParams(params);
            }
        }
    }

    /**
     * The button is created on the first call, before the early return. So bounds equal to the
     * initial empty rect create the button without adding it to the view.
     */
    public final void setCloseButtonBounds(int topY, int leftX,
                                           int width, int height) {
        if (this.closeButton == null) {
            this.closeButton = new Button(this.getContext());
            this.closeButton.setId(R.id.webview_close_button);
            // The background image is btn_close.png in the toolbaricon folder under the app's
            // files directory.
            String icoDir = this.getContext().getFilesDir() + File.separator
                    + "toolbaricon" + File.separator;
            this.closeButton.setBackgroundDrawable(BitmapDrawable
                    .createFromPath(icoDir + "btn_close.png"));
            this.closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs the close script first, then removes the view through the registry.
                    FloatingWebView.this.invokeCloseCallback();
                    WebViewRegistry.removeWebView(FloatingWebView.this.webviewId);
                }
            });
        }

        if (this.closeBounds.left == leftX && this.closeBounds.top == topY
                && this.closeBounds.width() == width
                && this.closeBounds.height() == height) {
            return;
        }

        this.closeBounds.left = leftX;
        this.closeBounds.top = topY;
        this.closeBounds.right = leftX + width;
        this.closeBounds.bottom = topY + height;

        // Reuses params from an earlier add, or builds new AbsoluteLayout params from the given
        // frame.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) this.closeButton
                .getLayoutParams();

        if (params != null) {
            params.width = width;
            params.height = height;
            params.x = leftX;
            params.y = topY;
        } else {
            params = new AbsoluteLayout.LayoutParams(width, height, leftX, topY);
        }

        if (this.closeButton.getParent() != null) {
            this.updateViewLayout(this.closeButton, params);
        } else {
            this.addView(this.closeButton, params);
        }
    }

    /**
     * Evaluates the stored script through WebPluginManager.
     */
    public final void invokeCloseCallback() {
        if (!TextUtils.isEmpty(this.closeCallback)) {
            WebPluginManager.getInstance().evaluateJs(this.closeCallback);
        }
    }

    /**
     * WebPageClient calls this with true when a page finishes and with false on an error. It sends
     * a JSON object holding the loaded flag, with status OK, only when notification is on and a
     * context is set. Any exception while building or sending is swallowed.
     */
    public final void notifyLoaded(boolean loaded) {
        if (this.loadNotify && this.callbackContext != null) {
            try {
                JSONObject values = new JSONObject();

                values.put("loaded", loaded);

                this.callbackContext.sendCallbackValue(PluginBase.OK, values);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Both values are replaced together. Passing false stops notifications without clearing the
     * context.
     */
    public final void setCallback(boolean notification,
                                  CydeNiaCallbackContext callback) {
        this.loadNotify = notification;
        this.callbackContext = callback;
    }

    public final void setCloseCallback(String handler) {
        this.closeCallback = handler;
    }

    /**
     * The size is stored as a rect anchored at 0,0.
     */
    public final void setContentSize(int width, int height) {
        this.contentSize.top = 0;
        this.contentSize.left = 0;
        this.contentSize.right = width;
        this.contentSize.bottom = height;
    }

    public final void setOwner(Object o) {
        this.owner = o;
    }

    public final Object getOwner() {
        return this.owner;
    }

    public final int getDisplayMode() {
        return this.displayMode;
    }

    public final int getOrientationMode() {
        return this.orientationMode;
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public final void setScrollMode(int mode) {
        // Only scroll-bar visibility changes here; the mode is stored as given.
        this.scrollMode = mode;
        // 0: none, 1: horizontal only, 2: vertical only, otherwise both
        switch (mode) {
            case 0:
                this.setHorizontalScrollBarEnabled(false);
                this.setVerticalScrollBarEnabled(false);
                break;
            case 1:
                this.setVerticalScrollBarEnabled(false);
                this.setHorizontalScrollBarEnabled(true);
                break;
            case 2:
                this.setVerticalScrollBarEnabled(true);
                this.setHorizontalScrollBarEnabled(false);
                break;
            default:
                this.setHorizontalScrollBarEnabled(true);
                this.setVerticalScrollBarEnabled(true);
                break;
        }
    }

    /**
     * Collects the settings for one web view, identified by id and mode. Each setter stores its
     * value and, once build has run, also applies it to the live view. Every call to build creates
     * a new view and replaces the one held.
     */
    public static final class Builder {
        private FloatingWebView webView;
        private String url;
        private String webviewId;
        private int mode;
        private String[] toolbarItems;
        private int orientationMode;
        private int backgroundColor;
        private int scrollMode;
        private boolean progressVisible;
        private String closeCallback;
        private boolean callbackEnabled;
        private CydeNiaCallbackContext callbackContext;
        private Rect webBounds = new Rect();
        private Rect contentSize = new Rect();
        private Rect closeBounds = new Rect();

        public Builder(String id, int mode) {
            this.webviewId = id;
            this.mode = mode;
        }

        /**
         * Applies every stored setting to the fresh view and loads the URL last, so the page
         * starts in the configured view. The view is not attached to any parent here.
         */
        public final FloatingWebView build(Context context) {
            this.webView = new FloatingWebView(context, this.webviewId,
                    this.mode);
            this.webView.setBounds(this.webBounds.top, this.webBounds.left,
                    this.webBounds.width(), this.webBounds.height());
            this.webView.setContentSize(this.contentSize.width(),
                    this.contentSize.height());
            this.webView.setCloseButtonBounds(this.closeBounds.top,
                    this.closeBounds.left, this.closeBounds.width(),
                    this.closeBounds.height());
            this.webView.setToolbarItems(this.toolbarItems);
            this.webView.setOrientationMode(this.orientationMode);
            this.webView.setBackgroundColor(this.backgroundColor);
            this.webView.setScrollMode(this.scrollMode);
            this.webView.setProgressVisible(this.progressVisible);
            this.webView.setCloseCallback(this.closeCallback);
            this.webView.setCallback(this.callbackEnabled,
                    this.callbackContext);
            this.webView.loadUrl(this.url);
            return this.webView;
        }

        /**
         * Modes 1 and 3 start the registry's activity class in a new task, passing the id as
         * webview_id. Mode 2 shows a translucent WebViewDialog that carries the same extra. Any
         * other mode builds the view directly. For modes 1 to 3 only the id is handed on; the view
         * is not built here.
         */
        public final void open(Context context) {
            Intent intent;
            switch (this.mode) {
                case 1:
                case 3:
                    intent = new Intent(context, WebViewRegistry.activityClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("webview_id", this.webviewId);
                    context.startActivity(intent);
                    break;
                case 2:
                    intent = new Intent();
                    intent.putExtra("webview_id", this.webviewId);
                    int theme;
                    // The fullscreen translucent theme is chosen when the status bar is hidden, so
                    // the dialog matches the current screen.
                    if (!DeviceInfo.isStatusBarVisible(context)) {
                        theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
                    } else {
                        theme = android.R.style.Theme_Translucent_NoTitleBar;
                    }
                    WebViewDialog dialog = new WebViewDialog(context, intent,
                            theme);

                    dialog.show();
                    break;
                default:
                    this.build(context);
                    break;
            }
        }

        public final FloatingWebView getWebView() {
            return this.webView;
        }

        /**
         * Closes whatever hosts the view, then stops loading. In modes 1 and 3 the owner activity
         * is finished if it is not already finishing. In mode 2 a showing dialog is dismissed
         * after the view is detached. The view is destroyed only if it has no parent at that
         * point.
         */
        public final void destroy() {
            if (webView != null) {
                switch (this.webView.getDisplayMode()) {
                    case 1:
                    case 3:
                        Activity activity = (Activity) this.webView.getOwner();
                        if (activity != null && !activity.isFinishing())
                            activity.finish();
                        break;
                    case 2:
                        Dialog dialog = (Dialog) this.webView.getOwner();
                        if (dialog != null && dialog.isShowing()) {
                            if (this.webView.getParent() != null)
                                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                            dialog.dismiss();
                        }
                    default:
                        break;
                }
                this.webView.stopLoading();
                if (this.webView.getParent() == null)
                    this.webView.destroy();
            }
        }

        /**
         * Same top-first argument order and early return as FloatingWebView.setBounds. The frame
         * is forwarded only when a live view exists.
         */
        public final void setWebBounds(int topY, int leftX, int width,
                                       int height) {
            if (this.webBounds.left == leftX && this.webBounds.top == topY
                    && this.webBounds.width() == width
                    && this.webBounds.height() == height) {
                return;
            }
            this.webBounds.left = leftX;
            this.webBounds.top = topY;
            this.webBounds.right = leftX + width;
            this.webBounds.bottom = topY + height;
            if (this.webView != null)
                this.webView.setBounds(this.webBounds.top, this.webBounds.left,
                        this.webBounds.width(), this.webBounds.height());
        }

        /**
         * Only width and height are compared and stored; the rect is anchored at 0,0.
         */
        public final void setContentSize(int width, int height) {
            if (width == this.contentSize.width()
                    && height == this.contentSize.height()) {
                return;
            }
            this.contentSize.top = 0;
            this.contentSize.left = 0;
            this.contentSize.right = width;
            this.contentSize.bottom = height;
            if (this.webView != null)
                this.webView.setContentSize(this.contentSize.width(), this.contentSize.height());
        }

        /**
         * The stored frame is forwarded to setCloseButtonBounds once a view exists.
         */
        public final void setCloseBounds(int topY, int leftX, int width,
                                         int height) {
            if (this.closeBounds.left == leftX && this.closeBounds.top == topY
                    && this.closeBounds.width() == width
                    && this.closeBounds.height() == height) {
                return;
            }
            this.closeBounds.left = leftX;
            this.closeBounds.top = topY;
            this.closeBounds.right = leftX + width;
            this.closeBounds.bottom = topY + height;
            if (this.webView != null)
                this.webView.setCloseButtonBounds(this.closeBounds.top,
                        this.closeBounds.left, this.closeBounds.width(),
                        this.closeBounds.height());
        }

        public final void setOrientationMode(int mode) {
            this.orientationMode = mode;
            if (this.webView != null)
                this.webView.setOrientationMode(mode);
        }

        public final void setToolbarItems(String[] actions) {
            this.toolbarItems = actions;
            if (this.webView != null)
                this.webView.setToolbarItems(actions);
        }

        public final void setProgressVisible(boolean visible) {
            this.progressVisible = visible;
            if (this.webView != null)
                this.webView.setProgressVisible(visible);
        }

        public final void setBackgroundColor(int color) {
            this.backgroundColor = color;
            if (this.webView != null)
                this.webView.setBackgroundColor(color);
        }

        public final void setScrollMode(int mode) {
            this.scrollMode = mode;
            if (this.webView != null)
                this.webView.setScrollMode(mode);
        }

        public final void setCloseCallback(String handler) {
            this.closeCallback = handler;
            if (this.webView != null)
                this.webView.setCloseCallback(handler);
        }

        public final void setCallback(boolean notification,
                                      CydeNiaCallbackContext callback) {
            this.callbackEnabled = notification;
            this.callbackContext = callback;
            if (this.webView != null)
                this.webView.setCallback(notification, callback);
        }

        public final void openUrl(String url) {
            if (!(url.contains("http://") || url.contains("https://") || url.contains("file://"))) {
                url = "file://" + url;
            }
            this.url = url;
            if (this.webView != null)
                this.webView.loadUrl(this.url);
        }
    }
}
