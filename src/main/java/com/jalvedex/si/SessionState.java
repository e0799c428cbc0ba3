package com.jalvedex.si;

public class SessionState {
  /** True when the social screens run without the game playing. */
  public static boolean standalone;
}
