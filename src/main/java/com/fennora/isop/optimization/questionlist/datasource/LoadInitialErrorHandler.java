package com.fennora.isop.optimization.questionlist.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import i.q.f;

import java.net.UnknownHostException;

import l.a.t.c;

/**
 * Error handler for page 1. Unlike later pages, it publishes the error to both networkState and
 * initialLoad.
 */
final class LoadInitialErrorHandler<T> implements c<Throwable> {
    final ClassRoomDataSource dataSource;
    final f.e params;
    final f.c callback;

    LoadInitialErrorHandler(ClassRoomDataSource dataSource, f.e params, f.c callback) {
        this.dataSource = dataSource;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void e(Throwable throwable) {
        // The retry is stored before either state is published, so a retry() prompted by them
        // already has an action to run.
        this.dataSource.setRetry(new RetryLoadInitialAction(this));
        NetworkState networkError;
        if (throwable instanceof j.d.a.a.a.c && ((j.d.a.a.a.c) throwable).b().b() == 404) {
            networkError = NetworkState.Companion.error("No Questions Available");
        } else if (throwable instanceof UnknownHostException) {
            networkError = NetworkState.Companion.error("No Internet Connected");
        } else {
            networkError = NetworkState.Companion.error("Sorry! Couldn't fetch data.");
        }

        NetworkState error = networkError;
        this.dataSource.getNetworkState().l(error);
        // The same state object goes to both streams, so both show the same message.
        this.dataSource.getInitialLoad().l(error);
    }
}
