/*
 * Handles a failed first-page load by storing a retry that runs loadInitial again, then posting a
 * single error state to both networkState and initialLoad.
 */
package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.studygang.model.GangData;

import androidx.paging.PageKeyedDataSource;
import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;
final class LoadInitialErrorHandler implements Consumer<Throwable> {
    final GangListDataSource dataSource;
    final PageKeyedDataSource.LoadInitialParams<Integer> params;
    final PageKeyedDataSource.LoadInitialCallback<Integer, GangData> callback;

    LoadInitialErrorHandler(GangListDataSource dataSource, PageKeyedDataSource.LoadInitialParams<Integer> params, PageKeyedDataSource.LoadInitialCallback<Integer, GangData> callback) {
        this.dataSource = dataSource;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable t) {
        // The handler passes itself so the retry action can reach the original params and
        // callback.
        dataSource.setRetry(new LoadInitialRetryAction(this));

        NetworkState networkState;
                // There are only three outcomes: a 404 or an UnknownHostException gets fixed text,
                // and any other error passes its message through. Unlike the page handlers, there
                // is no IllegalStateException check.
                if(t instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException && ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) t).response().code() == 404) {
                    networkState = NetworkState.Companion.error("No more data available");
                }
                else if(t instanceof UnknownHostException) {
                    networkState = NetworkState.Companion.error("No Internet Connected");
                }
                else {
                    networkState = NetworkState.Companion.error(t.getMessage());
                }
        dataSource.getNetworkState().postValue(networkState);
        // initialLoad also receives the error, so observers of the first load leave the LOADING
        // state that loadInitial set before the request.
        dataSource.getInitialLoad().postValue(networkState);
    }
}
