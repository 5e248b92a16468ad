package com.fennora.isop.studygang.datasource;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;

import i.q.f;

import java.net.UnknownHostException;

import l.a.t.c;

/**
 * Handles a failed loadBefore. It registers the retry first, then posts an error to networkState
 * only. The callback is never called, so the page stays pending until a retry.
 */
final class BeforeLoadErrorHandler<T> implements c<Throwable> {

  final GangRequestListDataSource dataSource;
  final  f.f_2 params;
  final  f.a callback;


  BeforeLoadErrorHandler(GangRequestListDataSource dataSource,
                         f.f_2 params,
                         f.a callback){
    this.dataSource=dataSource;
    this.params=params;
    this.callback=callback;
  }
  public final void e(Throwable throwable) {

    NetworkState error;

    this.dataSource.setRetry((l.a.t.a) (new RetryBeforeLoadAction(this)));

    // A 404 from this error type is shown as no more data. A failed host lookup gets a fixed
    // no-connection message.
    if(throwable instanceof j.d.a.a.a.c){

       if( ((j.d.a.a.a.c) throwable).b().b()== 404){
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

    this.dataSource.getNetworkState().l(error);





  }
}
