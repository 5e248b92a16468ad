package com.fennora.isop.studygang.datasource.datasourcefactory;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.studygang.datasource.GangListDataSource;
import com.fennora.isop.studygang.datasource.GangRequestListDataSource;
import com.fennora.isop.studygang.model.GangData;

import i.q.d;
import i.q.f;

import l.a.r.a;

import n.e0.g;
import kotlin.jvm.internal.Intrinsics;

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
    private final MutableLiveData<GangListDataSource> gangListDataSourceLiveData;
    private final MutableLiveData<GangRequestListDataSource> gangRequestListDataSourceLiveData;

    public GangListDataSourceFactory(String authToken, a compositeDisposable, String gangId, String pendingApprovedUrlPath, String gangListUrlPath) {

        Intrinsics.checkNotNullParameter(authToken, "authToken");
        Intrinsics.checkNotNullParameter(compositeDisposable, "compositeDisposable");
        Intrinsics.checkNotNullParameter(gangId, "gangId");
        Intrinsics.checkNotNullParameter(pendingApprovedUrlPath, "pendingApprovedUrlPath");
        Intrinsics.checkNotNullParameter(gangListUrlPath, "gangListUrlPath");

        this.authToken = authToken;
        this.compositeDisposable = compositeDisposable;
        this.gangId = gangId;
        this.pendingApprovedUrlPath = pendingApprovedUrlPath;
        this.gangListUrlPath = gangListUrlPath;

        this.gangListDataSourceLiveData = new MutableLiveData<>();
        this.gangRequestListDataSourceLiveData = new MutableLiveData<>();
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

    public final MutableLiveData<GangListDataSource> getGangListDataSourceLiveData() {
        return gangListDataSourceLiveData;
    }

    public final MutableLiveData<GangRequestListDataSource> getGangRequestListDataSourceLiveData() {
        return gangRequestListDataSourceLiveData;
    }
}
