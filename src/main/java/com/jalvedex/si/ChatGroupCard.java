package com.jalvedex.si;

/** A chat group's card; its image follows the group's icon version. */
public class ChatGroupCard extends CardModel {
  public int groupId;
}
