package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import i.q.f;

import java.net.UnknownHostException;

import l.a.t.c;

/**
 * Uses the same messages as handleError, but also sets initialLoad. loadInitial put both fields
 * into loading, and both must leave it.
 */
final class LoadInitialErrorHandler<T> implements c<Throwable> {
    final StudyGangDataSource source;
    final f.e params;
    final f.c callback;

    LoadInitialErrorHandler(StudyGangDataSource source, f.e params, f.c callback) {
        this.source = source;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void e(Throwable throwable) {
        source.setRetry(new LoadInitialRetryAction(this));

        final NetworkState nwState;
        if (throwable instanceof j.d.a.a.a.c && ((j.d.a.a.a.c) throwable).b().b() == 404) {
            nwState = NetworkState.Companion.error("No Questions Available");
        } else if (throwable instanceof UnknownHostException) {
            nwState = NetworkState.Companion.error("No Internet Connected");
        } else {
            nwState = NetworkState.Companion.error("Sorry! Couldn't fetch data.");
        }

        // The same state object goes to both fields.
        source.getNetworkState().l(nwState);
        source.getInitialLoad().l(nwState);
    }
}
