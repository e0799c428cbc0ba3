package com.jalvedex.si;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * A GET of one URL on a background thread, or a multipart POST once it has post params. The
 * delegate hears the result on the UI thread, and never after cancel(). The body stays in
 * getData(), and is also written to the save file when one is set. A request made to cache its
 * bitmap keeps it in a memory cache that getCachedBitmap reads. A request that requires the session
 * id carries the session's "sid" in its query while there is one. A dispatchable request's end
 * also goes to UploadManager, which hands it to the page that sent it.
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
  private boolean dispatchable;
  private final ArrayList<Object[]> postParams = new ArrayList<Object[]>();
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

  public void setDispatchable(boolean dispatchable) {
    this.dispatchable = dispatchable;
  }

  public void addPostParam(String name, String value) {
    postParams.add(new Object[] {name, value});
  }

  /** A file part; kind 2, the only one the SDK sends, is a photo. */
  public void addPostParam(String name, byte[] value, int kind) {
    postParams.add(new Object[] {name, value});
  }

  public String getPostParam(String name) {
    for (Object[] param : postParams) {
      if (param[0].equals(name) && param[1] instanceof String) return (String) param[1];
    }
    return null;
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
      HttpURLConnection connection =
          (HttpURLConnection) (requireSid ? AppContext.getSession().withSid(url) : url).openConnection();
      connection.setUseCaches(connectionType != 1);
      if (!postParams.isEmpty()) post(connection);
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

  private void post(HttpURLConnection connection) throws Exception {
    String boundary = "jalvedex" + System.nanoTime();
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    OutputStream out = connection.getOutputStream();
    try {
      for (Object[] param : postParams) {
        boolean file = param[1] instanceof byte[];
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\""
            + (file ? "; filename=\"" + param[0] + "\"\r\nContent-Type: application/octet-stream" : "")
            + "\r\n\r\n").getBytes("UTF-8"));
        out.write(file ? (byte[]) param[1] : String.valueOf(param[1]).getBytes("UTF-8"));
        out.write("\r\n".getBytes("UTF-8"));
      }
      out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    } finally {
      IoUtils.close(out);
    }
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
        if (canceled) return;
        if (target != null) {
          if (finished) target.requestFinished(HttpRequest.this);
          else target.requestFailed(HttpRequest.this, status);
        }
        if (dispatchable) UploadManager.dispatch(HttpRequest.this, finished);
      }
    }, 0);
  }

  public interface RequestDelegate {
    void requestFinished(HttpRequest request);

    void requestFailed(HttpRequest request, int responseCode);
  }
}
