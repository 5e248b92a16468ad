/*
 * Logger whose e method accepts a tag and a message and discards both.
 */
package com.fennora.isop.helper;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static final void e(String tag, String message) {
    }

}
