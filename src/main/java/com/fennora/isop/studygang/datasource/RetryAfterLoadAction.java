package com.fennora.isop.studygang.datasource;

import i.q.f;

import l.a.t.a;

/**
 * Runs loadAfter again with the same params and callback that the failed handler captured.
 */
final class RetryAfterLoadAction implements a {
    @Override
    public final void run() {
        AfterLoadErrorHandler<?> errorHandler = this.handler;
        GangRequestListDataSource dataSource = errorHandler.dataSource;
        f.f_2 params = errorHandler.params;
        f.a callback = errorHandler.callback;
        dataSource.loadAfter(params, callback);
    }

    RetryAfterLoadAction(AfterLoadErrorHandler<?> handler) {
        this.handler = handler;
    }

    private final AfterLoadErrorHandler<?> handler;
}
