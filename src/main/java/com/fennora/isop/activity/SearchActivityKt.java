package com.fennora.isop.activity;

/**
 * SEARCH_TIME_DELAY is shared, so changing it changes the live search delay everywhere.
 */
public final class SearchActivityKt {
    /**
     * Timer delay for the live search
     */
    public static final long SEARCH_TIME_DELAY = 300L;
}
