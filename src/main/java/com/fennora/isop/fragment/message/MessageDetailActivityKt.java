/*
 * Holds two string keys whose values repeat their constant names.
 */
package com.fennora.isop.fragment.message;

public final class MessageDetailActivityKt {
    public static final String OTHER_SENDER_ID = "OTHER_SENDER_ID";
    public static final String RECEIVER_ID = "RECEIVER_ID";
}
