package com.jalvedex.si;

/** A contact's card; its image follows the user's avatar version. */
public class ContactCard extends CardModel {
  public int userId;
}
