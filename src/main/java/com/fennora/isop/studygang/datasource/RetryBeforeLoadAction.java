package com.fennora.isop.studygang.datasource;

import androidx.paging.PageKeyedDataSource;
import io.reactivex.functions.Action;
/**
 * Runs a load again with the params and callback that the failed BeforeLoadErrorHandler captured,
 * by calling dataSource.loadAfter.
 */
final class RetryBeforeLoadAction implements Action {
    @Override
    public final void run() {
        BeforeLoadErrorHandler<?> errorHandler = this.handler;
        GangRequestListDataSource dataSource = errorHandler.dataSource;
        PageKeyedDataSource.LoadParams params = errorHandler.params;
        PageKeyedDataSource.LoadCallback callback = errorHandler.callback;
        dataSource.loadAfter(params, callback);
    }

    RetryBeforeLoadAction(BeforeLoadErrorHandler<?> handler) {
        this.handler = handler;
    }

    private final BeforeLoadErrorHandler<?> handler;
}
