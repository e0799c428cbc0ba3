/*
 * Sends the request a message builds on a new HTTP client with 5-second connect and read timeouts,
 * and stores the status code and the response body in the message's result. When the server gives
 * a Content-Length, the bytes read must match it; otherwise status 400 and error text take the
 * place of the server's status. The callback is told in every case, before the base class's run.
 */
package com.jallatix.android;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs one JallaTixMessage as a single HTTP request, stores the outcome in msg.result, then
 * notifies the message's callback.
 */
final class HttpRequestRunnable extends JallaTixRunnable
{
  public HttpRequestRunnable(JallaTixMessage msg)
  {
    super(msg);
  }

  @Override
  public final void run()
  {
    try {
      SchemeRegistry registry = new SchemeRegistry();
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      HttpParams params = new BasicHttpParams();
      params.setParameter("http.connection.timeout", Integer.valueOf(5000));
      params.setParameter("http.socket.timeout", Integer.valueOf(5000));
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "UTF-8");

      SingleClientConnManager manager = new SingleClientConnManager(params, registry);
      HttpClient client = new DefaultHttpClient(manager, params);

      // The request comes from the message's own createHttpRequest.
      HttpResponse httpResponse = client.execute(this.msg.createHttpRequest());
      Header[] headersArray = httpResponse.getHeaders("Content-Length");
      // With no Content-Length, e.g. a chunked reply, the body is accepted as read, along with the
      // server's status.
      if (headersArray.length == 0)
      {
        byte [] response = EntityUtils.toByteArray(httpResponse.getEntity());
        this.msg.result.putInt("StatusCode", httpResponse.getStatusLine().getStatusCode());
        this.msg.result.putByteArray("ResponseBody", response);
      }
      else
      {
        int len = Integer.parseInt(headersArray[0].getValue());
        byte[] response = EntityUtils.toByteArray(httpResponse.getEntity());
        // E.g. Content-Length 200 with 180 bytes read reports 400 and stores no body.
        if (response.length != len) {
          this.msg.result.putInt("StatusCode", 400);
          this.msg.result.putString("ErrorText", "Bad Response Size");
        }
        else
        {
          this.msg.result.putInt("StatusCode", httpResponse.getStatusLine().getStatusCode());
          this.msg.result.putByteArray("ResponseBody", response);
        }
      }
    }
    catch (Exception e)
    {
      // After an exception no StatusCode remains, so a reader can tell a failure by its absence
      // together with ErrorText.
      this.msg.result.remove("StatusCode");
      this.msg.result.putString("ErrorText", e.getLocalizedMessage());
    }
    finally
    {
      if (this.msg.callback != null) {
        this.msg.callback.onJallaTixMessageFinish(this.msg);
      }
    }

    super.run();
  }
}
