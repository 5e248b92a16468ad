package com.fennora.isop.studygang.datasource;

import l.a.t.c;

import s.a.a;

/**
 * Error action for retry(): it hands only the message to a.b and posts no state.
 */
final class LogErrorConsumer<T> implements c<Throwable> {
    @Override
    public final void e(Throwable throwable) {
        a.b(throwable.getMessage());
    }

    public static final  LogErrorConsumer LOG_ERROR_CONSUMER;

    static {
        LOG_ERROR_CONSUMER = new LogErrorConsumer<>();
    }
}
