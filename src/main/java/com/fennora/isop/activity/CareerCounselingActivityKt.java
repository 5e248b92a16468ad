package com.fennora.isop.activity;

/**
 * To navigate on particular page CC pages
 */
public final class CareerCounselingActivityKt {
    /**
     * Extra key for the CC page; senders and readers must share this string.
     */
    public static final String CC_PAGE = "CC_PAGE";
}
