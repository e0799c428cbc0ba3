package com.jallatix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import standin.jallatix.TrackServer;

/**
 * JallaTixApkService's actions, each started as the SDK or the platform starts it, the install receiver and the
 * tracking module, against the stand-in tracking server, which also serves the app to install: the APK the build
 * makes of this project's resources (package com.cydenia).
 */
@RunWith(RobolectricTestRunner.class)
public class JallaTixApkServiceTest {

    private Application app;
    private TrackServer server;
    private byte[] apk;
    private File downloads;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the SDK's start (JallaTixCoreManager) read the app's info
        ReflectionHelpers.setStaticField(JallaTixAppInfo.class, "isInited", false);
        JallaTixAppInfo.initJallaTixInfo(app);
        ReflectionHelpers.setStaticField(JallaTixApkService.class, "runningTask", null);
        JallaTixTrackModule.sInstance = null;
        server = new TrackServer();
        JallaTixTrackModule.setCpaUrl(server.url("/cpa"));
        apk = Files.readAllBytes(Paths.get("target/res-out/resources.ap_"));
        server.files.put("/app.apk", apk);
        // where the service saves the downloads it makes itself
        downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    /** The record AdJsBridge.clickAd saves when an ad of the package is clicked. */
    private static File saveRecord(String packageName, String iso) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "JallaTix/Track/" + JallaTixURIUtility.encrypt(packageName));
        file.getParentFile().mkdirs();
        JallaTixFileUtility.writeStringToFile(file, new JSONObject().put("pack", packageName).put("adgroupid", "g1")
                .put("adid", "a1").put("token", "t1").put("iso", iso).put("pid", "p1").toString());
        return file;
    }

    private Intent action(int action, String... values) {
        Bundle data = new Bundle();
        data.putInt("action", action);
        for (int i = 0; i < values.length; i += 2) {
            data.putString(values[i], values[i + 1]);
        }
        return new Intent(app, JallaTixApkService.class).putExtra("ExtraData", data);
    }

    /** Runs the service as the platform does for a startService. */
    private void run(Intent intent) {
        Robolectric.buildService(JallaTixApkService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers the broadcast to the app's receivers that the package manager finds for it, as the platform does
     * (Robolectric's own delivery leaves out the data scheme of a manifest's filter).
     */
    private void broadcast(Intent intent) throws Exception {
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next service the SDK started. */
    private Intent started() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("no service started");
    }

    /** The events of the next count CPA requests the server received, sorted; each names the clicked ad. */
    private List<String> events(int count) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<String>();
        while (events.size() < count) {
            String request = server.received.poll(10, TimeUnit.SECONDS);
            Uri uri = Uri.parse(request.substring(4));
            if ("/cpa".equals(uri.getPath())) {
                assertEquals("g1 a1 t1 p1", uri.getQueryParameter("adgroupid") + " " + uri.getQueryParameter("adid") + " "
                        + uri.getQueryParameter("token") + " " + uri.getQueryParameter("pid"));
                events.add(uri.getQueryParameter("event"));
            }
        }
        Collections.sort(events);
        return events;
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Notification notification(String title) {
        for (Notification notification : notifications.getAllNotifications()) {
            if (title.equals(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void downloadManagerDownloadIsInstalledWhenComplete() throws Exception {
        saveRecord("com.example.game", "0");
        String url = server.url("/app.apk");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // a page may start one without its package: it is installed too, with no CPA event
        for (String pack : new String[] {null, "com.example.game"}) {
            run(pack == null ? action(0, "lpg", url, "name", "game.apk") : action(0, "lpg", url, "name", "game.apk", "pack", pack));
            // the download just asked for is the last
            Cursor cursor = manager.query(new DownloadManager.Query());
            long id = 0;
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            }
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
            assertEquals(url, request.getUri().toString());
            File file = new File(request.getDestination().getPath());
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk"), file);
            assertTrue(JallaTixApkService.downloadingUrls.contains(url));

            // DownloadManager saved the file and tells the app
            Files.write(file.toPath(), apk);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            run(started());
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(file), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertFalse(JallaTixApkService.downloadingUrls.contains(url));
        }
        assertEquals(Arrays.asList("1", "11", "21"), events(3));
    }

    @Test
    public void downloadWithoutDownloadManagerIsRetriedAfterAFailureAndInstalled() throws Exception {
        // a device before Android 2.3, which has no DownloadManager
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
        saveRecord("com.cydenia", "0");
        server.failures = 1;
        // an earlier try left part of the file; the server answers the whole file (it ignores Range), chunked
        Files.write(new File(downloads, "app.apk.tp").toPath(), "part".getBytes());
        run(action(0, "lpg", server.url("/app.apk?chunked"), "name", "app.apk", "pack", "com.cydenia"));
        assertEquals("下载准备中，点击取消下载", text(notification("app.apk")));

        // the server fails; the user taps the notification to retry
        run(started());
        Notification retry = notification("app.apk");
        assertEquals("下载失败，点击重试", text(retry));
        run(shadowOf(retry.contentIntent).getSavedIntent());
        run(started());
        File file = new File(downloads, "app.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("file://" + file.getPath(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertEquals(Arrays.asList("1", "11", "21"), events(3));
    }

    @Test
    public void cancelDropsAWaitingDownloadAndStopsTheRunningOne() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
        server.hold = new CountDownLatch(1);
        run(action(0, "lpg", server.url("/app.apk"), "name", "first.apk"));
        assertEquals("GET /app.apk", server.received.poll(10, TimeUnit.SECONDS));
        run(action(0, "lpg", server.url("/app.apk"), "name", "second.apk"));

        // the user taps each notification, which cancels its download
        run(shadowOf(notification("second.apk").contentIntent).getSavedIntent());
        run(shadowOf(notification("first.apk").contentIntent).getSavedIntent());
        assertTrue(notifications.getAllNotifications().isEmpty());
        server.hold.countDown();
        run(started());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(downloads, "first.apk").exists());
        assertNull(server.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void plainDownloadShowsItsProgress() throws Exception {
        // over 21 MB: its size in bytes times 100 is past what an int holds
        apk = new byte[22 << 20];
        server.files.put("/app.apk", apk);
        run(action(5, "lpg", server.url("/app.apk")));
        Notification progress = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (progress == null || !text(progress).endsWith("下载进度: 100%")); Thread.sleep(10)) {
            progress = notifications.getNotification("app.apk".hashCode());
        }
        assertTrue(text(progress).endsWith("下载进度: 100%"));
        File file = new File(downloads, "app.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Uri.fromFile(file), shadowOf(progress.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void installActionInstallsAnApkAndDeletesAnyOtherFile() throws Exception {
        saveRecord("com.cydenia", "0");
        File file = new File(downloads, "app.apk");
        Files.write(file.toPath(), apk);
        run(action(6, "lpg", file.getPath()));
        assertEquals("file://" + file.getPath(), shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("21"), events(1));

        File other = new File(downloads, "other.apk");
        Files.write(other.toPath(), "not an apk".getBytes());
        run(action(6, "lpg", other.getPath()));
        assertFalse(other.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installOfAClickedAppIsReportedAndLaunchedWhenRecordAndConfigSay() throws Exception {
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));

        // installed with no ad clicked: nothing is reported
        broadcast(added);
        // clicked: the install is reported (2), once; no config yet says to launch it
        JallaTixConfigureModule.getInstance().destroy();
        File record = saveRecord("com.example.game", "1");
        broadcast(added);
        assertEquals(Arrays.asList("2"), events(1));
        assertFalse(record.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        // clicked again, the config saying to launch: the app is launched, and that reported (3)
        saveRecord("com.example.game", "1");
        JallaTixConfigureModule.getInstance().updateConfig(new JSONObject().put("iso", 1));
        broadcast(added);
        assertEquals(Arrays.asList("2", "3"), events(2));
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
        // an app without a launcher activity is reported (2), not launched
        saveRecord("com.example.widget", "1");
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.widget")));
        assertEquals(Arrays.asList("2"), events(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void trackUrlOfAnAdIsAskedFor() throws Exception {
        JallaTixAction action = new JallaTixAction();
        action.params.putString("trackUrl", server.url("/t?ad=a1&e=show"));
        JallaTixTrackModule.getInstance().pushJallaTixAction(2011, action);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GET /t?ad=a1&e=show", server.received.poll(10, TimeUnit.SECONDS));
    }
}
