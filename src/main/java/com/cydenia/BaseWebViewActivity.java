/*
 * Runs one of three jobs chosen by the operation_type extra: taking a photo with the camera app,
 * picking an image through a content chooser, or, for any other value, showing a floating web view
 * whose builder is registered in WebViewRegistry under the webview_id extra. The photo jobs start
 * another activity from onCreate, report the outcome in onActivityResult through the callback
 * context read from the intent, and then finish. Web view mode builds the view and fits it to its
 * bounds in a FrameLayout, refitting it on configuration changes. Pause, back and destroy then
 * hide custom views, walk page history and release the registry entry.
 */
package com.cydenia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.PluginBase;
import com.cydenia.util.FileUtils;
import com.cydenia.util.IoUtils;

import java.io.File;
import java.io.IOException;

public abstract class BaseWebViewActivity extends AsauBaseActivityContent {
    protected FloatingWebView mWebView;
    /**
     * Read from the intent, but onCreate rewrites anything that is neither capture nor picker to
     * TYPE_WEBVIEW; the pause, back and destroy handlers branch on the final value.
     */
    protected String mOpType;
    /**
     * Registry key read only in web view mode; onDestroy removes the WebViewRegistry entry under
     * it, and the capture-request cleanup removes a CameraViewRegistry entry under the same key.
     */
    protected String mWebViewId;
    protected int mFrame_width;
    protected int mFrame_height;
    protected int mFrame_top;
    protected int mFrame_left;
    protected int mPosition;
    protected FrameLayout mLayoutContent;

    public static final String FRAME = "frame";
    public static final String POSITION = "position";
    public static final String TYPE_WEBVIEW = "webview";
    public static final String TYPE_CAPTURE_PICTURE = "capture_picture";
    public static final String TYPE_PICKER_PICTURE = "picker_picture";
    /**
     * onCreate starts no job for this type and overwrites it with TYPE_WEBVIEW, so the camera
     * cleanup in onDestroy runs only when mOpType holds this value after onCreate.
     */
    public static final String TYPE_CAPTURE_IMAGE_REQUEST = "capture_Image_Request";

    public static final String EXTRA_OPERATION_TYPE = "operation_type";
    public static final String EXTRA_PHOTO_PATH = "photo_path";
    public static final String EXTRA_CALLBACK = "callback";

    /**
     * Request codes that tell the two results apart in onActivityResult; any other code goes to
     * the superclass.
     */
    private static final int CAMERA_WITH_DATA = 100;
    private static final int PHOTO_PICKED_WITH_DATA = 101;

    /**
     * Receives each outcome of the capture and picker jobs: OK with the photo path, STATUS_ERROR
     * when no path could be produced, STATUS_FAIL when the job did not return RESULT_OK.
     */
    protected CydeNiaCallbackContext mCallbackContext;
    /**
     * For capture, the file the camera app is told to write; for picking, the destination the
     * chosen image is copied to. An empty value during capture is replaced by the path read back
     * from the media provider.
     */
    protected String mPhotoPath;
    /**
     * When set, the camera is started on resume and released on pause.
     */
    protected CameraPreviewView mCameraPreview;

