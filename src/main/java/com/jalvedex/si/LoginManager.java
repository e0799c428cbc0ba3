package com.jalvedex.si;

/**
 * Logs the user in to the social server; the answer starts the session.
 */
public class LoginManager {
  public void tryLogin() {
    HttpRequest request = new HttpRequest(JsonUtils.createURL("json_login"), false);
    request.setRequireSid(false);
    AppContext.connectionManager.send(request);
  }
}
