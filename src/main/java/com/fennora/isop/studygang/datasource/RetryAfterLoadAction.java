package com.fennora.isop.studygang.datasource;

import androidx.paging.PageKeyedDataSource;
import io.reactivex.functions.Action;
/**
 * Runs loadAfter again with the same params and callback that the failed handler captured.
 */
final class RetryAfterLoadAction implements Action {
    @Override
    public final void run() {
        AfterLoadErrorHandler<?> errorHandler = this.handler;
        GangRequestListDataSource dataSource = errorHandler.dataSource;
        PageKeyedDataSource.LoadParams params = errorHandler.params;
        PageKeyedDataSource.LoadCallback callback = errorHandler.callback;
        dataSource.loadAfter(params, callback);
    }

    RetryAfterLoadAction(AfterLoadErrorHandler<?> handler) {
        this.handler = handler;
    }

    private final AfterLoadErrorHandler<?> handler;
}
