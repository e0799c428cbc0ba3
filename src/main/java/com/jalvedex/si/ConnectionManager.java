package com.jalvedex.si;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends the session's requests to the social server. Each answer is a JSON object of session
 * values, which go to the session; the connection delegates hear whether the server answered.
 */
public class ConnectionManager implements HttpRequest.RequestDelegate {
  private final ArrayList<ConnectionDelegate> delegates = new ArrayList<ConnectionDelegate>();

  public void addConnectionDelegate(ConnectionDelegate delegate) {
    if (!delegates.contains(delegate)) delegates.add(delegate);
  }

  public void removeConnectionDelegate(ConnectionDelegate delegate) {
    delegates.remove(delegate);
  }

  /** Each request is a connection of its own, so there is none to keep open in the foreground. */
  public void runInBackground(boolean background) {
  }

  void send(HttpRequest request) {
    request.setDelegate(this);
    request.start(false);
  }

  public void requestFinished(HttpRequest request) {
    JSONObject values = JsonUtils.parseJsonObject(IoUtils.decodeData(request.getData(), "UTF-8"));
    for (Iterator<String> names = values.keys(); names.hasNext(); ) {
      String name = names.next();
      AppContext.getSession().update(name, JsonUtils.getJsonString(values, name));
    }
    for (ConnectionDelegate delegate : new ArrayList<ConnectionDelegate>(delegates)) delegate.onConnectionEstablished();
  }

  public void requestFailed(HttpRequest request, int responseCode) {
    for (ConnectionDelegate delegate : new ArrayList<ConnectionDelegate>(delegates)) delegate.onConnectionLost();
  }
}
