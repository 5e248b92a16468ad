/*
 * Holds a single string key named for a tab position.
 */
package com.fennora.isop.activity;

public final class MyFriendListActivityKt {
    public static final String TAB_POSITION = "TAB_POSITION";
}
