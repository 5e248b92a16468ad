/*
 * Names the view-type codes that CommonAdapter returns as literals; the loading type 1 has no
 * constant here.
 */
package com.fennora.isop.adapter;

public final class CommonAdapterKt {
    private static final int ALL_GANG_SEARCH = 6;
    private static final int CC = 4;
    private static final int FRIEND_LIST = 3;
    private static final int NOTICE_BOARD = 0;
    private static final int QUESTION_GANG_SEARCH = 5;
    private static final int TOP_USER = 2;
}
