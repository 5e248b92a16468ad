/*
 * Pages the question list for a PageKeyedDataSource and runs one-off actions on posts, answers and
 * replies against ClassRoomService. Pages hold 10 questions: loadInitial asks for page 1 and
 * passes 2 on as the next key, and loadAfter asks for its key and passes key + 1 on. Load states
 * go to networkState for every page, and to initialLoad for the first page and for the delete and
 * remove actions. A failed page load stores a retry action through setRetry in its error handler;
 * retry() replays it, and a later success clears it. All subscriptions are added to the caller's
 * CompositeDisposable, which decides when they are cancelled.
 */
package com.fennora.isop.optimization.questionlist.datasource;

import androidx.lifecycle.MutableLiveData;

import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.optimization.questionlist.model.AllQuestions;
import com.fennora.isop.optimization.questionlist.model.GeneralResponse;
import com.fennora.isop.optimization.questionlist.model.Questions;
import com.fennora.isop.optimization.questionlist.service.ClassRoomService;
import com.fennora.isop.retrofit.WebServiceModule;
import com.fennora.isop.studygang.model.Remove;

import androidx.paging.PageKeyedDataSource;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class ClassRoomDataSource extends PageKeyedDataSource<Integer, Questions> {

    /**
     * Passed unchanged as an argument of every getQuestionList request, alongside dynamicUrl.
     */
    private final String type;
    private final CompositeDisposable compositeDisposable;
    /**
     * Receives LOADING, LOADED or an error for the first page and for every following page.
     */
    private final MutableLiveData<NetworkState> networkState;
    private final MutableLiveData<Remove> removePostState;
    /**
     * Set by loadInitial and also by deleteAnswer, deleteReply and removePost, all through the
     * same LOADING, LOADED and error states.
     */
    private final MutableLiveData<NetworkState> initialLoad;
    private final MutableLiveData<GeneralResponse> likedData;
    /**
     * Both deleteAnswer and deleteReply post their response bodies here.
     */
    private final MutableLiveData<GeneralResponse> deleteAnswer;
    private final ClassRoomService classRoomService;
    private final String dynamicUrl;
    /**
     * Null after a page load succeeds; set by an error handler to an action that replays the
     * failed load.
     */
    private Completable retryCompletable;

    public ClassRoomDataSource(String accessToken, String type, CompositeDisposable compositeDisposable, String dynamicUrl) {
        super();
        this.type = type;
        this.compositeDisposable = compositeDisposable;
        this.dynamicUrl = dynamicUrl;
        this.networkState = new MutableLiveData<>();
        this.initialLoad = new MutableLiveData<>();
        this.likedData = new MutableLiveData<>();
        this.deleteAnswer = new MutableLiveData<>();
        this.removePostState = new MutableLiveData<>();
        // The access token only reaches the service built here. classRoomService is checked for
        // null before each request below, and a null service skips the request, leaving only any
        // state posted before the check.
        this.classRoomService = (new WebServiceModule(accessToken)).getClassRoomService();
    }

    public final MutableLiveData<NetworkState> getNetworkState() {
        return this.networkState;
    }

    public final MutableLiveData<NetworkState> getInitialLoad() {
        return this.initialLoad;
    }

    /**
     * Only a successful response reaches likedData; an unsuccessful HTTP response is dropped, a
     * thrown error only goes to LoggingErrorHandler, and no load state is posted.
     */
    public final void perFormLike(String id, String answerId) {
        if (this.classRoomService != null) {
            // With an answer id the answer is liked, otherwise the question itself.
            if (answerId != null) {
                // Throws a NullPointerException before any request when id is null.
                Intrinsics.checkNotNull(id);
                this.compositeDisposable.add(this.classRoomService.perFormLikeForAnswer(id, answerId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<GeneralResponse>>() {
                    @Override
                    public final void accept(Response<GeneralResponse> like) {
                        if (like.isSuccessful()) {
                            ClassRoomDataSource.this.likedData.postValue(like.body());
                        }

                    }
                }, LoggingErrorHandler.LOGGING_ERROR_HANDLER));
            } else {
                Intrinsics.checkNotNull(id);
                this.compositeDisposable.add(this.classRoomService.perFormLikeForQuestion(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<GeneralResponse>>() {
                    @Override
                    public final void accept(Response<GeneralResponse> like) {
                        if (like.isSuccessful()) {
                            ClassRoomDataSource.this.likedData.postValue(like.body());
                        }

                    }
                }, LoggingErrorHandler.LOGGING_ERROR_HANDLER));
            }

        }

    }

    /**
     * Posts LOADING first. A successful response posts LOADED and then the body to deleteAnswer,
     * an unsuccessful HTTP response posts an error with no message, and a thrown error posts its
     * message.
     */
    public final void deleteAnswer(String questionId, String answerId) {
        this.initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            Intrinsics.checkNotNull(questionId);
            Intrinsics.checkNotNull(answerId);
            this.compositeDisposable.add(this.classRoomService.deleteAnswer(questionId, answerId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<GeneralResponse>>() {
                @Override
                public final void accept(Response<GeneralResponse> response) {
                    if (response.isSuccessful()) {
                        ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.getLOADED());
                        ClassRoomDataSource.this.getDeleteAnswer().postValue(response.body());
                    } else {
                        ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.error(null));
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable throwable) {
                    ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.error(throwable.getMessage()));
                }
            }));
        }

    }

    public final MutableLiveData<GeneralResponse> getDeleteAnswer() {
        return this.deleteAnswer;
    }

    // Repeats the last failed page load, if there is one.
    public final void retry() {
        // The stored action runs on the io scheduler; its completion is ignored and a failure is
        // only logged. retryCompletable stays set until the replayed load succeeds and calls
        // setRetry(null).
        if (this.retryCompletable != null) {
            this.compositeDisposable.add(this.retryCompletable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NoOpAction.NO_OP, LoggingErrorHandler.LOGGING_ERROR_HANDLER));
        }

    }

    final void setRetry(Action action) {
        // Completable.fromAction runs the action only when subscribed, so storing it here starts
        // nothing; a null action clears the retry.
        this.retryCompletable = action == null ? null : Completable.fromAction(action);
    }

    @Override
    public void loadInitial(final PageKeyedDataSource.LoadInitialParams<Integer> params, final PageKeyedDataSource.LoadInitialCallback<Integer, Questions> callback) {
        // Both states go to LOADING because the first page drives networkState as well as
        // initialLoad.
        this.networkState.postValue(NetworkState.Companion.getLOADING());
        this.initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            this.compositeDisposable.add(this.classRoomService.getQuestionList(this.dynamicUrl, 10, type, 1).subscribe(new Consumer<AllQuestions>() {
                @Override
                public final void accept(AllQuestions questions) {
                    // Clears any retry left by an earlier failure once this load succeeds.
                    ClassRoomDataSource.this.setRetry(null);
                    ClassRoomDataSource.this.getNetworkState().postValue(NetworkState.Companion.getLOADED());
                    ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.getLOADED());
                    // Page 1 is loaded here, so the next page key is 2.
                    callback.onResult(questions.getQuestions(), null, 2);
                }
            }, new LoadInitialErrorHandler(this, params, callback)));
        }

    }

    /**
     * loadInitial passes a null previous key, so the paging library has no key to call this with.
     */
    @Override
    public void loadBefore(PageKeyedDataSource.LoadParams<Integer> params, PageKeyedDataSource.LoadCallback<Integer, Questions> callback) {
    }

    /**
     * params.key is the page to fetch: key 2 requests page 2 and passes 3 on. The next key is key
     * + 1 whatever the page holds. initialLoad is not touched, so only networkState reflects later
     * pages.
     */
    @Override
    public void loadAfter(final PageKeyedDataSource.LoadParams<Integer> params, final PageKeyedDataSource.LoadCallback<Integer, Questions> callback) {
        this.networkState.postValue(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            this.compositeDisposable.add(this.classRoomService.getQuestionList(this.dynamicUrl, 10, type, params.key).subscribe(new Consumer<AllQuestions>() {
                @Override
                public final void accept(AllQuestions questions) {
                    int nextKey = params.key + 1;
                    ClassRoomDataSource.this.setRetry(null);
                    ClassRoomDataSource.this.getNetworkState().postValue(NetworkState.Companion.getLOADED());
                    callback.onResult(questions.getQuestions(), nextKey);
                }
            }, new LoadAfterErrorHandler(this, params, callback)));
        }

    }

    /**
     * Follows the same sequence as deleteAnswer and also posts its body to deleteAnswer; here a
     * thrown error posts an error with no message.
     */
    public final void deleteReply(String questionId, String answerId, String replyId) {
        this.initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            Intrinsics.checkNotNull(questionId);
            Intrinsics.checkNotNull(answerId);
            Intrinsics.checkNotNull(replyId);
            this.compositeDisposable.add(this.classRoomService.deleteReply(questionId, answerId, replyId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<GeneralResponse>>() {
                @Override
                public final void accept(Response<GeneralResponse> response) {
                    if (response.isSuccessful()) {
                        ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.getLOADED());
                        ClassRoomDataSource.this.getDeleteAnswer().postValue(response.body());
                    } else {
                        ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.error(null));
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable throwable) {
                    ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.error(null));
                }
            }));
        }

    }

    public final MutableLiveData<Remove> getRemovePostData() {
        return this.removePostState;
    }

    /**
     * postId is passed on without a null check; the body of a successful response goes to
     * removePostState, which is read through getRemovePostData.
     */
    public final void removePost(String postId) {
        this.initialLoad.postValue(NetworkState.Companion.getLOADING());
        if (this.classRoomService != null) {
            this.compositeDisposable.add(this.classRoomService.removePost(postId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<Remove>>() {
                @Override
                public final void accept(Response<Remove> response) {
                    if (response.isSuccessful()) {
                        ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.getLOADED());
                        ClassRoomDataSource.this.removePostState.postValue(response.body());
                    } else {
                        ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.error(null));
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable throwable) {
                    ClassRoomDataSource.this.getInitialLoad().postValue(NetworkState.Companion.error(throwable.getMessage()));
                }
            }));
        }

    }
}
