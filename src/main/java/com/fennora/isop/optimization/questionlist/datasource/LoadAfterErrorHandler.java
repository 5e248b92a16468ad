/*
 * Turns a failed next-page request of ClassRoomDataSource into an error state on networkState, and
 * stores a retry action for the same request. An HTTP 404 maps to "No Questions Available", an
 * UnknownHostException to "No Internet Connected", and anything else to a generic message.
 * initialLoad is left alone.
 */
package com.fennora.isop.optimization.questionlist.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import androidx.paging.PageKeyedDataSource;
import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;
final class LoadAfterErrorHandler implements Consumer<Throwable> {
    /**
     * Package-private so RetryLoadAfterAction can replay loadAfter with these exact values.
     */
    final ClassRoomDataSource dataSource;
    final PageKeyedDataSource.LoadParams params;
    final PageKeyedDataSource.LoadCallback callback;

    LoadAfterErrorHandler(ClassRoomDataSource dataSource, PageKeyedDataSource.LoadParams params, PageKeyedDataSource.LoadCallback callback) {
        this.dataSource = dataSource;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable throwable) {
        // The retry is stored before the error is posted, so it is in place by the time an
        // observer sees the error.
        this.dataSource.setRetry(new RetryLoadAfterAction(this));
        NetworkState networkError;
        if (throwable instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException && ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) throwable).response().code() == 404) {
            networkError = NetworkState.Companion.error("No Questions Available");
        } else if (throwable instanceof UnknownHostException) {
            networkError = NetworkState.Companion.error("No Internet Connected");
        } else {
            networkError = NetworkState.Companion.error("Sorry! Couldn't fetch data.");
        }

        this.dataSource.getNetworkState().postValue(networkError);
    }
}
