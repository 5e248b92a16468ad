/*
 * Declares the two provider strings "facebook" and "google" for sign-in.
 */
package com.fennora.isop.fragment.signinsignup;

public final class SignInFragmentKt {
    public static final String FACE_BOOK = "facebook";
    public static final String GOOGLE = "google";
}
