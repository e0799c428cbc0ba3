/*
 * The service downloads APK files and opens the system installer on them, driven by intents whose
 * "ExtraData" bundle carries an integer action. On API 9 and up, startDownload hands the URL to
 * DownloadManager and keeps the download id with its package name and URL in pendingPairs.
 * DownloadCompleteReceiver turns the completion broadcast into action 4, which checks the file and
 * then either opens the installer or downloads it again a limited number of times. Below API 9,
 * tasks wait in waitingTasks and tasksById and run one at a time through runningTask, and actions
 * 1, 2 and 3 cancel, retry and finish them. Action 5 streams a URL to a file on its own thread,
 * and action 6 installs a file already on disk. All state is static, so it is shared by every
 * instance of the service.
 */
package com.jallatix.android;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixApkService extends Service {

	/**
	 * URLs enter this set in startDownload and in action 5, and leave it only in action 4 or when
	 * onDestroy clears everything.
	 */
	static Set<String> downloadingUrls = new HashSet<String>(); // 保存正在下载的链接
	
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static maps means a new service instance starts with no tracked
        // DownloadManager ids and no retry counts.
        pendingPairs.clear();
        retryCounts.clear();
        downloadingUrls.clear();
    }
		
	
    //下载id与(包名, 下载链接)的Pair的对应关系，用于通过下载id的查询跟踪
	private static Map<Long, NameValuePair> pendingPairs = new HashMap<Long, NameValuePair>();
    //保存下载链接与重试次数的关系，防止死循环
	private static Map<String, Integer> retryCounts = new HashMap<String, Integer>(); 
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts the service, and then there is nothing
		// to act on.
		if(intent == null) return super.onStartCommand(intent, flags, startId);
		// Every action runs inside this try, so a missing "ExtraData" bundle or any runtime error
		// is only logged, and the method still returns normally.
		try{
			Bundle data = intent.getBundleExtra("ExtraData");
			int action = data.getInt("action");

			switch (action) {
				// Action 0 starts a new download from the keys "lpg" (the URL), "name" (the file
				// name) and an optional "pack" (the package name).
				case 0:{ // 下载
					this.startDownload(data);
					break;
				}
				case 1:{ // Notification 中的取消操作
					// The "did" is the task's messageUUID string, as placed in the cancel intent
					// by startDownload; an id that is no longer tracked is ignored.
					if(tasksById.containsKey(data.getString("did"))){
						DownloadTask task = tasksById.get(data.getString("did"));
						tasksById.remove(data.getString("did"));
						
						// A task that is still queued only leaves the queue. Otherwise it is
						// treated as the running one: its runnable is stopped, the slot is cleared
						// so startNextTask can launch the next task, and the partial ".tp" file is
						// deleted.
						if(waitingTasks.contains(task)){
							waitingTasks.remove(task);
						}else{
							/** 下载中删除的有个问题 runningTask 需要手动置为空 否则 每次都会认为有下在中的任务 startNextTask() **/
							if(runningTask != null){
								runningTask.destoryRunnable();
								runningTask = null;
							}
							new File(task.tempPath).delete();
						}
						((NotificationManager)getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(task.messageUUID.hashCode());
						startNextTask();
					}
					break;
				}
				case 2:{ // 重试
					if(tasksById.containsKey(data.getString("did"))){
						DownloadTask task = tasksById.get(data.getString("did"));
						// A fresh result bundle drops the previous outcome before the task is
						// queued again; the task stays in tasksById, so later actions with the
						// same did still find it.
						task.result = new Bundle();
						waitingTasks.add(task);
						startNextTask();
					}
					break;
				}
				case 3:{
					// Action 3 reports the end of a queued download. For an id that is no longer
					// tracked, only the notification posted under that id's hashCode is removed.
					if(!tasksById.containsKey(data.getString("did"))){
						((NotificationManager)getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(data.getString("did").hashCode());
						break;
					}
					DownloadTask task = tasksById.get(data.getString("did"));

					// Success needs no "ErrorText" and a StatusCode below 400; a missing
					// StatusCode reads as 0, so a bundle with neither key counts as success.
					if(!data.containsKey("ErrorText") && data.getInt("StatusCode") < 400){
						((NotificationManager)getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(task.messageUUID.hashCode());
						tasksById.remove(task.messageUUID.toString());
						
						// 下载完成弹出安装界面
						File apk = new File(task.destPath);	
						// getApkPackageName gives "" for an unreadable file, and trackAction then
						// looks up that empty name as it stands.
						String pn = getApkPackageName(task.destPath);
						trackAction(pn, "1");
						String fileName = apk.getPath();
						// Everything up to the first ':' is cut, so "file:/sdcard/Download/a.apk"
						// becomes "/sdcard/Download/a.apk"; a path without ':' is unchanged,
						// because indexOf returns -1 and the substring starts at 0.
						fileName = fileName.substring(fileName.indexOf(":") + 1, fileName.length());
						if(isApkArchive(fileName)){
							trackAction(pn, "21");
							Intent intent2 = new Intent();
							intent2.setAction(Intent.ACTION_VIEW);
							intent2.setDataAndType(Uri.parse("file://" + task.destPath), "application/vnd.android.package-archive"); //加了这个，系统会自动弹出正常安装界面
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //加这个可以解决 android.util.AndroidRuntimeException: Calling startActivity() from outside of an Activity  context requires the FLAG_ACTIVITY_NEW_TASK flag. Is this really what you want?
							startActivity(intent2);
						}
					}else{ // 弹出ReTry的 Notification
						// The retry intent carries action 2 and the same did, so tapping the error
						// notification puts this task back in the queue; posting under the same id
						// replaces the earlier notification for this task.
						Context context = JallaTixAppInfo.sAppContext;
						NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

						Intent retryIntent = new Intent(context, JallaTixApkService.class);

						Bundle retryData = new Bundle();
						retryData.putString("did", task.messageUUID.toString());
						retryData.putInt("action", 2);
						retryIntent.putExtra("ExtraData", retryData);

						PendingIntent contentIntent = PendingIntent.getService(context, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						Notification notification = new Notification();
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.tickerText = task.name;
						notification.icon = android.R.drawable.stat_notify_error;
						notification.setLatestEventInfo(context, task.name, "下载失败，点击重试", contentIntent);
						mNotificationManager.notify(task.messageUUID.hashCode(), notification);
					}
					// In both branches the finished task gives up the running slot, so the next
					// queued task can start.
					runningTask = null;
					startNextTask();
					break;
				}
				case 4:
					// Here "did" is a DownloadManager id (a long), unlike the string ids of the
					// queued path; the receiver sends -1 when the broadcast carries no id.
					long downloadId = data.getLong("did");
					DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor c = dm.query(query);
					// An empty cursor, or any status other than successful, leaves all state
					// unchanged.
					if (c.getCount() != 0) {
						c.moveToFirst();
						int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
						if (DownloadManager.STATUS_SUCCESSFUL == status) {
							String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							String originalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
							// 下载完成后提示安装界面
							File apk = new File(Uri.parse("file://" + path).getPath());
							// pendingPairs holds only downloads that were started with a "pack"
							// key; for any other download, the URI reported by DownloadManager
							// serves as the retry key.
							NameValuePair pair = pendingPairs.get(downloadId);
							// a download started without its package has no CPA events
							String pn = pair == null ? null : pair.getName();
							String loadUri = pair == null ? originalUri : pair.getValue();
							trackAction(pn, "1");
							
							// The URL leaves the in-progress set whether or not the file turns out
							// to be a valid APK.
							downloadingUrls.remove(originalUri); // 从下载列表中移除
							// 确认是有效的apk文件后才弹出安装界面
							if (isApkArchive(apk.getAbsolutePath())) {
								// The pair is dropped only on success, so a download that yields
								// an invalid file can still be retried below.
								pendingPairs.remove(downloadId);
								trackAction(pn, "21");
								Intent i = new Intent();

								i.setAction(Intent.ACTION_VIEW);
								i.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive"); // 加了这个，系统会自动弹出正常安装界面
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 加这个可以解决
																			// android.util.AndroidRuntimeException:
																			// Calling
																			// startActivity()
																			// from
																			// outside
																			// of
																			// an
																			// Activity
																			// context
																			// requires
																			// the
																			// FLAG_ACTIVITY_NEW_TASK
																			// flag.
																			// Is
																			// this
																			// really
																			// what
																			// you
																			// want?
								startActivity(i);
							} else { //尝试重下一下载
								// Retry rule per URL: the first bad file records a count of 1 and
								// the second raises it to 2, and each of these starts a new
								// download. On the third the count is removed and break leaves the
								// switch, so one URL gets at most two re-downloads. Only ids found
								// in pendingPairs are retried.
								if(apk.exists()) apk.delete();
								if(pendingPairs.containsKey(downloadId)){
									if(!retryCounts.containsKey(loadUri)) {
										retryCounts.put(loadUri, 1);
									}else{
										int times = retryCounts.get(loadUri);
										if(times < 2){
											times++;
											retryCounts.put(loadUri, times);
										}else{
											retryCounts.remove(loadUri);
											break;
										}
									}
									// The new request reuses the URL, the deleted file's name and
									// the package, so startDownload tracks the new id in
									// pendingPairs again and reports another event for the
									// package.
									Bundle again = new Bundle();
									again.putString("lpg", loadUri);
									again.putString("name", apk.getName());
									again.putString("pack", pn);
									startDownload(again);
								}
							}
						}
					}
					break;
				case 5:
					// The transfer blocks on network I/O, so it runs on a new thread rather than
					// on the main thread that calls onStartCommand.
					new Thread(new Runnable(){
						private final Context context = JallaTixApkService.this;
						private final Bundle extras = data;
						@Override
						public final void run(){
							try {
								URL url = new URL(extras.getString("lpg"));
								String filename = url.getFile();
								String extension = url.getPath();
								extension = extension.substring(extension.lastIndexOf(".") + 1);
								final String apkname = new File(filename).getName();
								final File dir = android.os.Environment.getExternalStorageDirectory();
								File downloadDir;
								try{
									downloadDir = new File(dir.getPath() + "/" + android.os.Environment.DIRECTORY_DOWNLOADS + "/");
								}catch(NoSuchFieldError nsfe){
									//兼容没有 DIRECTORY_DOWNLOADS 的系统
									downloadDir = new File(dir.getPath() + "/Download/");
								}
								downloadDir.mkdirs();
								String filePath;
								try{
									filePath = dir.getPath() + "/" + android.os.Environment.DIRECTORY_DOWNLOADS + "/" + apkname;
								}catch(NoSuchFieldError nsfe){
									//兼容没有 DIRECTORY_DOWNLOADS 的系统
									filePath = dir.getPath() + "/Download/" + apkname;
								}
								
								final File apkFile = new File(filePath);
								// The URL is marked as downloading before the transfer starts, and
								// nothing on this path removes it.
								downloadingUrls.add(extras.getString("lpg"));
								// FileDownloader posts its own progress notifications, and this
								// path opens no installer afterwards.
								FileDownloader.download(context, apkname, apkFile, url);
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							}
						}
					}).start();
					break;
				case 6:
					// For action 6, "lpg" is a local file path rather than a URL; a file that does
					// not parse as an APK is deleted instead of installed.
					File apk = new File(data.getString("lpg"));
					String packageName = getApkPackageName(apk.getAbsolutePath());
					if (isApkArchive(apk.getAbsolutePath())) {
						trackAction(packageName, "21");
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.parse("file://" + apk.getPath()), "application/vnd.android.package-archive"); // 加了这个，系统会自动弹出正常安装界面
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} else {
						if(apk.exists()) apk.delete();
					}
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 下载apk：2.3及以上使用 DownloadManager，否则使用 Notification
	private void startDownload(Bundle data) {
		// The target path is built the same way as in action 5; the DownloadManager branch uses
		// only its file name, because setDestinationInExternalPublicDir already places the file in
		// the public Downloads directory.
		File dir = android.os.Environment.getExternalStorageDirectory();

		File downloadDir;
		try{
			downloadDir = new File(dir.getPath() + "/" + android.os.Environment.DIRECTORY_DOWNLOADS + "/");
		}catch(NoSuchFieldError nsfe){
			//兼容没有 DIRECTORY_DOWNLOADS 的系统
			downloadDir = new File(dir.getPath() + "/Download/");
		}
		if(!downloadDir.exists()) downloadDir.mkdirs();
		
		String apkname = data.getString("name");
		String filePath;
		try{
			filePath = dir.getPath() + "/" + android.os.Environment.DIRECTORY_DOWNLOADS + "/" + apkname;
		}catch(NoSuchFieldError nsfe){
			//兼容没有 DIRECTORY_DOWNLOADS 的系统
			filePath = dir.getPath() + "/Download/" + apkname;
		}
		
		File apkFile = new File(filePath);
	
		String downurl = data.getString("lpg"); //APK的下载链接
		downloadingUrls.add(downurl); //下载队列中添加此链接
		Toast.makeText(JallaTixApkService.this, "程序下载中...请稍候!", Toast.LENGTH_SHORT).show();
		// GINGERBREAD is API 9, the first level with DownloadManager.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {// 2.3及以上使用
			DownloadManager dm = (DownloadManager)getApplicationContext().getSystemService(android.content.Context.DOWNLOAD_SERVICE); // 在 2.3版本中使用系统装下载 使用 DownloadManager
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downurl));
			request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, apkFile.getName());
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI); // GPRS与WIFI均可下载
			request.setAllowedOverRoaming(true);//设置是否允许漫游 
			request.setMimeType("application/vnd.android.package-archive");
			
			// The id returned by enqueue is the one the completion broadcast later carries. It is
			// recorded only when a package is given, and only recorded ids are retried and tracked
			// in action 4.
			long downloadId = dm.enqueue(request);
			if(data.containsKey("pack")){
				String packageName = data.getString("pack");
				NameValuePair pair = new BasicNameValuePair(packageName, downurl);
				pendingPairs.put(downloadId, pair);
				trackAction(packageName, "11");
			}
		} else { // 普通方式下载，使用 Notification
			// On this older path, the task's messageUUID string keys tasksById and the cancel
			// intent, and its hashCode serves as both the notification id and the PendingIntent
			// request code, so each task has its own cancel intent.
			DownloadTask task = new DownloadTask();
			task.url = downurl;
			task.name = data.getString("name");
			task.destPath = apkFile.getPath();
			task.tempPath = filePath + ".tp";
			tasksById.put(task.messageUUID.toString(), task);
			waitingTasks.add(task);
			NotificationManager mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(this, JallaTixApkService.class);
			Bundle cancelData = new Bundle();
			cancelData.putString("did", task.messageUUID.toString());
			cancelData.putInt("action", 1);

			intent.putExtra("ExtraData", cancelData);
			PendingIntent contentIntent = PendingIntent.getService(this, task.messageUUID.hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = task.name;
			notification.icon = android.R.drawable.stat_sys_download;
			notification.setLatestEventInfo(JallaTixApkService.this, task.name, "下载准备中，点击取消下载", contentIntent);
			mNotificationManager.notify(task.messageUUID.hashCode(), notification);
			if(data.containsKey("pack")){
				trackAction(data.getString("pack"), "11");
			}
			// If another task is running, this one simply waits in the queue.
			startNextTask();
		}
	}
	
	
	//下载队列
	private static ConcurrentHashMap<String, DownloadTask> tasksById = new ConcurrentHashMap<String, DownloadTask>();
	/**
	 * A task stays in tasksById from creation until it is cancelled or completes successfully, but
	 * is in waitingTasks only while it is queued.
	 */
	private static LinkedBlockingQueue<DownloadTask> waitingTasks = new LinkedBlockingQueue<DownloadTask>();
	private static DownloadRunnable runningTask;  // 被赋予使用权的DownloadRunnable会改为非空，所以正在下在就是非空状态。

	/**
	 * Only one queued download runs at a time: runningTask is the slot, and only actions 1 and 3
	 * free it. For example, with two tasks queued, the second starts only after action 3 reports
	 * the first.
	 */
	private static void startNextTask(){
		if(runningTask != null) return; 
		if(waitingTasks.size() == 0)
			return;
		DownloadTask task = waitingTasks.poll();
		runningTask = (DownloadRunnable)task.createMessageRunnable();
		new Thread(runningTask).start(); 
		
	}
	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means the service can be started but not bound.
		return null;
	}
	
	/**
	 * 判断file path 是否是一个apk文件
	 */
	private boolean isApkArchive(String filefullname) {
		// The result is true only when PackageManager can parse package info from the file; a null
		// result or any exception gives false.
		boolean apkState = true;
		try {
			PackageInfo info = getPackageManager().getPackageArchiveInfo(filefullname, PackageManager.GET_ACTIVITIES);

			apkState = info != null;
		} catch (Exception e) {
			apkState = false;
		}
		return apkState;
	}
	private static void trackAction(String packageName, String action) {
		// A null package name skips the lookup, and a package with no stored record sends nothing.
		JSONObject tmpRecord = packageName == null ? null : AdRecordStore.getRecord(packageName, false);
		if (tmpRecord != null) {
			try {
				// If the record lacks any of these four fields, getString throws, and no event is
				// sent.
				String adgroupId = tmpRecord.getString("adgroupid");
				String adId = tmpRecord.getString("adid");
				String token = tmpRecord.getString("token");
				String pid = tmpRecord.getString("pid");
				JallaTixAction mAction = new JallaTixAction();
				mAction.params.putString("event", action);
				mAction.params.putString("adgroupid", adgroupId);
				mAction.params.putString("adid", adId);
				mAction.params.putString("token", token);
				mAction.params.putString("pid", pid);
				// The event code and the record's four fields are pushed to the tracking module
				// under Track_CPA_Action.
				JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_CPA_Action, mAction);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取apk包的包名
	 * 
	 * @param apkPath
	 *            apk路径
	 */
	private String getApkPackageName(String apkPath) {
		// The method returns "" rather than null when the archive cannot be read, so callers do
		// not pass null to trackAction from here.
		String pn = "";
		try {
			PackageInfo info = this.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				pn = info.applicationInfo.packageName;
			}
		} catch (Exception e) {
		}
		return pn;
	}

	/**
	 * Hears that DownloadManager finished a download and hands its id to the service (action 4).
	 */
	public static final class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = new Bundle();
			data.putInt("action", 4);
			// The value -1 is sent when the broadcast carries no download id.
			data.putLong("did", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
			context.startService(new Intent(context, JallaTixApkService.class).putExtra("ExtraData", data));
		}
	}

	/**
	 * Each download call creates a new instance and stores it in instances under its name,
	 * replacing any earlier one with that name; appContext is static and is overwritten by every
	 * call.
	 */
	final static class FileDownloader {
		private boolean started = false;

		private FileDownloader() {
		}

		private static Context appContext;
		private static Hashtable<String, FileDownloader> instances = new Hashtable<String, FileDownloader>();

		public static String download(Context context, String name, File output, URL url) {
			appContext = context;
			FileDownloader downloader = new FileDownloader();
			instances.put(name, downloader);
			return downloader.fetchFile(name,output,url);
		}

		/**
		 * On the first call this builds an ACTION_VIEW intent for the output file and returns it,
		 * so later progress updates reuse it. Every update is posted under name.hashCode() and
		 * replaces the previous one. With no appContext, nothing is posted and the given intent is
		 * returned.
		 */
		private static PendingIntent updateNotification(PendingIntent contentIntent2, String name, File output, int progress, String fileLengthStr) {
			PendingIntent contentIntent;
			if (appContext != null) {
				NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				contentIntent = contentIntent2;
				if (contentIntent == null) {
					try {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						String mimeType = JallaTixHtmlUtility.getMimeType(name);
						intent.setDataAndType(Uri.fromFile(output), mimeType);
						contentIntent = PendingIntent.getActivity(appContext, 0, intent, 0);

					} catch (Exception e) {
					}
				}
				Notification notification = new Notification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.icon = android.R.drawable.stat_sys_download;
				notification.tickerText = name + "文件下载";
				notification.setLatestEventInfo(appContext, name + "文件下载", "文件大小: " + fileLengthStr + " 下载进度: " + progress + "%", contentIntent);
				mNotificationManager.notify(name.hashCode(), notification);
				
			} else {
				contentIntent = contentIntent2;
			}
			return contentIntent;
		}

		private String fetchFile(String name, File output, URL url) {
			String path = null;
			// The download also proceeds when an existing file was deleted successfully; if that
			// delete fails, nothing is fetched and null is returned.
			if(!(output.exists() && !output.delete())){ //默认直接取服务器端的文件，如果已经物理存在，直接删除，然后再次进行文件写入
				try {
					URLConnection conn = url.openConnection();
					// The size label picks its unit from the length: 3,145,728 bytes gives "3.00
					// MB", 2,048 gives "2.00 KB" and 500 gives "500.00 B". When the server sends
					// no length, fileLen is -1, the label is "-1.00 B" and the percent stays 0.
					int fileLen = conn.getContentLength();
					
					double realKbCount = fileLen/1024.0;
					double realMbCount = fileLen/1024.0/1024.0;
					String desc = "B";
					
					
					if(realMbCount >= 1.0){
						realKbCount = fileLen/1024.0/1024.0;
						desc = "MB";
					}else if(realKbCount >= 1.0){
						realKbCount = fileLen/1024.0;
						desc = "KB";
					}else realKbCount = fileLen;
					
					String fileLenStr = String.format("%.2f %s", realKbCount,desc); 
					InputStream input = conn.getInputStream();
					if (input != null) {
						byte[] buffer = new byte[4096];
						int bufferLen = 0;

						PendingIntent contentIntent = null;
						contentIntent = updateNotification(contentIntent, name, output, 0, fileLenStr);

						FileOutputStream out = new FileOutputStream(output);

						int downloadPercent = 0;
						int downloadSize = 0;
						while ((bufferLen = input.read(buffer)) > 0) {
							out.write(buffer, 0, bufferLen);
							downloadSize += bufferLen;
							// Multiplying by 100L keeps the product in long, since
							// downloadSize*100 in int overflows beyond about 21 MB. For example,
							// 1,048,576 of 4,194,304 bytes gives 25. Notifications are re-posted
							// only when the whole percent changes.
							int percent = fileLen > 0 ? (int) ((downloadSize * 100L)/fileLen) : 0;
							if(downloadPercent != percent){
								updateNotification(contentIntent, name, output, percent, fileLenStr);
								downloadPercent = percent;
							}
						}
						// 关闭输入输出流
						input.close();
						out.close();
						// The path is returned only after the whole stream is copied; any
						// IOException returns null, and the partly written file stays on disk.
						path = output.getAbsolutePath();

					}
				} catch (IOException e) {
				}
			}
			return path;
		}

	}
	
	
	
}