    public BaseWebViewActivity(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which runs only later in
        // web view mode.
        this.getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The hardware-acceleration window flag exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        mOpType = getIntent().getStringExtra(EXTRA_OPERATION_TYPE);
        mPhotoPath = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        mCallbackContext = (CydeNiaCallbackContext) getIntent().getParcelableExtra(EXTRA_CALLBACK);
        if (TYPE_CAPTURE_PICTURE.equals(mOpType)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With an output path the camera app writes the picture to that file; without one, the
            // result handler looks the image up from the URI returned in the result intent.
            if (!TextUtils.isEmpty(mPhotoPath)) {
                Uri uri = Uri.fromFile(new File(mPhotoPath));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }

            // Returns without a content view; the activity only waits for onActivityResult, which
            // finishes it.
            startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
            return;
        }

        if (TYPE_PICKER_PICTURE.equals(mOpType)) {
            Intent galleryIntent = new Intent();
            // Any image MIME type is accepted; the chosen URI comes back under
            // PHOTO_PICKED_WITH_DATA.
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(galleryIntent, PHOTO_PICKED_WITH_DATA);
            return;
        }

        // Any other value, including a missing extra, selects web view mode.
        mOpType = TYPE_WEBVIEW;
        mWebViewId = getIntent().getStringExtra("webview_id");
        FloatingWebView.Builder builder = WebViewRegistry.getWebViewBuilder(mWebViewId);
        // With no builder under the id there is nothing to show, so the activity closes at once;
        // onDestroy still asks the registry to remove the id.
        if (builder == null) {
            finish();
            return;
        }

        this.mWebView = builder.build(getActivity());
        this.mWebView.setOwner(this.getActivity());
        // A view can have only one parent, and addView below throws IllegalStateException if the
        // built view is still attached elsewhere, so it is detached first.
        if (this.mWebView.getParent() != null) {
            ((ViewGroup) this.mWebView.getParent()).removeView(this.mWebView);
        }

        // Mode 1 locks portrait, 2 locks landscape, and any other value lets the system choose.
        switch (mWebView.getOrientationMode())
        {
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        mLayoutContent = new FrameLayout(getActivity());
        this.setContentView(this.mLayoutContent);
        Rect bounds = mWebView.getBounds();
        FrameLayout.LayoutParams layoutParams = null;
        // Bounds are given for portrait; in landscape width and height swap while the margins
        // stay. For bounds (10, 20, 310, 520), portrait gives 300 by 500 at (10, 20) and landscape
        // gives 500 by 300 at (10, 20).
        if (bounds != null && !bounds.isEmpty()) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
                layoutParams.leftMargin = bounds.left;
                layoutParams.topMargin = bounds.top;
            } else {
                layoutParams = new FrameLayout.LayoutParams(bounds.height(), bounds.width());
                layoutParams.leftMargin = bounds.left;
                layoutParams.topMargin = bounds.top;
            }
        } else {
            // No bounds make the web view fill the whole window.
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }

