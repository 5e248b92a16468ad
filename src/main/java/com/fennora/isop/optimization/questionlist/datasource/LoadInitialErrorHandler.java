/*
 * Handles a failed first-page request of ClassRoomDataSource. It stores a RetryLoadInitialAction,
 * then maps the throwable to a message: an HTTP 404, an UnknownHostException and anything else
 * each get their own text. The error goes to both networkState and initialLoad, since the first
 * page drives both.
 */
package com.fennora.isop.optimization.questionlist.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import androidx.paging.PageKeyedDataSource;
import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;
final class LoadInitialErrorHandler implements Consumer<Throwable> {
    /**
     * Read by RetryLoadInitialAction to call loadInitial again with the original params and
     * callback.
     */
    final ClassRoomDataSource dataSource;
    final PageKeyedDataSource.LoadInitialParams params;
    final PageKeyedDataSource.LoadInitialCallback callback;

    LoadInitialErrorHandler(ClassRoomDataSource dataSource, PageKeyedDataSource.LoadInitialParams params, PageKeyedDataSource.LoadInitialCallback callback) {
        this.dataSource = dataSource;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable throwable) {
        // Stored before posting, so retry() already finds it when the error state is observed.
        this.dataSource.setRetry(new RetryLoadInitialAction(this));
        NetworkState networkError;
        if (throwable instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException && ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) throwable).response().code() == 404) {
            networkError = NetworkState.Companion.error("No Questions Available");
        } else if (throwable instanceof UnknownHostException) {
            networkError = NetworkState.Companion.error("No Internet Connected");
        } else {
            networkError = NetworkState.Companion.error("Sorry! Couldn't fetch data.");
        }

        this.dataSource.getNetworkState().postValue(networkError);
        this.dataSource.getInitialLoad().postValue(networkError);
    }
}
