/*
 * The two user-facing texts that BaseViewModel also writes out as literals.
 */
package com.fennora.isop.baseview;

public final class BaseViewModelKt {
    public static final String NO_INTERNET = "No Internet Connected";
    public static final String SOMETHING_WENT_WRONG = "Something Went Wrong";
}
