/*
 * Streams device location to JavaScript callbacks. init registers a passive listener that lasts
 * until destroy and forwards every fix to the main listener, which pushes it to each stored
 * callback while keeping that callback open. start stores the caller, requests updates once from
 * the network provider or GPS, sends the last known location right away, and re-arms a 60-second
 * timer. stopUpdates, reached from the timer, stop and destroy, cancels the timer, removes active
 * updates, sends STATUS_OK to each stored callback and clears the list. State is per instance, and
 * everything runs on the main looper.
 */
package com.cydenia.plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.util.IoUtils;

/**
 * 定位插件。
 */
public final class LocationPlugin extends PluginBase {

	/**
	 * 定位管理器。
	 */
	private LocationManager locationManager;
	/**
	 * 网络管理器，用于校验网络状态
	 */
	private ConnectivityManager connectivityManager;
	/**
	 * 用于运行超时判断的句柄，在主线程运行。
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * 定位管理器是否已经激活。
	 */
	private boolean started = false;
	/**
	 * 插件回调列表。
	 */
	private ArrayList<CydeNiaCallbackContext> callbacks = new ArrayList<CydeNiaCallbackContext>(4);

	/**
	 * 定位信息侦听对象。位置变化就发送给JS。
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public final void onStatusChanged(String provider, int status, Bundle extras) {}

		/**
		 * 系统关闭或开启定位提供器。
		 */
		@Override
		public final void onProviderDisabled(String provider) {}

		/**
		 * 系统关闭或开启定位提供器。
		 */
		@Override
		public final void onProviderEnabled(String provider) {}

