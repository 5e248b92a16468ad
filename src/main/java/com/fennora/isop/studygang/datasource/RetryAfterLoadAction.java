/*
 * Action that reruns loadAfter with the params and callback kept by the error handler that created
 * it.
 */
package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
final class RetryAfterLoadAction implements Action {
    @Override
    public final void run() {
        handler.dataSource.loadAfter(handler.params, handler.callback);
    }

    RetryAfterLoadAction(AfterLoadErrorHandler<?> handler) {
        this.handler = handler;
    }

    private final AfterLoadErrorHandler<?> handler;
}
