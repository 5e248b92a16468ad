package com.fennora.isop.studygang.datasource;

import i.q.f;

import l.a.t.a;

/**
 * Runs a load again with the params and callback that the failed BeforeLoadErrorHandler captured,
 * by calling dataSource.loadAfter.
 */
final class RetryBeforeLoadAction implements a {
    @Override
    public final void run() {
        BeforeLoadErrorHandler<?> errorHandler = this.handler;
        GangRequestListDataSource dataSource = errorHandler.dataSource;
        f.f_2 params = errorHandler.params;
        f.a callback = errorHandler.callback;
        dataSource.loadAfter(params, callback);
    }

    RetryBeforeLoadAction(BeforeLoadErrorHandler<?> handler) {
        this.handler = handler;
    }

    private final BeforeLoadErrorHandler<?> handler;
}
