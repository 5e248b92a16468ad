/*
 * Chat constants: the strings "sent" and "received", a key equal to its own name, and int codes 0,
 * 1 and 2.
 */
package com.fennora.isop.fragment.message;

public final class ChatAdapterKt {
    public static final int LOADING = 1;
    public static final String RECEIVED_MESSAGE = "received";
    public static final String SENDER_PROFILE_IMAGE = "SENDER_PROFILE_IMAGE";
    public static final String SENT_MESSAGE = "sent";
    private static final int LEFT = 0;
    private static final int RIGHT = 2;
}
