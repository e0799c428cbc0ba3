package com.jalvedex.si;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's session with the social server: the named values the server hands out when the user
 * logs in, such as the session id "sid", and the delegates that hear each one change.
 */
public class Session {
  private final HashMap<String, String> values = new HashMap<String, String>();
  private final ArrayList<SessionDelegate> delegates = new ArrayList<SessionDelegate>();

  public String getValue(String name) {
    return values.get(name);
  }

  public String getSid() {
    return values.get("sid");
  }

  /** url with the session id added to its query; url itself while there is no session id. */
  public URL withSid(URL url) {
    String sid = getSid();
    if (sid == null) return url;
    try {
      return new URL(url + (url.getQuery() == null ? "?" : "&") + "sid=" + URLEncoder.encode(sid, "UTF-8"));
    } catch (Exception e) {
      Logger.w("Failed to add the sid to %s: %s", url, e);
      return url;
    }
  }

  public void addSessionDelegate(SessionDelegate delegate) {
    if (!delegates.contains(delegate)) delegates.add(delegate);
  }

  public void removeSessionDelegate(SessionDelegate delegate) {
    delegates.remove(delegate);
  }

  void update(String name, String value) {
    values.put(name, value);
    for (SessionDelegate delegate : new ArrayList<SessionDelegate>(delegates)) delegate.onPotpSessionUpdated(name, value);
  }

  /** Links the user's account of an instant messenger (its type) to the social account. */
  public void addIMAccount(int type, String account, String password) {
    HttpRequest request = new HttpRequest(JsonUtils.createURL("json_addimaccount"), false);
    request.addPostParam("type", String.valueOf(type));
    request.addPostParam("account", account);
    request.addPostParam("password", password);
    AppContext.connectionManager.send(request);
  }
}
