package com.jalvedex.si;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Files fetched from the social server, kept in the app's cache directory under a hash of their
 * key (a resolved URL, or a name such as "achievementicon?id=1"). Other components and web pages
 * read them as content://<package>.webcache/<file> URLs, which PapayaWebContentProvider serves.
 */
public class WebCache {
  public static final String AUTHORITY_SUFFIX = ".webcache";

  private static String contentPrefix() {
    return "content://" + AppContext.getApplicationContext().getPackageName() + AUTHORITY_SUFFIX + "/";
  }

  private static File directory() {
    File dir = new File(AppContext.getApplicationContext().getCacheDir(), "webcache");
    dir.mkdirs();
    return dir;
  }

  public static boolean isContentUrl(String url) {
    return url != null && url.startsWith(contentPrefix());
  }

  /** The cached file a content URL names; null when it is not one or the file is gone. */
  public FileDescriptorRef fdFromContentUrl(String url) {
    if (!isContentUrl(url)) return null;
    File file = new File(directory(), new File(url.substring(contentPrefix().length())).getName());
    return file.isFile() ? new FileDescriptorRef(file) : null;
  }

  /** The key's file; with mustExist, null unless it has been saved. */
  public File cachedFile(String key, boolean mustExist) {
    File file = new File(directory(), hash(key));
    return mustExist && !file.isFile() ? null : file;
  }

  public FileDescriptorRef cachedFD(String key) {
    File file = cachedFile(key, true);
    return file == null ? null : new FileDescriptorRef(file);
  }

  /**
   * The cached file of a server URI resolved against base. When it is not cached, request (if
   * any) is set up to fetch it into the cache, and null is returned.
   */
  public FileDescriptorRef fdFromPapayaUri(String uri, URL base, HttpRequest request) {
    URL url = JsonUtils.createURL(uri, base);
    if (url == null) return null;
    FileDescriptorRef ref = cachedFD(url.toString());
    if (ref == null && request != null) {
      request.setUrl(url);
      request.setSaveFile(cachedFile(url.toString(), false));
    }
    return ref;
  }

  /** As fdFromPapayaUri, giving the cached file's content URL. */
  public String contentUriFromPapayaUri(String uri, URL base, HttpRequest request) {
    FileDescriptorRef ref = fdFromPapayaUri(uri, base, request);
    return ref == null ? null : contentPrefix() + ref.file.getName();
  }

  /** The URI without scheme and host, for a page to resolve against its own server. */
  public String relativeUriFromPapayaUri(String uri) {
    try {
      URI parsed = new URI(uri);
      if (parsed.isAbsolute())
        return parsed.getRawPath() + (parsed.getRawQuery() == null ? "" : "?" + parsed.getRawQuery());
    } catch (Exception e) {
      Logger.w("Failed to parse uri %s: %s", uri, e);
    }
    return uri;
  }

  private static String hash(String key) {
    try {
      StringBuilder name = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")))
        name.append(String.format("%02x", b));
      return name.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
