package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.studygang.model.GangData;

import i.q.f;

import java.net.UnknownHostException;

import l.a.t.c;

import n.e0.g;

final class LoadBeforeErrorHandler implements c<Throwable> {
    final GangListDataSource dataSource;
    final f.f_2<Integer> params;
    final f.a<Integer, GangData> callback;

    LoadBeforeErrorHandler(GangListDataSource dataSource, f.f_2<Integer> params, f.a<Integer, GangData> callback) {
        this.dataSource = dataSource;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void e(Throwable t) {
        // The retry is stored before the state is posted, so an observer can call retry() at once.
        // The mapping order matches the loadAfter handler: 404, then a null or empty message, then
        // the IllegalStateException name test, then UnknownHostException.
        dataSource.setRetry(new LoadBeforeRetryAction(this));
        // An HTTP 404 means the list has no further pages
        NetworkState networkState = (t instanceof j.d.a.a.a.c && ((j.d.a.a.a.c) t).b().b() == 404) ?
                NetworkState.Companion.error("No more data available") :
                (t.getMessage() == null || t.getMessage().length() == 0) ? (t instanceof UnknownHostException ? NetworkState.Companion.error("No Internet Connected") : NetworkState.Companion.error(t.getMessage())) :
                        (g.G(t.getMessage(), "java.lang.IllegalStateException", false, 2, null) ?
                                NetworkState.Companion.error("No more data available") :
                                (t instanceof UnknownHostException ? NetworkState.Companion.error("No Internet Connected") :
                                        NetworkState.Companion.error(t.getMessage())));
        // Only networkState is updated here. initialLoad keeps its last value.
        dataSource.getNetworkState().l(networkState);
    }
}
