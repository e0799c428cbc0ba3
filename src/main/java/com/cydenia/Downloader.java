package com.cydenia;

import android.net.Uri;
import android.os.Environment;

import com.cydenia.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file that a page links to (an .apk) into the Download directory of external storage,
 * on a thread of its own, under the last segment of its URL.
 */
public final class Downloader {

    private static Downloader instance;

    public static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /**
     * What the two strings and the number mean is not shown (WebPageClient passes "", "", -1); they are left unused.
     */
    public void start2(final String url, String name, String description, int id) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new URL(url).openStream();
                    out = new FileOutputStream(new File(dir, Uri.parse(url).getLastPathSegment()));
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.close(in);
                    IoUtils.close(out);
                }
            }
        }).start();
    }
}
