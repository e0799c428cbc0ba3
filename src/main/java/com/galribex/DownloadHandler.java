/*
 * Handler for download status messages sent to the download service: message.what selects the
 * step, and the Bundle carries the notification id plus a file path or failure text. The steps
 * show toasts, open the package installer for an APK, update or clear the notification, stop the
 * service, and drop the finished or failed task from the service's downloadTasks table, which is
 * keyed by notification id. Any exception in a step is printed and swallowed.
 */
package com.galribex;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.kuaiyou.download.DownloadTask;

import java.io.File;

final class DownloadHandler extends Handler {
    private DownloadService service;
    
    DownloadHandler(DownloadService service) {
        super();
        this.service = service;
    }

    @SuppressWarnings("deprecation")
	@Override
    public final void handleMessage(Message message) {
        final Bundle data;
        int notifyId;
        try {
            data = message.getData();
            // notifyId is 0 when the Bundle lacks the key; it keys both the task table and the
            // notification.
            notifyId = data.getInt("notifyId");
            switch (message.what) {
            // -3 and -1 only toast status text ("preparing download" and "downloading, please
            // wait").
            case -3:
                Toast.makeText(service, "正在准备下载...", Toast.LENGTH_SHORT).show();
                break;
            // -2 opens the installer for the APK at the Bundle's "path" and drops the task,
            // leaving notifications untouched.
            case -2:
                String filePath = data.getString("path");
                Uri uri = Uri.fromFile(new File(filePath));

                Intent installIntent = new Intent();
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setAction(android.content.Intent.ACTION_VIEW);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive"); 
                // The pending intent is stored on the service because case 1 later reuses it as
                // the failure notification's content intent.
                service.pendingIntent = PendingIntent.getActivity(service, 0, installIntent, 0);
                
                service.startActivity(installIntent);
                
                
                if (service.downloadTasks.get(notifyId) != null)
                    service.downloadTasks.delete(notifyId);
                
                break;
            case -1:
                Toast.makeText(service, "正在下载中，请稍后", Toast.LENGTH_SHORT).show();
                break;
            // 0 means the download finished. get returns null for an unknown id, so task.getFile()
            // would throw, and the catch below absorbs it.
            case 0:
                DownloadTask task = (DownloadTask)service.downloadTasks.get(notifyId);
                File file = task.getFile();
                if (file != null) {
                    Uri inUri = Uri.fromFile(file);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(inUri, "application/vnd.android.package-archive");
                    
                    service.pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
            
                    // 清除已创建的Notification
                    service.notificationManager.cancel(message.arg1);
                    // The notification is posted with the "download complete" ticker and then
                    // cancelled right away, just before the installer opens.
                    service.notificationBuilder.setTicker("下载完成");
                    service.notificationManager.notify(notifyId, service.notificationBuilder.build());
                    service.notificationManager.cancel(notifyId);
                    service.startActivity(intent);
                    service.stopService(service.serviceIntent);
                }
                if (service.downloadTasks.get(notifyId) != null)
                    service.downloadTasks.delete(notifyId);
                break;
            // 1 is a failure: the text under "faild" is shown as a long toast and as the
            // notification title, with the progress bar removed and the notification made
            // dismissable.
            case 1:
                String faild = data.getString("faild");
                Toast.makeText(service, faild, Toast.LENGTH_LONG).show();
                if (service.notificationBuilder != null) {
                    service.notificationBuilder.setOngoing(false);
                    service.notificationBuilder.setAutoCancel(true);
                    service.notificationBuilder.setTicker(faild);
                    service.notificationBuilder.setContentTitle(faild).setProgress(0, 0, false).setContentIntent(service.pendingIntent);
                    Notification n = service.notificationBuilder.build();
                    service.notificationManager.notify(notifyId, n);
                    service.stopService(service.serviceIntent);
                }
                // The task's file is deleted before its entry is removed, so no partial file is
                // left behind.
                if (service.downloadTasks.get(notifyId) != null) {
                    final DownloadTask failedTask = (DownloadTask)service.downloadTasks.get(notifyId);
                    if (failedTask.getFile() != null)
                        failedTask.getFile().delete();
                    
                    service.downloadTasks.delete(notifyId);
                }
                
                break;
            // Any other code only stops the service, and only when its intent is set.
            default:
                if (service.serviceIntent != null)
                    service.stopService(service.serviceIntent);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
