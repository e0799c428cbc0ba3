/*
 * A WebChromeClient that turns the WebView's page events into native behaviour. For a
 * FloatingWebView it drives the loading progress bar. It shows full-screen video in a black,
 * touch-absorbing layer on the activity's decor view, with a shared loading view while the video
 * buffers. JavaScript alert, confirm and prompt dialogs and geolocation requests become
 * AlertDialogs. Each dialog must end in exactly one confirm or cancel, so the page does not stay
 * blocked. Prompts carrying the bridge marker are not shown at all: their default value is parsed
 * as a batch of plugin calls and passed to WebPluginManager. Database quota requests are granted
 * up to a fixed limit.
 */
package com.cydenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydenia.plugin.MainThread;

import org.json.JSONArray;
import org.json.JSONException;

public final class WebChromeHandler extends WebChromeClient {
    
    /**
     * Context source for dialogs, the loading view and the video overlay, which must be an
     * Activity when video is shown.
     */
    private WebView webView;

    private View loadingView;
    private FrameLayout customViewContainer;
    private View customView;
    private CustomViewCallback customViewCallback;
    
    /**
     * 100 * 1024 * 1024 = 104857600 bytes, the largest estimated size onExceededDatabaseQuota will
     * grant.
     */
    private long quotaLimit = 100 * 1024 * 1024; // default is 100M
    
    public WebChromeHandler(WebView webView) {
        super();
        this.webView = webView;
    }
    
    @Override
    public void onProgressChanged(WebView view, int progress) {
        
        // Only a FloatingWebView carries a progress bar; other WebViews get no progress display.
        if (view instanceof FloatingWebView) {
            final FloatingWebView floatingView = (FloatingWebView) view;
            
            if (floatingView.progressBar != null) {
                // At 0 or 100 the bar is hidden after 200 ms on the main thread; any value in
                // between shows it at once. The value is set in every case.
                if (progress == 0 || progress == 100) {
                    MainThread.getInstance().getHandler().postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            floatingView.progressBar.setVisibility(View.GONE);
                        }
                    }, 200);
                } else {
                    floatingView.progressBar.setVisibility(View.VISIBLE);
                }
                
