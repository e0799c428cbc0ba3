/*
 * Delivers one gyroscope reading to JavaScript. All state is static, so every plugin instance
 * shares one listener, one callback list, one data object and one active flag. start queues the
 * caller, registers the listener at the fastest rate and arms a 60-second timer. The first sensor
 * event, or the timer if no event comes, sends the x/y/z object to each queued callback,
 * unregisters the listener and clears the list. execute and the timer both run on the main looper.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.util.IoUtils;

/**
 * 陀螺仪插件。start：在60秒内回调一次陀螺仪数据{x, y, z}，超时则回调最后一次的数据；stop：停止检测。
 */
public final class GyroscopePlugin extends PluginBase {

	/**
	 * 传感器管理对象。
	 */
	private static SensorManager sensorManager;
	/**
	 * 插件的激活状态。
	 */
	private static boolean active = false;
	/**
	 * 用于运行超时判断的句柄，在主线程运行。
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * 传感器数据。
	 */
	private static JSONObject sensorData = new JSONObject();
	/**
	 * 插件回调列表。
	 */
	private static ArrayList<CydeNiaCallbackContext> callbacks = new ArrayList<CydeNiaCallbackContext>(4);

	/**
	 * 传感器数据侦听对象。数据变化就发送给JS。
	 */
	private static SensorEventListener sensorListener = new SensorEventListener() {

		/**
		 * 陀螺仪数据变化。
		 */
		@Override
		public final void onSensorChanged(SensorEvent event) {
			// sensorData is reused across sessions, so a timeout with no fresh event sends the
			// previous session's values, or an empty object if no event has ever arrived.
			try {
				// x轴坐标
				sensorData.put("x", event.values[0]);
				// y轴坐标
				sensorData.put("y", event.values[1]);
				// z轴坐标
				sensorData.put("z", event.values[2]);
			} catch (JSONException e) {}

			// The active flag keeps events that arrive after unregistering from replying again.
			// Only the first event after a successful start answers the queue.
			if (active) {
				// 注销传感器的侦听
				sensorManager.unregisterListener(sensorListener);
				for (CydeNiaCallbackContext callback : callbacks) {
					callback.sendCallbackValue(OK, sensorData);
				}
				// 清空回调列表
				IoUtils.clear(callbacks);
				// The posted timeout stays queued. When it fires with active false it does
				// nothing, and the next start removes it and posts a fresh one anyway.
				active = false;
			}
		}

		/**
		 * 空实现。
		 */
		@Override
		public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	/**
	 * 超时运行接口。
	 */
	private static Runnable stopRunnable = new Runnable() {

		/**
		 * 运行方法。
		 */
		@Override
		public final void run() {
			// The timeout path sends whatever values sensorData currently holds, which may be
			// stale.
			if (active) {
				// 注销传感器的侦听
				sensorManager.unregisterListener(sensorListener);
				for (CydeNiaCallbackContext callback : callbacks) {
					callback.sendCallbackValue(OK, sensorData);
				}
				// 清空回调列表
				IoUtils.clear(callbacks);
				active = false;
			}
		}
	};

	/**
	 * 在主线程中执行，传感器数据也在主线程送达。
	 */
	@Override
	public final boolean isExecuteInMainThread() {
		// Keeps execute on the main thread, the same thread as the timeout handler.
		return true;
	}

	@Override
	public final void execute(String action, String strArgs, CydeNiaCallbackContext callbackContext) {
		// start sends no immediate reply. The caller hears back later from the listener, the
		// timer, or an error if registration fails.
		if ("start".equals(action)) {
			start(mContext, callbackContext);
		} else if ("stop".equals(action)) {
			stop();
			// stop clears queued callbacks without replying to them. Only the caller of stop
			// receives STATUS_OK.
			callbackContext.sendResult(STATUS_OK);
		} else {
			callbackContext.sendResult(STATUS_INVALID_ACTION);
		}
	}

	/**
	 * 初始化并启动陀螺仪插件。
	 */
	public static void start(Context context, CydeNiaCallbackContext callbackContext) {
		// 如果对象不存在，重新关联
		if (sensorManager == null) {
			// The manager is fetched lazily because stop sets it to null. The next start fetches
			// it again.
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		}

		// 检查是否已经存在于回调列表中
		boolean exists = false;

		for (CydeNiaCallbackContext callback : callbacks) {

			// Queued contexts are de-duplicated with equals, so a repeated start from the same
			// context gets one reply.
			if (callback.equals(callbackContext)) {
				exists = true;
				break;
			}
		}

		// 把回调放入列表中
		if (!exists) {
			callbacks.add(callbackContext);
		}

		// 如果关联的传感器尚未激活
		if (!active) {
			// 开始检测陀螺仪数据
			boolean success = sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
			// 看是否成功
			if (success) {
				// active is set only after registration succeeds. A second start while active just
				// joins the queue.
				active = true;
			} else {
				// If registration fails, every queued callback, including earlier ones, gets
				// STATUS_ERROR and the queue is emptied. The timer is still posted afterwards but
				// finds active false.
				sensorManager.unregisterListener(sensorListener);
				for (CydeNiaCallbackContext callback : callbacks) {
					callback.sendResult(PluginBase.STATUS_ERROR);
				}
				// 清空回调列表
				IoUtils.clear(callbacks);
			}
		}

		// 先取消之前的超时
		handler.removeCallbacks(stopRunnable);
		// 倒计时停止陀螺仪检测
		handler.postDelayed(stopRunnable, 60000L);
	}

	/**
	 * 停止运行陀螺仪插件。
	 */
	public static void stop() {
		// stop does nothing if start has never run, or if stop already ran.
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			IoUtils.clear(callbacks);
			// 监听器和回调列表保留，下次 start 仍可使用
			active = false;
			// Setting the manager to null makes the next start fetch it again.
			sensorManager = null;
		}
	}
}
