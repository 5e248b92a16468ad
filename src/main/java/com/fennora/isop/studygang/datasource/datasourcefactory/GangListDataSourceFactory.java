/*
 * Builds a new paged source of GangData each time the paging library calls create(). Whether
 * pendingApprovedUrlPath is blank decides which kind of source is built: the pending-request list
 * or the gang list. Each new source is also posted to the LiveData of its kind, so a caller can
 * reach the current source and watch its state or act on it. A call to create() changes only the
 * LiveData of the kind it built; the other keeps whatever it last held.
 */
package com.fennora.isop.studygang.datasource.datasourcefactory;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.studygang.datasource.GangListDataSource;
import com.fennora.isop.studygang.datasource.GangRequestListDataSource;
import com.fennora.isop.studygang.model.GangData;

import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;
import io.reactivex.disposables.CompositeDisposable;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class GangListDataSourceFactory extends DataSource.Factory<Integer, GangData> {

    private final String authToken;
    private final CompositeDisposable compositeDisposable;
    private final String gangId;
    private final String pendingApprovedUrlPath;
    private final String gangListUrlPath;
    /**
     * Holds the latest GangListDataSource built. Since postValue is used, the new value reaches
     * observers later on the main thread.
     */
    private final MutableLiveData<GangListDataSource> gangListDataSourceLiveData;
    private final MutableLiveData<GangRequestListDataSource> gangRequestListDataSourceLiveData;

    public GangListDataSourceFactory(String authToken, CompositeDisposable compositeDisposable, String gangId, String pendingApprovedUrlPath, String gangListUrlPath) {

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
    public DataSource<Integer, GangData> create() {
        // This null start is always replaced, because both branches below assign a new source.
        PageKeyedDataSource<Integer, GangData> dataSource = null;
        // When StringsKt.isBlank(pendingApprovedUrlPath) is false, the request list is built and is the only one
        // given gangId. Otherwise the gang list is built from gangListUrlPath.
        if (!StringsKt.isBlank(pendingApprovedUrlPath)) {
            // isBlank also counts a whitespace-only path as blank, so " " selects the gang list
            // while "x" selects this request list.
            dataSource = new GangRequestListDataSource(authToken, gangId, compositeDisposable, pendingApprovedUrlPath);
            // The cast holds because dataSource was assigned a GangRequestListDataSource on the
            // line above.
            gangRequestListDataSourceLiveData.postValue((GangRequestListDataSource) dataSource);
        } else {
            dataSource = new GangListDataSource(authToken, compositeDisposable, gangListUrlPath);
            gangListDataSourceLiveData.postValue((GangListDataSource) dataSource);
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
