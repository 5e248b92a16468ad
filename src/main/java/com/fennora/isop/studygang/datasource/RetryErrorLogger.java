package com.fennora.isop.studygang.datasource;

import l.a.t.c;

import s.a.a;

/**
 * Failures of retry() itself only reach s.a.a.b with their message.
 */
final class RetryErrorLogger<T> implements c<Throwable> {
    public static final RetryErrorLogger instance = new RetryErrorLogger();

    @Override
    public final void e(Throwable throwable) {
        a.b(throwable.getMessage());
    }
}
