package com.jalvedex.si;

/** A circle member's card; its image follows the user's avatar version. */
public class MemberCard extends CardModel {
  public int userId;
}
