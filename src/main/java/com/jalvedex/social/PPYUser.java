/*
 * Exposes a user's numeric ID and nickname through two getters.
 */
package com.jalvedex.social;

public interface PPYUser {

	public int getUserID();

	public String getNickname();

}
