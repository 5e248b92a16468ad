/*
 * Error consumer for a failed next-page load. It stores a retry that repeats the same loadAfter
 * call with the saved params and callback. It then turns the failure into an error NetworkState
 * and posts it to the data source's networkState only.
 */
package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import androidx.paging.PageKeyedDataSource;
import java.net.UnknownHostException;

import io.reactivex.functions.Consumer;
final class AfterLoadErrorHandler<T> implements Consumer<Throwable> {

  final GangRequestListDataSource dataSource;
  final  PageKeyedDataSource.LoadParams params;
  final  PageKeyedDataSource.LoadCallback callback;


  AfterLoadErrorHandler(GangRequestListDataSource dataSource,
                        PageKeyedDataSource.LoadParams params,
                        PageKeyedDataSource.LoadCallback callback){
    this.dataSource=dataSource;
    this.params=params;
    this.callback=callback;
  }
  public final void accept(Throwable throwable) {

    NetworkState error;

    // The retry is stored before the error is posted, so an observer reacting to the error can
    // already call retry(). A later successful page load clears it again with setRetry(null).
    this.dataSource.setRetry(new RetryAfterLoadAction(this));

    if(throwable instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException){

       // An HTTP 404 gets fixed text instead of the exception message.
       if( ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) throwable).response().code()== 404){
         error = NetworkState.Companion.error("No more data available");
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





  }
}
