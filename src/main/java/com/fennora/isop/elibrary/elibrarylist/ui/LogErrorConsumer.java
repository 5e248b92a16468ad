package com.fennora.isop.elibrary.elibrarylist.ui;

import io.reactivex.functions.Consumer;

import timber.log.Timber;
/**
 * Used for retry and like failures. Only the message is passed on, never the stack trace, and it may be
 * null.
 */
final class LogErrorConsumer<T> implements Consumer<Throwable> {
    public static final LogErrorConsumer INSTANCE = new LogErrorConsumer();

    @Override
    public final void accept(Throwable it) {
        Timber.d(it.getMessage());
    }
}