		/**
		 * 位置变化。
		 */
		@Override
		public final void onLocationChanged(Location location) {
			for (CydeNiaCallbackContext callback : callbacks) {
				// Passing true keeps each callback open so it can receive repeated fixes. With an
				// empty list the fix is dropped.
				callback.sendCallback(OK, locationToJson(location), true);
			}
		}
	};

	/**
	 * 被动定位信息侦听对象。位置变化就发送给JS。
	 */
	private LocationListener passiveListener = new LocationListener() {

		/**
		 * 此方法为空实现
		 */
		@Override
		public final void onStatusChanged(String provider, int status, Bundle extras) {}

		/**
		 * 此方法为空实现
		 */
		@Override
		public final void onProviderDisabled(String provider) {}

		/**
		 * 此方法为空实现
		 */
		@Override
		public final void onProviderEnabled(String provider) {}

		/**
		 * 位置变化。
		 */
		@Override
		public final void onLocationChanged(Location location) {
			// Passive fixes reach the same stored callbacks. Outside a start session the list is
			// empty, so they go nowhere.
			locationListener.onLocationChanged(location);
		}
	};

	/**
	 * 超时运行接口。
	 */
	private Runnable timeoutRunnable = new Runnable() {

		/**
		 * 运行方法。
		 */
		@Override
		public final void run() {
			// The timeout ends active updates and releases waiting callbacks with STATUS_OK.
			stopUpdates();
		}
	};

	@Override
	public final void init(Context context) {
		super.init(context);
		// Both managers are set only here, so execute and destroy depend on init having run first.
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The passive listener asks for at most one fix per 15000 ms and 100 m, delivered on the
		// main looper. Only destroy removes it.
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 15000, 100, passiveListener,
				Looper.getMainLooper());
	}

	/**
	 * 在主线程中执行。
	 */
	@Override
	public final boolean isExecuteInMainThread() {
		// Keeps execute on the same main thread as the listeners and the timeout handler.
		return true;
	}

	@Override
	public final void destroy() {
		// Removes the passive registration that only init made, then runs the normal stop so
		// stored callbacks still get STATUS_OK.
		locationManager.removeUpdates(passiveListener);
		stopUpdates();
		super.destroy();
	}

	/**
	 * 停止更新。
	 */
	private void stopUpdates() {
		// Cancelling the timer first means an early stop leaves no pending timeout to run
		// stopUpdates a second time.
		handler.removeCallbacks(timeoutRunnable);
		locationManager.removeUpdates(locationListener);
		for (CydeNiaCallbackContext callbackContext : callbacks) {
			// STATUS_OK signals each stored callback that the location stream has ended.
			callbackContext.sendResult(STATUS_OK);
		}
		IoUtils.clear(callbacks);
		// Resetting started lets the next start request updates again.
		started = false;
	}

	/**
	 * 存储JS回调。
	 */
	private void addCallback(CydeNiaCallbackContext callbackContext) {
		boolean exists = false;

		for (CydeNiaCallbackContext callback : callbacks) {

			// Stored contexts are de-duplicated with equals, so one context receives each fix only
			// once.
			if (callback.equals(callbackContext)) {
				exists = true;
				break;
			}
		}

		// 把回调放入列表中
		if (!exists) {
			callbacks.add(callbackContext);
		}
	}

	/**
	 * 获取最新位置信息。
	 */
	private JSONObject getLastLocation() {

		// Last known fixes are tried in order: GPS, then network, then passive. If all are null,
		// locationToJson sends zeros.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
		return locationToJson(location);
	}

	/**
	 * 位置信息转码为JSON形式。
	 */
	private JSONObject locationToJson(Location location) {

		JSONObject obj = new JSONObject();

		try {
			// With no location, latitude and longitude are sent as the string "0", not as numbers,
			// and accuracy is omitted.
			if (location != null) {
				// 纬度
				obj.put("latitude", location.getLatitude());
				// 经度
				obj.put("longitude", location.getLongitude());
				// 精确度
				if (location.hasAccuracy()) {
					// accuracy is added only when the fix reports one, so JavaScript must treat it
					// as optional.
					obj.put("accuracy", location.getAccuracy());
				}
			} else {
				// 纬度
				obj.put("latitude", "0");
				// 经度
				obj.put("longitude", "0");
			}
		} catch (JSONException e) {
		}
		return obj;
	}

	@TargetApi(VERSION_CODES.KITKAT)
	@Override
	public final void execute(String action, String param, CydeNiaCallbackContext callbackContext) {
		try {
			if ("start".equals(action)) {
				// Unlike the other actions, start reads a JSON object, and keepCallback defaults
				// to true.
				JSONObject params = new JSONObject(param);
				// options.keepCallback：是否连续获取位置信息
				boolean keepCallback = params.optBoolean("keepCallback", true);
				// With keepCallback false, the caller is not stored and gets only the single
				// last-known fix below, yet updates still start if they are not running.
				if (keepCallback) {
					addCallback(callbackContext);
				}

				if (!started) {
					started = true;
					String provider = LocationManager.GPS_PROVIDER;
					// 寻找最优的定位提供器
					if ((locationManager != null) && (connectivityManager != null)) {
						// The network provider is used only when it is enabled and an active
						// network is available. Otherwise GPS stays the provider.
						NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
						if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && (ni != null)
								&& ni.isAvailable()) {
							provider = LocationManager.NETWORK_PROVIDER;
						}
					}
					// 开始定位，15秒一次定位，位移超过100米，位置在主线程送达
					locationManager.requestLocationUpdates(provider, 15000, 100, locationListener, Looper.getMainLooper());
				}
				// 发送当前位置
				callbackContext.sendCallback(OK, getLastLocation(), keepCallback);
				// 先取消之前的超时
				handler.removeCallbacks(timeoutRunnable);
				// 倒计时停止定位
				handler.postDelayed(timeoutRunnable, 60000L);
			} else if ("stop".equals(action)) {
				// 停止侦听
				stopUpdates();
				// stopUpdates has already replied to the stored callbacks. This replies to the
				// stop call itself.
				callbackContext.sendResult(STATUS_OK);
			} else if ("get".equals(action)) {
				// get never starts updates. If updates are running it pushes the timeout back: a
				// start at 0 s and a get at 50 s stop updates at 110 s.
				callbackContext.sendCallbackValue(OK, getLastLocation());
				// 没启动的话就不设置超时
				if (started) {
					// 先取消之前的超时
					handler.removeCallbacks(timeoutRunnable);
					// 倒计时停止定位
					handler.postDelayed(timeoutRunnable, 60000L);
				}
			} else {
				callbackContext.sendResult(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			// Failures in any action, including malformed start options, are reported as
			// STATUS_ERROR.
			callbackContext.sendResult(STATUS_ERROR);
		}
	}
}
