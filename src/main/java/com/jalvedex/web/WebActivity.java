/*
 * Hosts a WebViewController page and feeds native results back into it. createContentView builds
 * the controller and reads intent extras that control Back, Menu and the sid flag. Lifecycle calls
 * are forwarded to the controller; onDestroy drops it, and most later callbacks check it for null.
 * Photo results are scaled, JPEG-compressed and posted with HttpRequest, with this activity as
 * delegate. The upload callbacks then hide the loading indicator and call page JavaScript.
 */
package com.jalvedex.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalvedex.base.TitleActivity;
import com.jalvedex.si.ActivityHelper;
import com.jalvedex.si.ActivityResultHandler;
import com.jalvedex.si.AppContext;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.HttpRequest;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.si.Logger;
import com.jalvedex.si.PhotoHelper;
import com.jalvedex.si.ResourceIds;
import com.jalvedex.si.StringUtils;
import com.jalvedex.si.UploadManager;
import com.jalvedex.utils.CountryCodeActivity;
import com.jalvedex.view.TakePhotoBridge;

import java.io.ByteArrayOutputStream;

public class WebActivity extends TitleActivity implements HttpRequest.RequestDelegate {
	/**
	 * Intent extra keys read by getInitUrl and the load methods; each boolean extra defaults to
	 * true when absent.
	 */
	public static final String EXTRA_INIT_URL = "init_url";
	public static final String EXTRA_BACKABLE = "extra_backable";
	public static final String EXTRA_SUPPORT_MENU = "extra_support_menu";
	public static final String EXTRA_REQUIRE_SID = "extra_require_sid";

	private WebViewController webViewController;
	/**
	 * Both flags are replaced in createContentView. backable false swallows Back and supportMenu
	 * false swallows Menu in onKeyDown.
	 */
	private boolean backable = true;
	private boolean supportMenu = true;

	@Override
	protected View createContentView(Bundle bundle) {
		// The controller is built before setRequireSid is called on it, and its content layout
		// becomes this activity's view.
		webViewController = prepareWebViewController();
		webViewController.setOwnerActivity(this);
		backable = loadBackable();
		supportMenu = loadSupportMenu();
		webViewController.setRequireSid(loadRequireSid());
		return webViewController.getContentLayout();
	}

	@Override
	public void finish() {
		// The null check covers finish being called before createContentView or after onDestroy.
		if (null != webViewController)
			webViewController.stopLocation(true);
		super.finish();
	}

	protected String getDefaultInitUrl() {
		return null;
	}

	protected String getInitUrl() {
		String url = getIntent().getStringExtra(EXTRA_INIT_URL);
		// An intent without init_url, or with an empty one, falls back to getDefaultInitUrl(),
		// which returns null in this class.
		return StringUtils.isNotEmpty(url) ? url : getDefaultInitUrl();
	}

	public String getTabName() {
		return "";
	}

	public WebViewController getWebViewController() {
		return webViewController;
	}

	protected boolean loadBackable() {
		return getIntent().getBooleanExtra(EXTRA_BACKABLE, true);
	}

	protected boolean loadRequireSid() {
		return getIntent().getBooleanExtra(EXTRA_REQUIRE_SID, true);
	}

	protected boolean loadSupportMenu() {
		return getIntent().getBooleanExtra(EXTRA_SUPPORT_MENU, true);
	}

	@Override
	protected int myLayout() {
		return 0;
	}

