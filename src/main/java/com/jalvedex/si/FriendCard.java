package com.jalvedex.si;

/** A friend's card; its image follows the user's avatar version. */
public class FriendCard extends CardModel {
  public int userId;
}
