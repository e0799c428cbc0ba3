package com.jalvedex.si;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of one URL on a background thread. The delegate hears the result on the UI thread, and
 * never after cancel(). The body stays in getData(), and is also written to the save file when one
 * is set. A request made to cache its bitmap keeps it in a memory cache that getCachedBitmap reads.
 */
public class HttpRequest implements Runnable {
  private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(64);

  private URL url;
  private boolean cacheBitmap;
  private RequestDelegate delegate;
  private File saveFile;
  private byte[] data;
  private Bitmap bitmap;
  private int connectionType;
  private boolean requireSid = true;
  private volatile boolean canceled;

  public HttpRequest() {
  }

  public HttpRequest(URL url, boolean cacheBitmap) {
    this.url = url;
    this.cacheBitmap = cacheBitmap;
  }

  public static Bitmap getCachedBitmap(URL url) {
    return bitmapCache.get(url.toString());
  }

  public URL getUrl() {
    return url;
  }

  public void setUrl(URL url) {
    this.url = url;
  }

  public void setDelegate(RequestDelegate delegate) {
    this.delegate = delegate;
  }

  public void setSaveFile(File saveFile) {
    this.saveFile = saveFile;
  }

  /** Type 1 asks for a fresh copy, past any HTTP cache. */
  public void setConnectionType(int connectionType) {
    this.connectionType = connectionType;
  }

  /** Whether the request carries the session id; images go without. */
  public void setRequireSid(boolean requireSid) {
    this.requireSid = requireSid;
  }

  public byte[] getData() {
    return data;
  }

  public Bitmap getBitmap() {
    if (bitmap == null && data != null) bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    return bitmap;
  }

  public void cancel() {
    canceled = true;
  }

  /** Runs the request in this thread when synchronous, else queues it on the request manager. */
  public void start(boolean synchronous) {
    if (synchronous) run();
    else AppContext.requestManager.insertRequest(this);
  }

  public void run() {
    if (canceled) return;
    int status = 0;
    try {
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setUseCaches(connectionType != 1);
      status = connection.getResponseCode();
      if (status == HttpURLConnection.HTTP_OK) {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
          byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
          IoUtils.close(in);
        }
        data = out.toByteArray();
        if (saveFile != null) save();
        if (cacheBitmap && getBitmap() != null) bitmapCache.put(url.toString(), bitmap);
        deliver(true, status);
        return;
      }
    } catch (Exception e) {
      Logger.w("Failed to load %s: %s", url, e);
    }
    deliver(false, status);
  }

  /** Written beside the save file and renamed, so a reader never sees half of it. */
  private void save() throws Exception {
    File temp = new File(saveFile.getPath() + ".part");
    FileOutputStream out = new FileOutputStream(temp);
    try {
      out.write(data);
    } finally {
      IoUtils.close(out);
    }
    if (!temp.renameTo(saveFile)) throw new Exception("cannot rename " + temp);
  }

  private void deliver(final boolean finished, final int status) {
    BitmapUtils.postDelayed(new Runnable() {
      public void run() {
        RequestDelegate target = delegate;
        if (canceled || target == null) return;
        if (finished) target.requestFinished(HttpRequest.this);
        else target.requestFailed(HttpRequest.this, status);
      }
    }, 0);
  }

  public interface RequestDelegate {
    void requestFinished(HttpRequest request);

    void requestFailed(HttpRequest request, int responseCode);
  }
}
