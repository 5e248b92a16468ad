package com.fennora.isop.studygang.datasource.datasourcefactory;

import androidx.lifecycle.r_2;

import com.fennora.isop.studygang.datasource.GangListDataSource;
import com.fennora.isop.studygang.datasource.GangRequestListDataSource;
import com.fennora.isop.studygang.model.GangData;

import i.q.d;
import i.q.f;

import l.a.r.a;

import n.e0.g;
import n.z.c.k_2;

/**
 * Each create() builds a new data source, and the kind depends on pendingApprovedUrlPath. The
 * matching field is given every new instance so callers can reach the current one.
 */
public final class GangListDataSourceFactory extends d.b<Integer, GangData> {

    private final String authToken;
    private final a compositeDisposable;
    private final String gangId;
    private final String pendingApprovedUrlPath;
    private final String gangListUrlPath;
    private final r_2<GangListDataSource> gangListDataSourceLiveData;
    private final r_2<GangRequestListDataSource> gangRequestListDataSourceLiveData;

    public GangListDataSourceFactory(String authToken, a compositeDisposable, String gangId, String pendingApprovedUrlPath, String gangListUrlPath) {

        k_2.e(authToken, "authToken");
        k_2.e(compositeDisposable, "compositeDisposable");
        k_2.e(gangId, "gangId");
        k_2.e(pendingApprovedUrlPath, "pendingApprovedUrlPath");
        k_2.e(gangListUrlPath, "gangListUrlPath");

        this.authToken = authToken;
        this.compositeDisposable = compositeDisposable;
        this.gangId = gangId;
        this.pendingApprovedUrlPath = pendingApprovedUrlPath;
        this.gangListUrlPath = gangListUrlPath;

        this.gangListDataSourceLiveData = new r_2<>();
        this.gangRequestListDataSourceLiveData = new r_2<>();
    }

    @Override
    public d<Integer, GangData> create() {
        f<Integer, GangData> dataSource = null;
        // When g.r(pendingApprovedUrlPath) is false, the request list is built and is the only one
        // given gangId. Otherwise the gang list is built from gangListUrlPath.
        if (!g.r(pendingApprovedUrlPath)) {
            dataSource = new GangRequestListDataSource(authToken, gangId, compositeDisposable, pendingApprovedUrlPath);
            // Only the field of the chosen kind is updated. The other keeps whatever it last held,
            // which may be nothing.
            gangRequestListDataSourceLiveData.l((GangRequestListDataSource) dataSource);
        } else {
            dataSource = new GangListDataSource(authToken, compositeDisposable, gangListUrlPath);
            gangListDataSourceLiveData.l((GangListDataSource) dataSource);
        }
        return dataSource;
    }

    public final r_2<GangListDataSource> getGangListDataSourceLiveData() {
        return gangListDataSourceLiveData;
    }

    public final r_2<GangRequestListDataSource> getGangRequestListDataSourceLiveData() {
        return gangRequestListDataSourceLiveData;
    }
}
