package com.fennora.isop.studygang.datasource;

import l.a.t.c;

import s.a.a;

/**
 * A shared instance that passes errors from the retry subscription to a.c.
 */
final class ErrorLogger<T> implements c<Throwable> {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {
    }

    @Override
    public final void e(Throwable t) {
        a.c(t);
    }
}
