/*
 * Error consumer for a failed first-page load. It stores a retry that reruns loadInitial with the
 * saved params and callback. It then maps the failure to one error NetworkState and posts it to
 * both networkState and initialLoad, so observers of either see the failure.
 */
package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import androidx.paging.PageKeyedDataSource;
import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;
final class InitialLoadErrorHandler<T> implements Consumer<Throwable> {

  final GangRequestListDataSource dataSource;
  final  PageKeyedDataSource.LoadInitialParams params;
  final  PageKeyedDataSource.LoadInitialCallback callback;


  InitialLoadErrorHandler(GangRequestListDataSource dataSource,
                         PageKeyedDataSource.LoadInitialParams params,
                         PageKeyedDataSource.LoadInitialCallback callback){
    this.dataSource=dataSource;
    this.params=params;
    this.callback=callback;
  }
  public final void accept(Throwable throwable) {

    NetworkState error;

    // The retry is stored before any error is posted, so it is ready as soon as observers react.
    this.dataSource.setRetry(new RetryInitialLoadAction(this));

    if(throwable instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException){

      // A 404 on the first page has its own text, which differs from the text used by the
      // later-page handlers.
      if( ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) throwable).response().code()== 404){
        error = NetworkState.Companion.error("No Request data available");
      }
      else{
        error = NetworkState.Companion.error(throwable.getMessage());
      }

    }
    else if(throwable instanceof UnknownHostException){
      error = NetworkState.Companion.error("No Internet Connected");
    }
    else{
      error = NetworkState.Companion.error(throwable.getMessage());
    }
    this.dataSource.getNetworkState().postValue(error);
    // The page handlers post only to networkState; the first-page failure also reaches
    // initialLoad.
    this.dataSource.getInitialLoad().postValue(error);
  }
}
