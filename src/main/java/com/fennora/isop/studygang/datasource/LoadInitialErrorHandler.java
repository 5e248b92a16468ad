package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.studygang.model.GangData;

import i.q.f;

import java.net.UnknownHostException;

import l.a.t.c;

final class LoadInitialErrorHandler implements c<Throwable> {
    final GangListDataSource dataSource;
    final f.e<Integer> params;
    final f.c<Integer, GangData> callback;

    LoadInitialErrorHandler(GangListDataSource dataSource, f.e<Integer> params, f.c<Integer, GangData> callback) {
        this.dataSource = dataSource;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void e(Throwable t) {
        // Stored before posting, so observers can call retry() straight away.
        dataSource.setRetry(new LoadInitialRetryAction(this));

        NetworkState networkState;
                // There is no message test here. UnknownHostException is matched whatever its
                // message, and any other error posts its message unchanged, even null.
                if(t instanceof j.d.a.a.a.c && ((j.d.a.a.a.c) t).b().b() == 404) {
                    networkState = NetworkState.Companion.error("No more data available");
                }
                else if(t instanceof UnknownHostException) {
                    networkState = NetworkState.Companion.error("No Internet Connected");
                }
                else {
                    networkState = NetworkState.Companion.error(t.getMessage());
                }
        dataSource.getNetworkState().l(networkState);
        // Also posted to initialLoad, so the observer of the first load sees the failure rather
        // than LOADING.
        dataSource.getInitialLoad().l(networkState);
    }
}
