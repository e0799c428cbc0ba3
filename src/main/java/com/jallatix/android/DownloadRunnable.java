/*
 * Carries out a DownloadMessage on a new HTTP client with 5-second connect and read timeouts. It
 * appends the response body to the temp file and moves the file to destPath once its size checks
 * out. The status and any error text go into the message's result. The message's callback is told
 * in every case, before the base class's run. The streams are kept in fields so that
 * destoryRunnable can close them while a download is in progress.
 */
package com.jallatix.android;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

final class DownloadRunnable extends JallaTixRunnable
{
  private BufferedInputStream bufferedInput;
  private FileOutputStream fileOutput;
  private InputStream inputStream;

  public DownloadRunnable(DownloadMessage msg)
  {
    super(msg);
  }

  /**
   * Runs the base cleanup, then closes whichever streams the download has opened; an IOException
   * from closing is swallowed.
   */
  @Override
  public final void destoryRunnable()
  {
    super.destoryRunnable();
    try {
      if (this.bufferedInput != null) {
        this.bufferedInput.close();
      }

      if (this.inputStream != null) {
        this.inputStream.close();
      }

      if (this.fileOutput != null)
        this.fileOutput.close();
    }
    catch (IOException e)
    {
    }
  }

  @Override
  public final void run()
  {
    DownloadMessage msg = (DownloadMessage)this.msg;
    try
    {
      SchemeRegistry registry = new SchemeRegistry();
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      HttpParams params = new BasicHttpParams();
      params.setParameter("http.connection.timeout", Integer.valueOf(5000));
      params.setParameter("http.socket.timeout", Integer.valueOf(5000));
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "UTF-8");

      SingleClientConnManager manager = new SingleClientConnManager(params, registry);
      this.client = new DefaultHttpClient(manager, params);

      // createHttpRequest has to run here, just before execute, because it sets msg.resume and
      // resumeOffset from the temp file's current length, and the checks below read both.
      HttpResponse httpResponse = this.client.execute(msg.createHttpRequest());
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      msg.result.putInt("StatusCode", statusCode);
      // Only statuses below 400 write to the file; for 400 and above only the status is recorded.
      if (statusCode < 400) {
        int len;
        File file = new File(msg.tempPath);
        if (!file.exists())
          file.createNewFile();
        // A resumed request answered with anything other than 206 carries the whole body. The
        // partial file is emptied first so the body is not appended after its old start, and
        // nothing of it counts in the size check.
        if ((msg.resume.booleanValue()) && (statusCode != 206)) {
          file.delete();
          file.createNewFile();
          msg.resumeOffset = 0;
        }

        this.inputStream = httpResponse.getEntity().getContent();
        this.bufferedInput = new BufferedInputStream(this.inputStream);
        // Append mode keeps a resumed file's existing bytes, so a 206 body lands after them.
        this.fileOutput = new FileOutputStream(file, true);
        byte[] buffer = new byte[65536];
        while ((len = this.bufferedInput.read(buffer)) != -1) {
          this.fileOutput.write(buffer, 0, len);
        }
        this.bufferedInput.close();
        this.inputStream.close();
        this.fileOutput.close();
        Header[] headersArray = httpResponse.getHeaders("Content-Length");
        // With no Content-Length (a chunked answer) the body is taken as read.
        len = headersArray.length == 0 ? (int) (file.length() - msg.resumeOffset)
            : Integer.parseInt(headersArray[0].getValue());
        // The file must equal the resume offset plus the body length: offset 1000 with
        // Content-Length 500 needs a 1500-byte file, otherwise the file is deleted and 400 is
        // reported.
        if (file.length() != len + msg.resumeOffset) {
          file.delete();
          msg.result.putInt("StatusCode", 400);
        } else if (len == 0) {
          file.delete();
          msg.result.putInt("StatusCode", 400);
        }
        else
        {
          // Only a file that passed both checks is moved to destPath.
          file.renameTo(new File(msg.destPath));
        }
      }
    }
    catch (Exception e) {
      // An exception keeps any status already stored, e.g. when reading breaks after the status
      // was recorded.
      msg.result.putString("ErrorText", e.getLocalizedMessage());
    }
    finally
    {
      // The callback runs for success and failure alike, so a caller waiting on it is always told.
      if (msg.callback != null) {
        msg.callback.onJallaTixMessageFinish(msg);
      }
    }

    super.run();
  }
}
