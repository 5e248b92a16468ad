package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Consumer;
import timber.log.Timber;
/**
 * Error action for retry(): it hands only the message to Timber.d and posts no state.
 */
final class LogErrorConsumer<T> implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable throwable) {
        Timber.d(throwable.getMessage());
    }

    public static final  LogErrorConsumer LOG_ERROR_CONSUMER;

    static {
        LOG_ERROR_CONSUMER = new LogErrorConsumer<>();
    }
}
