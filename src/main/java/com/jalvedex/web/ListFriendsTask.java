/*
 * Callable that fetches friends from FriendManager, sorts them by nickname and returns them as a
 * JSON array string.
 */
package com.jalvedex.web;

import com.jalvedex.si.FriendManager;
import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;

final class ListFriendsTask implements Callable {
    @Override
    public final Object call() throws Exception {
        JSONArray json = new JSONArray();
        ArrayList<PPYUser> friends = FriendManager.getInstance()
                .listFriends();

        // Sorts the returned list in place using FriendNameComparator.
        Collections.sort(friends, new FriendNameComparator());

        for (int i = 0; i < friends.size(); i++) {
            PPYUser user = friends.get(i);
            // The array is flat: each friend adds its id, then its nickname, so two friends give
            // [id1, name1, id2, name2].
            json.put(user.getUserID());
            json.put(user.getNickname());
        }

        return json.length() == 0 ? "[]" : json.toString();
    }
}
