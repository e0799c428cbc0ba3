/*
 * Orders PPYUser objects by nickname, treating the same reference as equal and sorting a null
 * left-hand user first.
 */
package com.jalvedex.web;

import com.jalvedex.social.PPYUser;

import java.util.Comparator;

final class FriendNameComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {
        PPYUser user1 = (PPYUser) lhs;
        PPYUser user2 = (PPYUser) rhs;

        return (lhs == rhs) ? 0 : ((user1 == null) ? -1 : user1.getNickname()
                .compareTo(user2.getNickname()));
    }
}
