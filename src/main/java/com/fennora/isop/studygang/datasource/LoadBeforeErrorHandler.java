/*
 * Handles a failed load started by loadBefore. It stores a LoadBeforeRetryAction that holds this
 * handler, so its params and callback can be reused. It then posts an error NetworkState to
 * networkState only, leaving initialLoad unchanged.
 */
package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.studygang.model.GangData;

import androidx.paging.PageKeyedDataSource;
import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;
import kotlin.text.StringsKt;
final class LoadBeforeErrorHandler implements Consumer<Throwable> {
    final GangListDataSource dataSource;
    final PageKeyedDataSource.LoadParams<Integer> params;
    final PageKeyedDataSource.LoadCallback<Integer, GangData> callback;

    LoadBeforeErrorHandler(GangListDataSource dataSource, PageKeyedDataSource.LoadParams<Integer> params, PageKeyedDataSource.LoadCallback<Integer, GangData> callback) {
        this.dataSource = dataSource;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable t) {
        // Any failure, including a 404, leaves a retry action in place.
        dataSource.setRetry(new LoadBeforeRetryAction(this));
        // An HTTP 404 means the list has no further pages
        NetworkState networkState = (t instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException && ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) t).response().code() == 404) ?
                NetworkState.Companion.error("No more data available") :
                (t.getMessage() == null || t.getMessage().length() == 0) ? (t instanceof UnknownHostException ? NetworkState.Companion.error("No Internet Connected") : NetworkState.Companion.error(t.getMessage())) :
                        (StringsKt.contains(t.getMessage(), "java.lang.IllegalStateException", false) ?
                                NetworkState.Companion.error("No more data available") :
                                (t instanceof UnknownHostException ? NetworkState.Companion.error("No Internet Connected") :
                                        NetworkState.Companion.error(t.getMessage())));
        // A 404, or a message naming java.lang.IllegalStateException, gives No more data
        // available, and UnknownHostException gives No Internet Connected. Anything else passes
        // the exception message through, even when that message is null or empty.
        dataSource.getNetworkState().postValue(networkState);
    }
}
