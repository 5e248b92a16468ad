/*
 * Action built by BeforeLoadErrorHandler; when run, it calls loadAfter with that handler's saved
 * params and callback.
 */
package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
final class RetryBeforeLoadAction implements Action {
    @Override
    public final void run() {
        handler.dataSource.loadAfter(handler.params, handler.callback);
    }

    RetryBeforeLoadAction(BeforeLoadErrorHandler<?> handler) {
        this.handler = handler;
    }

    private final BeforeLoadErrorHandler<?> handler;
}
