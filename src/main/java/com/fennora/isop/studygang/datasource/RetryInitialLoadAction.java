package com.fennora.isop.studygang.datasource;

import androidx.paging.PageKeyedDataSource;
import io.reactivex.functions.Action;
/**
 * Runs loadInitial again with the params and callback captured when the first-page request failed.
 */
final class RetryInitialLoadAction implements Action {
    @Override
    public final void run() {
        InitialLoadErrorHandler<?> errorHandler = this.handler;
        GangRequestListDataSource dataSource = errorHandler.dataSource;
        PageKeyedDataSource.LoadInitialParams params = errorHandler.params;
        PageKeyedDataSource.LoadInitialCallback callback = errorHandler.callback;
        dataSource.loadInitial(params, callback);
    }

    RetryInitialLoadAction(InitialLoadErrorHandler<?> handler) {
        this.handler = handler;
    }

    private final InitialLoadErrorHandler<?> handler;
}
