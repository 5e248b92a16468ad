package com.fennora.isop.optimization.questionlist.datasource;

import l.a.t.c;

import s.a.a;

/**
 * Error consumer for retry(). The throwable is handed to a.c and not rethrown; a single shared
 * instance is used.
 */
final class LoggingErrorHandler<T> implements c<Throwable> {
    public static final LoggingErrorHandler LOGGING_ERROR_HANDLER;

    @Override
    public final void e(Throwable throwable) {
        a.c(throwable);
    }

    static {
        LoggingErrorHandler instance = new LoggingErrorHandler();
        LOGGING_ERROR_HANDLER = instance;
    }
}
