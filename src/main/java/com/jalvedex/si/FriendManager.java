package com.jalvedex.si;

import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.PPYUser;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The user's friends, from the session value "friends": a JSON array that alternates user id and
 * nickname, e.g. [3,"Ann",7,"Bob"]. The session value "casual" is true while the user plays under
 * an account the server made for the device and has not registered.
 */
public class FriendManager {
  private static final FriendManager instance = new FriendManager();

  public static FriendManager getInstance() {
    return instance;
  }

  public boolean isCasual() {
    return "true".equals(AppContext.getSession().getValue("casual"));
  }

  public PPYSocialQuery updateNickname(String nickname, PPYSocialQuery.QueryDelegate delegate) {
    PPYSocialQuery query = new PPYSocialQuery("nickname", delegate).put("nickname", nickname);
    SocialManager.getInstance().submitQuery(query);
    return query;
  }

  public boolean isFriend(int userId) {
    for (PPYUser friend : listFriends()) {
      if (friend.getUserID() == userId) return true;
    }
    return false;
  }

  /** A new list on each call, which the caller may sort. */
  public ArrayList<PPYUser> listFriends() {
    ArrayList<PPYUser> friends = new ArrayList<PPYUser>();
    String value = AppContext.getSession().getValue("friends");
    try {
      JSONArray json = value == null ? new JSONArray() : new JSONArray(value);
      for (int i = 0; i + 1 < json.length(); i += 2) friends.add(new Friend(json.getInt(i), json.getString(i + 1)));
    } catch (Exception e) {
      Logger.w("Failed to read the friends %s: %s", value, e);
    }
    return friends;
  }

  static final class Friend implements PPYUser {
    private final int userID;
    private final String nickname;

    Friend(int userID, String nickname) {
      this.userID = userID;
      this.nickname = nickname;
    }

    public int getUserID() {
      return userID;
    }

    public String getNickname() {
      return nickname;
    }
  }
}
