/*
 * Pages a study gang's questions for the Android paging library and reports load progress through
 * LiveData. Each page holds ten questions and belongs to one gangId. loadInitial asks for page 1
 * and hands on 2 as the next key. loadAfter asks for params.key and hands on key + 1. loadBefore
 * does nothing. When a load fails, its error handler stores a retry action through setRetry, and
 * handleError posts an error state; retry() later re-runs the stored load, and a successful load
 * clears it again. perFormLike and removePost send one-off requests whose results go to likedData,
 * removePostState and initialLoad. Every subscription is added to the CompositeDisposable handed
 * in, so its owner can end them all at once.
 */
package com.fennora.isop.studygang.datasource;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.optimization.questionlist.model.AllQuestions;
import com.fennora.isop.optimization.questionlist.model.GeneralResponse;
import com.fennora.isop.optimization.questionlist.model.Questions;
import com.fennora.isop.retrofit.WebServiceModule;
import com.fennora.isop.studygang.model.Remove;
import com.fennora.isop.studygang.service.StudyGangService;

import androidx.paging.PageKeyedDataSource;
import java.net.UnknownHostException;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class StudyGangDataSource extends PageKeyedDataSource<Integer, Questions> {

    private final MutableLiveData<NetworkState> networkState;
    /**
     * Set only by perFormLike, and only with the body of a successful response.
     */
    private final MutableLiveData<GeneralResponse> likedData;
    private final String authToken;
    private final CompositeDisposable compositeDisposable;
    private final String dynamicUrl;
    private final StudyGangService studyGangService;
    /**
     * Null until a load fails; setRetry replaces it on each failure and clears it on each success,
     * so it holds at most the latest failed load.
     */
    private Completable retryCompletable;
    /**
     * Tracks the first page only, but removePost also posts its own progress and errors here, so
     * observers of this value see both.
     */
    private final MutableLiveData<NetworkState> initialLoad;
    private final String gangId;
    private final MutableLiveData<Remove> removePostState;

    public StudyGangDataSource(final String authToken, final CompositeDisposable compositeDisposable, final String dynamicUrl, String gangId) {
        Intrinsics.checkNotNullParameter(authToken, "authToken");
        Intrinsics.checkNotNullParameter(compositeDisposable, "compositeDisposable");
        Intrinsics.checkNotNullParameter(dynamicUrl, "dynamicUrl");
        Intrinsics.checkNotNullParameter(gangId, "gangId");

        this.authToken = authToken;
        this.compositeDisposable = compositeDisposable;
        this.dynamicUrl = dynamicUrl;
        this.gangId = gangId;

        networkState = new MutableLiveData<>();
        initialLoad = new MutableLiveData<>();
        likedData = new MutableLiveData<>();

        removePostState = new MutableLiveData<>();


        // Built once from authToken, so every request this source makes carries the same token.
        studyGangService = new WebServiceModule(authToken).getStudyGangService();
    }

    /**
     * The callback is never called, so the list only grows forward from page 1.
     */
    @Override
    public void loadBefore(PageKeyedDataSource.LoadParams<Integer> params,
                           PageKeyedDataSource.LoadCallback<Integer, Questions> callback) {
    }

    @Override
    public void loadAfter(final PageKeyedDataSource.LoadParams<Integer> params, final PageKeyedDataSource.LoadCallback<Integer, Questions> callback) {

        // postValue is used rather than setValue, so these loads may be called from a background
        // thread.
        networkState.postValue(NetworkState.Companion.getLOADING());

        if (studyGangService != null) {
            // Requests page params.key with the same 10 that loadInitial passes.
            compositeDisposable.add(studyGangService.getStudyGangQuestionList(gangId, 10, params.key)
                    .subscribe(new Consumer<AllQuestions>() {
                        @Override
                        public void accept(AllQuestions allQuestions) {
                            // Clears any stored retry so a later retry() cannot replay a load that
                            // has since succeeded.
                            setRetry(null);
                            networkState.postValue(NetworkState.Companion.getLOADED());
                            // params.key + 1 is handed on, so after page 3 loads, 4 is passed.
                            callback.onResult(allQuestions.getQuestions(), params.key + 1);
                        }
                    }, new StudyGangLoadAfterErrorHandler(StudyGangDataSource.this, params, callback)));
        }
    }

    @Override
    public void loadInitial(final PageKeyedDataSource.LoadInitialParams<Integer> params, final PageKeyedDataSource.LoadInitialCallback<Integer, Questions> callback) {
        networkState.postValue(NetworkState.Companion.getLOADING());
        initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            // The first page is always 1, whatever params asks for.
            compositeDisposable.add(studyGangService.getStudyGangQuestionList(gangId, 10, 1)
                    .subscribe(new Consumer<AllQuestions>() {
                        @Override
                        public void accept(AllQuestions allQuestions) {
                            setRetry(null);
                            networkState.postValue(NetworkState.Companion.getLOADED());
                            initialLoad.postValue(NetworkState.Companion.getLOADED());
                            // A null previous key tells the paging library nothing comes before.
                            // Next key 2 makes the first loadAfter ask for page 2, then 3, and so
                            // on.
                            callback.onResult(allQuestions.getQuestions(), null, 2);
                        }
                    }, new StudyGangLoadInitialErrorHandler(StudyGangDataSource.this, params, callback)));
        }
    }

    /**
     * An HttpException with code 404 becomes "no questions", UnknownHostException becomes "no
     * internet", and anything else gets a generic message. Only networkState is set, not
     * initialLoad.
     */
    final void handleError(final Throwable throwable) {
        NetworkState error;
        // The response code is read only after the instanceof check passes; an HttpException of
        // any other class, or with another code, falls to the generic message.
        if (throwable instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException && ((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) throwable).response().code() == 404) {
            error = NetworkState.Companion.error("No Questions Available");
        } else if (throwable instanceof UnknownHostException) {
            error = NetworkState.Companion.error("No Internet Connected");
        } else {
            error = NetworkState.Companion.error("Sorry! Couldn't fetch data.");
        }
        networkState.postValue(error);
    }

    // Remembers the failed load so that retry() can run it again.
    final void setRetry(final Action action) {
        // Completable.fromAction defers the action, so nothing runs until retry() subscribes to
        // it.
        if (action == null) retryCompletable = null;
        else
            retryCompletable = Completable.fromAction(action);
    }

    public final MutableLiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public final MutableLiveData<NetworkState> getInitialLoad() {
        return initialLoad;
    }

    /**
     * likedData changes only when generalResponseT.isSuccessful() holds. A thrown error goes to
     * LikeErrorLogger and leaves likedData as it was.
     */
    public final void perFormLike(String questionId) {
        if (studyGangService != null) {
            // The request runs on the io scheduler and its result is handled on the main thread.
            compositeDisposable.add(studyGangService.perFormLikeForQuestion(questionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<GeneralResponse>>() {
                        @Override
                        public void accept(Response<GeneralResponse> generalResponseT) {
                            // A response that is not successful is dropped with no state change
                            // and no log.
                            if (generalResponseT.isSuccessful())
                                likedData.postValue(generalResponseT.body());
                        }
                    }, LikeErrorLogger.instance));
        }
    }

    public final MutableLiveData<Remove> getRemovePostData() {
        return removePostState;
    }

    public final void removePost(final String postId) {
        Intrinsics.checkNotNullParameter(postId, "postId");
        // Reuses the initial-load indicator, so the same progress view covers a removal.
        initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (studyGangService != null) {
            compositeDisposable.add(studyGangService.removePost(postId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<Remove>>() {
                        @Override
                        public void accept(Response<Remove> response) {
                            // On success LOADED is posted before the body, so an observer of
                            // initialLoad sees loading end as removePostState changes. A
                            // non-successful response posts an error with no message, while a
                            // thrown error posts the throwable's message.
                            if (response.isSuccessful()) {
                                initialLoad.postValue(NetworkState.Companion.getLOADED());
                                removePostState.postValue(response.body());
                            } else initialLoad.postValue(NetworkState.Companion.error(null));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            initialLoad.postValue(NetworkState.Companion.error(throwable.getMessage()));
                        }
                    }));
        }
    }


    public final void retry() {
        // With nothing stored this does nothing. Otherwise the stored action runs on the io
        // scheduler and calls loadAfter or loadInitial again with the original params and
        // callback. For example, if page 3 fails, retry() asks for page 3 again, and its success
        // clears the stored action. retryCompletable is not cleared here, so calling retry() twice
        // before a result arrives runs the same load twice. EmptyAction ignores completion, and a
        // failure of the retry itself is only logged.
        if (retryCompletable != null) compositeDisposable.add(retryCompletable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EmptyAction.INSTANCE, RetryErrorLogger.instance));
    }
}
