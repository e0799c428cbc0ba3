/*
 * A download request message of type 2. It builds a GET for url, and when a partial file already
 * exists at tempPath it asks only for the rest through a Range header and records the resume
 * offset, which DownloadRunnable later checks.
 */
package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

class DownloadMessage extends JallaTixMessage
{
  Boolean resume;
  long resumeOffset;
  public String tempPath;
  public String destPath;
  public String url;

  public DownloadMessage()
  {
    this.type = 2;
  }

  @Override
  public Runnable createMessageRunnable()
  {
    return new DownloadRunnable(this);
  }

  @Override
  public HttpRequestBase createHttpRequest()
  {
    HttpGet get = new HttpGet(this.url);
    File file = new File(this.tempPath);
    if (file.exists()) {
      this.resume = true;
      this.resumeOffset = file.length();
      // E.g. a 1000-byte partial file sets resumeOffset 1000 and sends "bytes=1000-".
      get.setHeader("Range", String.format("bytes=%d-", file.length()));
    }
    else {
      this.resume = false;
    }

    return get;
  }
}
