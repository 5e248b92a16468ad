/*
 * Holds only a private log tag string and nothing else.
 */
package com.fennora.isop.activity.viewmodel;

public final class MainActivityViewModelKt {
    private static final String TAG = "MainActivityViewModel";
}
