package com.fennora.isop.optimization.questionlist.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import i.q.f;

import java.net.UnknownHostException;

import l.a.t.c;

/**
 * Error handler for later pages. It keeps the page key and callback so the same page can be
 * fetched again.
 */
final class LoadAfterErrorHandler<T> implements c<Throwable> {
    final ClassRoomDataSource dataSource;
    final f.f_2 params;
    final f.a callback;

    LoadAfterErrorHandler(ClassRoomDataSource dataSource, f.f_2 params, f.a callback) {
        this.dataSource = dataSource;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void e(Throwable throwable) {
        // The retry is stored before the error is published, so a retry() prompted by that error
        // state finds it already set.
        this.dataSource.setRetry(new RetryLoadAfterAction(this));
        NetworkState networkError;
        // A 404 code is shown as an empty list. An unknown host is shown as no connection. Every
        // other failure gets a generic message.
        if (throwable instanceof j.d.a.a.a.c && ((j.d.a.a.a.c) throwable).b().b() == 404) {
            networkError = NetworkState.Companion.error("No Questions Available");
        } else if (throwable instanceof UnknownHostException) {
            networkError = NetworkState.Companion.error("No Internet Connected");
        } else {
            networkError = NetworkState.Companion.error("Sorry! Couldn't fetch data.");
        }

        NetworkState error = networkError;
        this.dataSource.getNetworkState().l(error);
    }
}
