/*
 * Log tag; SplashActivity logs under the same literal.
 */
package com.fennora.isop.activity;

public final class SplashActivityKt {
    public static final String TAG = "SplashActivity";
}