        mLayoutContent.addView(mWebView, layoutParams);
    }

    /**
     * Reapplies the sizing rule of onCreate for the new orientation, but only while the web view
     * is still a child of this layout; in the photo jobs mLayoutContent is null and nothing
     * happens.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Handle orientation change
        if (mLayoutContent != null && (mWebView != null && mLayoutContent.equals(mWebView.getParent()))) {
            Rect bounds = mWebView.getBounds();
            // The cast holds because onCreate added the view to a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
            if (bounds != null && !bounds.isEmpty()) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.width = bounds.width();
                    layoutParams.height = bounds.height();
                    layoutParams.leftMargin = bounds.left;
                    layoutParams.topMargin = bounds.top;
                } else {
                    layoutParams.width = bounds.height();
                    layoutParams.height = bounds.width();
                    layoutParams.leftMargin = bounds.left;
                    layoutParams.topMargin = bounds.top;
                }
            } else {
                // Margins are cleared so a view that had bounds before fills the window from its
                // top-left corner.
                layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
            }

            mLayoutContent.updateViewLayout(mWebView, layoutParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri photoUri;
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                if (resultCode == Activity.RESULT_OK) {
                    // No output file was given, so the image location is read from the _data
                    // column of the URI the camera app returned.
                    if (TextUtils.isEmpty(mPhotoPath)) {
                        if (data != null && data.getData() != null) {
                            Cursor cursor = this.getActivity().getContentResolver().query(data.getData(), null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                // If the query yields no row, mPhotoPath keeps its empty value and
                                // the callback receives that.
                                this.mPhotoPath = cursor.getString(cursor.getColumnIndex("_data"));
                            }

                            IoUtils.close(cursor);
                            this.mCallbackContext.sendCallbackValue(PluginBase.OK, this.mPhotoPath);
                        } else {
                            this.mCallbackContext.sendResult(PluginBase.STATUS_ERROR);
                        }
                    } else {
                        // The picture is already at the given path; the media-scan broadcast adds
                        // it to the media store before the path is reported.
                        photoUri = Uri.parse("file://" + this.mPhotoPath);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        this.getActivity().sendBroadcast(mediaScanIntent);
                        this.mCallbackContext.sendCallbackValue(PluginBase.OK, this.mPhotoPath);
                    }
                } else {
                    // A capture that did not return RESULT_OK reports STATUS_FAIL, distinct from
                    // the STATUS_ERROR used when no image location came back.
                    this.mCallbackContext.sendResult(PluginBase.STATUS_FAIL);
                }

                this.finish();
                break;
            case PHOTO_PICKED_WITH_DATA:
                if (resultCode == Activity.RESULT_OK) {
                    // With no result intent the method returns before any callback or finish.
                    if (data == null) {
                        return;
                    }

                    Uri pickedUri = data.getData();
                    String imagePath = null;

                    // Content URIs are resolved through the provider's _data column, file URIs
                    // give their path directly, and any other scheme leaves imagePath null.
                    if (pickedUri.toString().contains("content://")) {
                        Cursor pickedPictureCursor = this.getActivity().getContentResolver().query(pickedUri, new String[]{"_data"}, null, null, null);
                        int columnIndex = pickedPictureCursor.getColumnIndex("_data");
                        pickedPictureCursor.moveToFirst();

                        try {
                            // An exception from the read is swallowed and imagePath stays null.
                            imagePath = pickedPictureCursor.getString(columnIndex);
                        } catch (Exception ignored) {
                        }

                        IoUtils.close(pickedPictureCursor);
                    } else if (pickedUri.toString().contains("file://")) {
                        imagePath = pickedUri.getPath();
                    }

                    try {
                        // The picked image is copied to mPhotoPath and that copy's path, not the
                        // source path, is reported.
                        File pickedPicture = new File(imagePath);
                        FileUtils.copyFile(pickedPicture, new File(mPhotoPath));
                        this.mCallbackContext.sendCallbackValue(PluginBase.OK, this.mPhotoPath);
                    } catch (Exception e) {
                        // Also a pick with no photo path, or one whose image has no file path.
                        this.mCallbackContext.sendResult(PluginBase.STATUS_ERROR);
                    }
                } else {
                    this.mCallbackContext.sendResult(PluginBase.STATUS_FAIL);
                }

                this.finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraPreview != null) {
            mCameraPreview.startCamera();
        }
    }

    @Override
    protected void onPause() {
        // Before pausing, the chrome client is told to leave any custom view the page opened.
        if (TYPE_WEBVIEW.equals(mOpType) && mWebView != null) {
            mWebView.getChromeClient().onHideCustomView();
        }

        if (mCameraPreview != null) {
            mCameraPreview.releaseCamera();
        }

        // The camera is released before the superclass pause runs.
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (TYPE_WEBVIEW.equals(mOpType) && mWebView != null) {
            // Back steps through page history first; the activity closes only when there is no
            // earlier page.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The close callback fires before the registry entry goes, since removeWebView also
        // destroys the builder.
        if (TYPE_WEBVIEW.equals(mOpType)) {
            if (mWebView != null) {
                mWebView.invokeCloseCallback();
            }
            // Runs even when no web view was built; removeWebView ignores ids it does not hold.
            WebViewRegistry.removeWebView(mWebViewId);
        }

        if (TYPE_CAPTURE_IMAGE_REQUEST.equals(mOpType)) {
            this.mCameraPreview.closeCamera();
            CameraViewRegistry.remove(mWebViewId);
        }
    }
}
