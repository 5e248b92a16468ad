package com.fennora.isop.activity;

/**
 * To navigate on particular notice page
 */
public final class NoticeBoardActivityKt {
    /**
     * Extra key for the notice page; senders and readers must share this string.
     */
    public static final String NOTICE_PAGE = "NOTICE_PAGE";
}
