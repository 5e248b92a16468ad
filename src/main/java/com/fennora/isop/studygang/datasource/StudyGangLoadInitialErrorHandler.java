/*
 * When the first page fails to load, this handler stores a retry that replays loadInitial, turns
 * the throwable into an error NetworkState and posts that state to the source.
 * StudyGangLoadInitialRetryAction reads the source, params and callback back from this handler's
 * fields.
 */
package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import androidx.paging.PageKeyedDataSource;
import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;
/**
 * Uses the same messages as handleError, but also sets initialLoad. loadInitial put both fields
 * into loading, and both must leave it.
 */
final class StudyGangLoadInitialErrorHandler<T> implements Consumer<Throwable> {
    /**
     * Kept only so the retry action can call loadInitial again on this source.
     */
    final StudyGangDataSource source;
    final PageKeyedDataSource.LoadInitialParams params;
    final PageKeyedDataSource.LoadInitialCallback callback;

    StudyGangLoadInitialErrorHandler(StudyGangDataSource source, PageKeyedDataSource.LoadInitialParams params, PageKeyedDataSource.LoadInitialCallback callback) {
        this.source = source;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable throwable) {
        // Stored before any state is posted, so a screen reacting to the error already finds a
        // retry.
        source.setRetry(new StudyGangLoadInitialRetryAction(this));

        final NetworkState nwState;
        // A 404 is read as an empty list rather than a failure. Only this adapter's HttpException
        // class is matched here.
        if (throwable instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException && ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) throwable).response().code() == 404) {
            nwState = NetworkState.Companion.error("No Questions Available");
        } else if (throwable instanceof UnknownHostException) {
            nwState = NetworkState.Companion.error("No Internet Connected");
        } else {
            // Any other cause lands here, for example a 500 reply or a timeout.
            nwState = NetworkState.Companion.error("Sorry! Couldn't fetch data.");
        }

        // The same state object goes to both fields.
        source.getNetworkState().postValue(nwState);
        // postValue lets this run on the Rx worker thread.
        source.getInitialLoad().postValue(nwState);
    }
}
