package com.galribex;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;
import android.view.WindowManager;

import com.kuaiyou.download.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the APK a clicked ad leads to (the intent's "url") into the Download directory, under a
 * notification with its progress, and opens the installer when it is done (DownloadHandler). With
 * AdViewTargeting's second confirm on, a dialog asks first. A file already downloaded is installed at once,
 * a download already running is not started twice, and a failed one leaves a notification whose tap starts
 * it again.
 */
public class DownloadService extends Service {
	SparseArray downloadTasks = new SparseArray();
	PendingIntent pendingIntent;
	NotificationManager notificationManager;
	Notification.Builder notificationBuilder;
	Intent serviceIntent;

	private final SparseArray notifyPaths = new SparseArray();
	private DownloadHandler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		serviceIntent = new Intent(this, DownloadService.class);
		handler = new DownloadHandler(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("url");
		int notifyId = url.hashCode();
		File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/"
				+ url.substring(url.lastIndexOf('/') + 1));
		if (downloadTasks.get(notifyId) != null) {
			send(-1, notifyId, null, null);
		} else if (file.exists()) {
			send(-2, notifyId, "path", file.getPath());
		} else {
			downloadTasks.put(notifyId, new DownloadTask(file));
			if (AdViewTargeting.isSecConfirm()) {
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle("下载提示").setMessage("是否下载 " + file.getName() + "?")
						.setPositiveButton("确定", new DownloadStartListener(this, intent, notifyId))
						.setNegativeButton("取消", new DownloadCancelListener(this, notifyId)).create();
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
			} else {
				addToNotifyPath(intent, notifyId);
				new Thread(new DownloadRunnable(notifyId)).start();
			}
		}
		return START_NOT_STICKY;
	}

	/** Keeps the download's address under notifyId and shows its notification, whose tap starts it again. */
	void addToNotifyPath(Intent intent, int notifyId) {
		notifyPaths.put(notifyId, intent.getStringExtra("url"));
		pendingIntent = PendingIntent.getService(this, notifyId, intent, 0);
		notificationBuilder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载 " + ((DownloadTask) downloadTasks.get(notifyId)).getFile().getName())
				.setProgress(100, 0, false).setOngoing(true);
		notificationManager.notify(notifyId, notificationBuilder.build());
	}

	private void send(int what, int notifyId, String key, String value) {
		Message message = handler.obtainMessage(what, notifyId, 0);
		Bundle data = new Bundle();
		data.putInt("notifyId", notifyId);
		if (key != null)
			data.putString(key, value);
		message.setData(data);
		handler.sendMessage(message);
	}

	/** Downloads the file of notifyId, showing its progress; tells the handler when it is done or failed. */
	class DownloadRunnable implements Runnable {
		private final int notifyId;

		DownloadRunnable(int notifyId) {
			this.notifyId = notifyId;
		}

		public void run() {
			send(-3, notifyId, null, null);
			try {
				File file = ((DownloadTask) downloadTasks.get(notifyId)).getFile();
				file.getParentFile().mkdirs();
				URLConnection connection = new URL((String) notifyPaths.get(notifyId)).openConnection();
				int length = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int shown = 0;
				long done = 0;
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					if (length > 0 && done * 100 / length >= shown + 5) {
						shown = (int) (done * 100 / length);
						notificationBuilder.setProgress(100, shown, false);
						notificationManager.notify(notifyId, notificationBuilder.build());
					}
				}
				out.close();
				in.close();
				send(0, notifyId, null, null);
			} catch (Exception e) {
				send(1, notifyId, "faild", "下载失败");
			}
		}
	}
}