                floatingView.progressBar.setProgress(progress);
            }
        }
    }
    
    /*============================Video start============================*/

    private static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    
    /**
     * Built once by getVideoLoadingProgressView and reused for every later video. It stacks a
     * spinner over a centred white loading label.
     */
    private final class LoadingView extends LinearLayout {
        
        public LoadingView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            
            ProgressBar progressBar = new ProgressBar(context, null);
            progressBar.setVisibility(View.VISIBLE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            progressBar.setLayoutParams(params);
            addView(progressBar);
            
            TextView text = new TextView(context);
            params.topMargin = 10;
            text.setLayoutParams(params);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(14f);
            text.setTextColor(Color.WHITE);
            text.setText("加载中...");
            text.setVisibility(View.VISIBLE);
            addView(text);
            
        }
        
    }

    /**
     * Black full-screen holder for the video view, added to the decor view so it covers the whole
     * window.
     */
    private final class BlackFrameLayout extends FrameLayout {
        
        public BlackFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }
        
        // Swallows all touches so they don't reach views behind the full-screen video.
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
        
    }
    
    @Override
    public View getVideoLoadingProgressView() {
        // Created lazily from the WebView's context and then kept for later requests.
        if (loadingView == null) {
            loadingView = new LoadingView(webView.getContext());
        }
        
        return loadingView;
    }
    
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is told at once that its view
        // is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        
        // The cast assumes the WebView lives in an Activity whose decor view is a FrameLayout.
        Activity activity = (Activity) webView.getContext();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        
        customViewContainer = new BlackFrameLayout(activity);
        
        customViewContainer.addView(view, FULL_SCREEN_PARAMS);
        decor.addView(customViewContainer, FULL_SCREEN_PARAMS);
        // These fields let onHideCustomView undo exactly this overlay; a non-null customView also
        // blocks further shows.
        customView = view;
        customViewCallback = callback;
    }
    
    @Override
    public void onHideCustomView() {
        // Nothing to undo if no video is showing.
        if (customView == null) {
            return;
        }
        
        // The WebView is told first, then the overlay is detached and the fields cleared so a
        // later show is accepted.
        customViewCallback.onCustomViewHidden();
        
        if (customViewContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) customViewContainer.getParent();
            parent.removeView(customViewContainer);
        }
        
        customViewContainer = null;
        customView = null;
    }
    
    /*============================Video end============================*/
    
    /*============================Alert start============================*/
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true tells the WebView the dialog is handled here, so OK must confirm the
        // result and cancel or Back must cancel it.
        Context context = view.getContext();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog.Builder b = builder.setMessage(message);
        
        b.setCancelable(true);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back cancels the result here because returning false leaves the key to the
                // dialog's own handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result.cancel();
                }
                // Other keys reach the dialog's buttons and text field.
                return false;
            }
        });
        
        b.create();
        b.show();
        return true;
    }
    /*============================Alert end============================*/
    
    /*============================WebStorage start============================*/
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants the estimated size while it stays under the limit, otherwise keeps the current
        // quota. For example, 5 MB estimated gives 5 MB, and 150 MB estimated leaves currentQuota
        // unchanged.
        if (estimatedSize < quotaLimit) {
            quotaUpdater.updateQuota(estimatedSize);
        } else {
            quotaUpdater.updateQuota(currentQuota);
        }
    }
    
    /*============================WebStorage end============================*/
    
    /*============================Confirm start============================*/
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Same pattern as onJsAlert, with a Cancel button that makes the page's confirm() return
        // false.
        Context context = view.getContext();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog.Builder b = builder.setMessage(message);
        
        b.setCancelable(true);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });

        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });

        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result.cancel();
                }
                // Other keys reach the dialog's buttons and text field.
                return false;
            }
        });

        b.create();
        b.show();
        
        return true;
    }
    /*============================Confirm end============================*/
    
    /*============================GeolocationPermissionsCallback start============================*/
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The page's origin gets the location once the user allows it, this time only; outside an
        // activity no one can be asked, so it is refused.
        Context context = webView.getContext();
        // No Activity means no dialog can be shown, so the request is refused at once.
        if (!(context instanceof Activity)) {
            callback.invoke(origin, false, false);
            return;
        }
        
        // OK grants this origin access without retaining it, while Cancel or dismissing the dialog
        // refuses it.
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(origin + " 请求获取您的位置，是否允许？");
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, true, false);
            }
        });
        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            public void onCancel(DialogInterface dialog) {
                callback.invoke(origin, false, false);
            }
        });
        b.show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
    
    
    /*============================GeolocationPermissionsCallback end============================*/
    
    /*============================Prompt start============================*/
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            final JsPromptResult result) {
        
        // Prompts carrying the bridge marker hold a batch of plugin calls as a JSON array.
        if (JsBridge.isBridgeCall(message)) {
            // Each action is [service, method, args, callbackId, jump], and every field is read as
            // a string. If an element fails to parse, the loop stops there and earlier actions are
            // already executed.
            try {
                
                JSONArray actionsArr = new JSONArray(defaultValue);
                
                int arrLen = actionsArr.length();
                for (int i = 0; i < arrLen; ++i) {
                    JSONArray action = actionsArr.getJSONArray(i);
                    
                    String serviceName = action.getString(0);
                    String methodName = action.getString(1);
                    String argsStr = action.getString(2);
                    String callbackId = action.getString(3);
                    String jump = action.getString(4);
                    
                    WebPluginManager.getInstance().executePlugin(serviceName, methodName, argsStr,
                            callbackId, jump);
                }
            } catch (JSONException e) {
            }
            
            // The result is confirmed in every case, so the page's prompt() returns an empty
            // string and never waits on a dialog.
            result.confirm("");
        } else {
            
            Context context = view.getContext();
            
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog.Builder b = builder.setCancelable(true).setMessage(message);
            
            // The field is prefilled with the page's default value, and its text is what OK
            // confirms.
            final EditText input = new EditText(view.getContext());
            if (defaultValue != null) {
                input.setText(defaultValue);
            }
            
            b.setView(input);
            // This replaces the setCancelable(true) above, so the dialog stays open when touched
            // outside and ends only through a button or the Back handling.
            b.setCancelable(false);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    result.confirm(value);
                }
            });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    result.cancel();
                }
            });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        result.cancel();
                    }
                    // Other keys reach the dialog's buttons and text field.
                    return false;
                }
            });
            
            b.create();
            b.show();
            
        }
        // True in both branches, so the WebView never shows its own prompt dialog.
        return true;
    }
    /*============================Prompt end============================*/
    
}
