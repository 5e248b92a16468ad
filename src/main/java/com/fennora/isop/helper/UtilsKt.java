/*
 * Holds a private constant equal to the package prefix "com.fennora.isop".
 */
package com.fennora.isop.helper;

public final class UtilsKt {
    private static final String packageName = "com.fennora.isop";
}
