package com.fennora.isop.studygang.datasource;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.retrofit.WebServiceModule;
import com.fennora.isop.studygang.model.AllGang;
import com.fennora.isop.studygang.model.GangData;
import com.fennora.isop.studygang.model.Join;
import com.fennora.isop.studygang.service.StudyGangService;

import i.q.f;

import kotlin.jvm.internal.Intrinsics;

import r.t;

/**
 * Pages the gang list by page number, 10 items per request. The key handed to each callback is the
 * next page to fetch. Load and join outcomes are posted to networkState, initialLoad and
 * joinState.
 */
public final class GangListDataSource extends f<Integer, GangData> {
    private final String authToken;
    private final l.a.r.a compositeDisposable;
    private final MutableLiveData<NetworkState> initialLoad;
    private final MutableLiveData<Join> joinState;
    private final String gangListUrlPath;
    private final MutableLiveData<NetworkState> networkState;
    private l.a.b retryCompletable;
    private final StudyGangService studyGangService;

    public GangListDataSource(String authToken, l.a.r.a compositeDisposable, String gangListUrlPath) {
        super();
        this.authToken = authToken;
        this.compositeDisposable = compositeDisposable;
        this.gangListUrlPath = gangListUrlPath;
        this.networkState = new  MutableLiveData<>();
        this.initialLoad = new  MutableLiveData<>();
        this.joinState = new MutableLiveData<>();
        // The service is built with the same auth token, so every list and join request is sent
        // with it.
        WebServiceModule webServiceModule = new WebServiceModule(authToken);
        this.studyGangService = webServiceModule.getStudyGangService();
    }

    /**
     * Stores the action retry() will rerun, and null clears it. Every successful load passes null,
     * so retry() after a success does nothing.
     */
    final void setRetry(l.a.t.a action) {
        this.retryCompletable = action == null ? null : l.a.b.b(action);
    }

    public final MutableLiveData<NetworkState> getInitialLoad() {
        return this.initialLoad;
    }

    public final MutableLiveData<Join> getJoinState() {
        return joinState;
    }

    public final MutableLiveData<NetworkState> getNetworkState() {
        return this.networkState;
    }

    /**
     * initialLoad goes to LOADING before the request and to LOADED when any response arrives.
     * joinState is updated only when d.e() holds. A thrown error goes to networkState instead.
     */
    public final void join(String gangId) {
        initialLoad.l(NetworkState.Companion.getLOADING());
        // With no service, nothing is sent and no further state is posted.
        if (studyGangService != null) {
            compositeDisposable.c(studyGangService.perFormJoin(gangId).f(l.a.w.a.a())
                    .b(l.a.q.b.a.a()).d(new l.a.t.c<t<Join>>() {
                @Override
                public final void e(t<Join> d) {
                    initialLoad.l(NetworkState.Companion.getLOADED());
                    if (d.e()) {
                        joinState.l(d.a());
                    }
                }
            }, new l.a.t.c<Throwable>() {
                @Override
                public final void e(Throwable t) {
                    networkState.l(NetworkState.Companion.error(t.getMessage()));
                }
            }));
        }
    }

    @Override
    public void loadAfter(final f.f_2<Integer> params, final f.a<Integer, GangData> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        networkState.l(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // Fetches the page named by the key and hands back that page plus one. For example,
            // key 2 loads page 2 and hands back 3.
            compositeDisposable.c(studyGangService.getGangList(gangListUrlPath, 10, params.a)
                    .d(new l.a.t.c<AllGang>() {
                        @Override
                        public final void e(AllGang d) {
                            Integer nextPage = params.a;
                            Intrinsics.checkNotNullExpressionValue(nextPage, "params.key");
                            int adjacentPageKey = nextPage + 1;
                            // Clearing the retry here keeps retry() from replaying a load that has
                            // already succeeded.
                            setRetry(null);
                            networkState.l(NetworkState.Companion.getLOADED());
                            callback.a(d.getGangList(), adjacentPageKey);
                        }
                    }, new LoadAfterErrorHandler(this, params, callback)));
        }
    }

    @Override
    public void loadBefore(final f.f_2<Integer> params, final f.a<Integer, GangData> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        networkState.l(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // Uses the same key arithmetic as loadAfter: page params.a is fetched and params.a + 1
            // is handed back.
            compositeDisposable.c(studyGangService.getGangList(gangListUrlPath, 10, params.a)
                    .d(new l.a.t.c<AllGang>() {
                        @Override
                        public final void e(AllGang d) {
                            Integer nextPage = params.a;
                            Intrinsics.checkNotNullExpressionValue(nextPage, "params.key");
                            int adjacentPageKey = nextPage + 1;
                            setRetry(null);
                            networkState.l(NetworkState.Companion.getLOADED());
                            callback.a(d.getGangList(), adjacentPageKey);
                        }
                    }, new LoadBeforeErrorHandler(this, params, callback)));
        }
    }

    @Override
    public void loadInitial(final f.e<Integer> params, final f.c<Integer, GangData> callback) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        networkState.l(NetworkState.Companion.getLOADING());
        initialLoad.l(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // Always starts at page 1 and hands back null as the previous key and 2 as the next,
            // so the first loadAfter asks for page 2.
            compositeDisposable.c(studyGangService.getGangList(gangListUrlPath, 10, 1)
                    .d(new l.a.t.c<AllGang>() {
                        @Override
                        public final void e(AllGang d) {
                            setRetry(null);
                            networkState.l(NetworkState.Companion.getLOADED());
                            initialLoad.l(NetworkState.Companion.getLOADED());
                            callback.a(d.getGangList(), null, 2);
                        }
                    }, new LoadInitialErrorHandler(this, params, callback)));
        }
    }

    /**
     * Reruns the last failed load with its original params and callback. Errors of the reloaded
     * request go through that load's own error handler. Only errors from the retry subscription
     * itself reach ErrorLogger.
     */
    public final void retry() {
        if (retryCompletable != null) {
             compositeDisposable.c(retryCompletable
                    .f(l.a.w.a.a())
                    .c(l.a.q.b.a.a())
                    .d(EmptyAction.INSTANCE, ErrorLogger.INSTANCE));
        }
    }
}
