package com.jalvedex.si;

/**
 * Logs the user in to the social server, with the game's API key once SocialManager has started;
 * the answer starts the session.
 */
public class LoginManager {
  String apiKey;

  public void tryLogin() {
    HttpRequest request = new HttpRequest(JsonUtils.createURL("json_login"), false);
    request.setRequireSid(false);
    if (apiKey != null) request.addPostParam("api_key", apiKey);
    AppContext.connectionManager.send(request);
  }
}
