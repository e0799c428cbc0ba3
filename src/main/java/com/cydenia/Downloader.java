package com.cydenia;

import android.net.Uri;
import android.os.Environment;

import com.cydenia.util.AdObserverRegistry;
import com.cydenia.util.FileUtils;
import com.cydenia.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a file that a page links to (an .apk) into the Download directory of external storage,
 * on a thread of its own, under the last segment of its URL. Its status goes to the observers of
 * "downloadStatus" as {event, adId}: event 11 when the download starts and 1 when the file is
 * saved, the codes the APK service tracks for the same two steps.
 */
public final class Downloader {

    private static final int EVENT_STARTED = 11;
    private static final int EVENT_FINISHED = 1;

    private static Downloader instance;

    public static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /**
     * adId is the ad the file belongs to (WebPageClient passes -1, none). What the two strings mean is
     * not shown (WebPageClient passes ""); they are left unused.
     */
    public void start(final String url, String name, String description, final int adId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                    report(EVENT_STARTED, adId);
                    FileUtils.write(in, new File(dir, Uri.parse(url).getLastPathSegment()));
                    report(EVENT_FINISHED, adId);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.close(in);
                }
            }
        }).start();
    }

    private static void report(int event, int adId) {
        try {
            AdObserverRegistry.getInstance().dispatch("downloadStatus",
                    new JSONObject().put("event", event).put("adId", adId));
        } catch (JSONException e) {
        }
    }
}
