/*
 * Holds only a private log tag string and nothing else.
 */
package com.fennora.isop.activity.viewmodel;

public final class CommonViewModelKt {
    private static final String TAG = "CommonViewModel";
}
