package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import i.q.f;

import java.net.UnknownHostException;

import l.a.t.c;

/**
 * Handles a failed loadInitial. Unlike the page handlers, it posts the error to both networkState
 * and initialLoad, so anything watching the first load sees it too.
 */
final class InitialLoadErrorHandler<T> implements c<Throwable> {

  final GangRequestListDataSource dataSource;
  final  f.e params;
  final  f.c callback;


  InitialLoadErrorHandler(GangRequestListDataSource dataSource,
                         f.e params,
                         f.c callback){
    this.dataSource=dataSource;
    this.params=params;
    this.callback=callback;
  }
  public final void e(Throwable throwable) {

    NetworkState error;

    this.dataSource.setRetry((l.a.t.a) (new RetryInitialLoadAction(this)));

    if(throwable instanceof j.d.a.a.a.c){

      // On the first page, a 404 means the gang has no requests at all.
      if( ((j.d.a.a.a.c) throwable).b().b()== 404){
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
    this.dataSource.getNetworkState().l(error);
    this.dataSource.getInitialLoad().l(error);
  }
}
