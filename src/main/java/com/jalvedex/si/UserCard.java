package com.jalvedex.si;

/** A user's card; its image follows the user's avatar version. */
public class UserCard extends CardModel {
  private int userID;

  public UserCard(int userID) {
    this.userID = userID;
  }

  public int getUserID() {
    return userID;
  }
}
