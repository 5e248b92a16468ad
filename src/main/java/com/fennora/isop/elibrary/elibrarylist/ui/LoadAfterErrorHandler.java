/*
 * Handles a failed next-page load. It stores a retry that repeats the same load with the same key
 * and callback, then posts an error state whose message depends on the kind of failure.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import androidx.paging.PageKeyedDataSource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;

final class LoadAfterErrorHandler<T> implements Consumer<Throwable> {
    final YoutubeDataSource source;
    final PageKeyedDataSource.LoadParams params;
    final PageKeyedDataSource.LoadCallback callback;

    LoadAfterErrorHandler( YoutubeDataSource source, PageKeyedDataSource.LoadParams params, PageKeyedDataSource.LoadCallback callback) {
        this.source = source;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable it) {
        // Replaces any pending retry, so retry() re-requests this page key rather than an earlier
        // request.
        this.source.setRetry(new RetryLoadAfterAction(this));
        NetworkState errorState;
        // An HTTP 404 and an unknown host get fixed texts; any other failure passes on its own
        // message, which may be null.
        if (it instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException && ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) it).response().code() == 404) {
            errorState = NetworkState.Companion.error("Something went wrong");
        } else if (it instanceof UnknownHostException) {
            errorState = NetworkState.Companion.error("No Internet Connected");
        } else {
            errorState = NetworkState.Companion.error(it.getMessage());
        }

        this.source.getNetworkState().postValue(errorState);
    }
}
