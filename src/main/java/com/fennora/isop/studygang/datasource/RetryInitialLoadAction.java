package com.fennora.isop.studygang.datasource;

import i.q.f;

import l.a.t.a;

/**
 * Runs loadInitial again with the params and callback captured when the first-page request failed.
 */
final class RetryInitialLoadAction implements a {
    @Override
    public final void run() {
        InitialLoadErrorHandler<?> errorHandler = this.handler;
        GangRequestListDataSource dataSource = errorHandler.dataSource;
        f.e params = errorHandler.params;
        f.c callback = errorHandler.callback;
        dataSource.loadInitial(params, callback);
    }

    RetryInitialLoadAction(InitialLoadErrorHandler<?> handler) {
        this.handler = handler;
    }

    private final InitialLoadErrorHandler<?> handler;
}