	/**
	 * Codes 1 and 3 read a camera result and codes 2 and 4 read a picked image. Codes 1 and 2 scale
	 * to 128x128, codes 3 and 4 to 480x480.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 1:
		case 2:
		case 3:
		case 4:
			// Non-OK results do nothing; only RESULT_OK runs the scale, compress and upload path.
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = null;
				try {
					if (requestCode == 1) {
						bitmap = BitmapUtils.getCameraBitmap(this, data, 128, 128, true);
					} else if (requestCode == 3) {
						bitmap = BitmapUtils.getCameraBitmap(this, data, 480, 480, true);
					} else if (requestCode == 2) {
						bitmap = BitmapUtils.createScaledBitmap(getContentResolver(), data.getData(), 128, 128, true);
					} else if (requestCode == 4) {
						bitmap = BitmapUtils.createScaledBitmap(getContentResolver(), data.getData(), 480, 480, true);
					}

					if (bitmap != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// JPEG at quality 35. An empty byte array skips the upload, but the bitmap
						// is still recycled below.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 35, bos);
						byte[] bytes = bos.toByteArray();

						if (bytes.length > 0) {
							// Codes 1 and 2 post to json_changehp and codes 3 and 4 to
							// json_uploadpic. Each id joins this activity's hashCode with a number
							// that onImageUploaded compares its tag against: 74565 for
							// json_changehp, 1193046 for json_uploadpic.
							if (requestCode == 2 || requestCode == 1) {

								HttpRequest request = new HttpRequest(JsonUtils.createURL("json_changehp"), false);
								request.addPostParam("id", StringUtils.format("%d-%d", hashCode(), 74565));
								request.addPostParam("type", "jpg");
								request.addPostParam("photo", bytes, 2);
								request.setDelegate(this);
								request.setDispatchable(true);
								request.start(false);

							} else {

								HttpRequest request = new HttpRequest(JsonUtils.createURL("json_uploadpic"), false);
								request.addPostParam("id", StringUtils.format("%d-%d", hashCode(), 1193046));
								request.addPostParam("type", "jpg");
								request.addPostParam("photo", bytes, 2);
								request.setDelegate(this);
								request.setDispatchable(true);
								request.start(false);
							}
							// Shows the loading indicator, which requestFinished, requestFailed
							// and the upload callbacks hide.
							UploadManager.startUploading(this);
							webViewController.showLoading();
						}
						bitmap.recycle();
					}
				} catch (Exception e) {
					// Any exception while decoding, compressing or posting is only logged. The
					// loading indicator appears only if the code got past starting the request.
					Logger.w("Failed to handle activity result: %d, %s", requestCode, e);
				}
			}
			break;
		// Code 5 is accepted and ignored, so it never reaches the unknown-request warning.
		case 5:
			break;

		case 6:
			if (resultCode == RESULT_OK) {
				// The index defaults to 0 and picks matching entries from CountryCodeActivity's
				// name and code tables.
				int countryIndex = data.getIntExtra("CountryIndex", 0);
				String action = data.getStringExtra("action");
				String mobileAreaName = CountryCodeActivity.countryNames[countryIndex];
				String mobileAreaCode = CountryCodeActivity.countryCodes[countryIndex];

				if (action != null) {
					// Calls the page function named by the action extra. For example, action cb,
					// name N and code C run cb('N', 'C'), with the name escaped by escapeJS.
					webViewController.callJS(StringUtils.format("%s('%s', '%s')",
							action, JsonUtils.escapeJS(mobileAreaName), mobileAreaCode));
				}
			}

			break;
		case 8:
			ActivityResultHandler.onActivityFinished(resultCode, data);
			break;
		case 10:
			// A non-empty url extra wins and the script is ignored; otherwise a non-empty script
			// extra is run.
			if (resultCode == RESULT_OK && data != null) {
				String url = null;
				if (!StringUtils.isEmpty((url = data.getStringExtra("url")))){
					webViewController.openUrl(url);
				} else {
					String script = data.getStringExtra("script");
					if (!StringUtils.isEmpty(script)){
						webViewController.callJS(script);
					}
				}
			}
			break;
		case 11:
		case 12:
			PhotoHelper.onPhotoTaken(this, requestCode, resultCode, data);
			break;
		case 13:
		case 14:
			TakePhotoBridge.onPhotoTaken(this, requestCode, resultCode, data);
			break;
		default:
			// Any other code is logged and otherwise dropped.
			Logger.w("unknown request %d", requestCode);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (webViewController != null)
			webViewController.onOrientationChanged(newConfig.orientation);
	}

	@Override
	public void onDestroy() {
		if (webViewController != null) {
			// Closes the controller and detaches its layout, then clears the field so later
			// callbacks see null.
			webViewController.close();
			BitmapUtils.removeFromSuperView(webViewController.getContentLayout());
		}

		webViewController = null;
		super.onDestroy();
	}

	public void onImageUploadFailed(int tag) {
		if (webViewController != null)
			webViewController.hideLoading();

		// The failure message is shown even when the controller is already gone.
		ActivityHelper.showInfo(AppContext.getApplicationContext().getString(ResourceIds.stringID("fail_to_upload_photo")));
	}

	public void onImageUploaded(int tag, int photoID) {
		if (webViewController != null)
			if (tag == 74565) {
				webViewController.hideLoading();
				webViewController.callJS("changehp()");
			} else if (tag == 1193046) {
				webViewController.hideLoading();
				webViewController.callJS(StringUtils.format("photouploaded(%d)", photoID));
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back: the page gets the first chance to consume it, and when backable is false the key is
		// swallowed anyway.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != webViewController && webViewController.onBackClicked()) {
				return true;
			} else if (!backable) {
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// With supportMenu false the Menu key counts as handled, so the base class never sees
			// it.
			return supportMenu ? super.onKeyDown(keyCode, event) : true;
		}

		// Back reaches here only when the page declined it and backable is true; other keys except
		// Menu come straight here.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();

		// Group 1 holds Reload (6) and Debug (7) from onPrepareOptionsMenu, which call page hooks.
		// Other groups go to the base class, and true is returned either way.
		if (item.getGroupId() == 1) {
			switch (itemId) {
			case 6:
				webViewController.callJS("__ppy_dev_reload()");
				break;
			case 7:
				webViewController.callJS("__ppy_dev_debug()");
				break;
			}
		} else {
			super.onMenuItemSelected(featureId, item);
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		if (null != webViewController)
			webViewController.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Adds both group 1 items on each preparation; onMenuItemSelected matches them by id.
		menu.add(1, 6, 2, "Reload")
				.setIcon(ResourceIds.drawableID("menu_5"));
		menu.add(1, 7, 2, "Debug")
				.setIcon(ResourceIds.drawableID("menu_5"));
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (null != webViewController)
			webViewController.onResume();
	}

	public void openUrl(String url) {
		if (webViewController != null)
			webViewController.openUrl(url);
	}

	protected WebViewController prepareWebViewController() {
		// Creates the controller by class name via StringUtils.newInstance and initializes it with
		// the application context and the resolved init URL. Subclasses can override this to
		// supply another controller.
		WebViewController controller = (WebViewController) StringUtils.newInstance("com.jalvedex.web.WebViewController");
		controller.initialize(AppContext.getApplicationContext(), getInitUrl());
		return controller;
	}

	public void priaBack(int triggerByHardwareKey) {
		// A value of 0 goes straight to the base Back handling, skipping onBackClicked and the
		// backable check. Any other value goes through onKeyDown like a hardware press. The
		// KeyEvent is null in both cases.
		if (triggerByHardwareKey == 0)
			super.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		else
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

	@Override
	public void requestFailed(HttpRequest request, int responseCode) {
		// Both request callbacks only hide the loading indicator; page JavaScript is called only
		// from onImageUploaded.
		if (null != webViewController)
			webViewController.hideLoading();

	}

	@Override
	public void requestFinished(HttpRequest request) {
		if (null != webViewController)
			webViewController.hideLoading();
	}
}
