/*
 * Friendship states between two users, each paired with a lowercase string that getStatus returns.
 */
package com.fennora.isop.activity;

public enum FriendStatus {
    FRIEND_REQUEST_SENT("friend_request_sent"),
    FRIEND_REQUEST_RECEIVED("friend_request_received"),
    NOT_FRIEND("not_friends"),
    FRIENDS("friends");

    private final String status;

    private FriendStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }
}
