/*
 * String constants whose values SplashActivity repeats literally as notification types and as an
 * intent extra key.
 */
package com.fennora.isop.activity;

public final class MyProfileActivityKt {
    public static final String ACCEPT = "accept";
    public static final String REQUEST = "request";
    public static final String SEND = "send";
    public static final String PROFILE_DATA = "PROFILE_DATA";
}
