/*
 * Callable that asks FriendManager whether a user id is a friend and returns Integer 1 for yes, 0
 * for no.
 */
package com.jalvedex.web;

import com.jalvedex.si.FriendManager;

import java.util.concurrent.Callable;

final class IsFriendTask implements Callable {
    private int userId;

    IsFriendTask(int userId) {
        this.userId = userId;
    }

    @Override
    public final Object call() throws Exception {
        return FriendManager.getInstance().isFriend(userId) ? 1 : 0;
    }
}
