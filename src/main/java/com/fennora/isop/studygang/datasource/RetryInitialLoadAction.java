/*
 * Action that reruns loadInitial with the first-page params and callback saved by
 * InitialLoadErrorHandler.
 */
package com.fennora.isop.studygang.datasource;

import io.reactivex.functions.Action;
final class RetryInitialLoadAction implements Action {
    @Override
    public final void run() {
        handler.dataSource.loadInitial(handler.params, handler.callback);
    }

    RetryInitialLoadAction(InitialLoadErrorHandler<?> handler) {
        this.handler = handler;
    }

    private final InitialLoadErrorHandler<?> handler;
}
