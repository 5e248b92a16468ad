/*
 * Handles a failed first-page load. It stores a retry that repeats the initial load with the same
 * params and callback, then posts the error to both the general state and the initial-load state.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import androidx.paging.PageKeyedDataSource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;

final class LoadInitialErrorHandler<T> implements Consumer<Throwable> {
    final YoutubeDataSource source;
    final PageKeyedDataSource.LoadInitialParams params;
    final PageKeyedDataSource.LoadInitialCallback callback;

    LoadInitialErrorHandler( YoutubeDataSource source, PageKeyedDataSource.LoadInitialParams params, PageKeyedDataSource.LoadInitialCallback callback) {
        this.source = source;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable it) {
        // Replaces any pending retry, so retry() reruns loadInitial rather than an earlier
        // request.
        this.source.setRetry(new RetryLoadInitialAction(this));
        NetworkState errorState;
        if (it instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException && ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) it).response().code() == 404) {
            errorState = NetworkState.Companion.error("Something went wrong");
        } else if (it instanceof UnknownHostException) {
            errorState = NetworkState.Companion.error("No Internet Connected");
        } else {
            errorState = NetworkState.Companion.error(it.getMessage());
        }

        this.source.getNetworkState().postValue(errorState);
        // Posted here, unlike in the next-page handler, because the view model's refresh state
        // reads the initial-load LiveData.
        this.source.getInitialLoad().postValue(errorState);
    }
}
