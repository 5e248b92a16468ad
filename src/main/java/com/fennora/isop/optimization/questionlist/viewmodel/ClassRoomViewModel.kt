package com.fennora.isop.optimization.questionlist.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState
import com.fennora.isop.optimization.questionlist.datasource.ClassRoomDataSource
import com.fennora.isop.optimization.questionlist.model.GeneralResponse
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.studygang.datasource.StudyGangDataSource
import com.fennora.isop.studygang.model.Remove
import io.reactivex.disposables.CompositeDisposable

/**
 * Owns the paging pipeline for a question, answer, reply, notification or gang question list.
 * The one disposable container is shared with every data source the factory creates, and the
 * states below follow whichever source the factory published last.
 */
class ClassRoomViewModel(
    accessToken: String,
    isStudyGangQuestion: Boolean,
    dynamicUrl: String,
    gangId: String,
    type: String
) : BaseViewModel() {

    private val pageSize = 10
    private val compositeDisposable = CompositeDisposable()
    private val sourceFactory = ClassRoomDataFactory(
        accessToken, isStudyGangQuestion, dynamicUrl, gangId, type, compositeDisposable
    )

    // Placeholders are off, so the list holds only items that have loaded and never null slots.
    val questionsList: LiveData<PagedList<Questions>> = LivePagedListBuilder(
        sourceFactory,
        PagedList.Config.Builder()
            .setPageSize(pageSize)
            .setInitialLoadSizeHint(pageSize)
            .setEnablePlaceholders(false)
            .build()
    ).build()

    val networkState: LiveData<NetworkState> =
        Transformations.switchMap(sourceFactory.dataSourceLiveData) { source ->
            if (source is StudyGangDataSource) source.networkState
            else (source as ClassRoomDataSource).networkState
        }

    /**
     * The first page's state, also moved by the delete and remove calls.
     */
    val refreshState: LiveData<NetworkState> =
        Transformations.switchMap(sourceFactory.dataSourceLiveData) { source ->
            if (source is StudyGangDataSource) source.initialLoad
            else (source as ClassRoomDataSource).initialLoad
        }

    /**
     * Answers and replies are deleted only from ClassRoomDataSource lists; a gang's list holds
     * questions only, so it never gives a value here.
     */
    val deleteAnswerData: LiveData<GeneralResponse> =
        Transformations.switchMap(sourceFactory.dataSourceLiveData) { source ->
            (source as? ClassRoomDataSource)?.getDeleteAnswer()
        }

    val removeData: LiveData<Remove> =
        Transformations.switchMap(sourceFactory.dataSourceLiveData) { source ->
            if (source is StudyGangDataSource) source.removePostData
            else (source as ClassRoomDataSource).removePostData
        }

    // The source is null until the pager first creates one; until then these calls do nothing.
    private val source: PageKeyedDataSource<Int, Questions>?
        get() = sourceFactory.dataSourceLiveData.value

    fun retry() {
        when (val s = source) {
            is StudyGangDataSource -> s.retry()
            is ClassRoomDataSource -> s.retry()
        }
    }

    /**
     * Invalidating makes the pager ask the factory for a fresh source, which starts again from
     * page 1.
     */
    fun refresh() {
        source?.invalidate()
    }

    fun deleteAnswer(questionId: String?, answerId: String) {
        (source as? ClassRoomDataSource)?.deleteAnswer(questionId, answerId)
    }

    fun deleteReply(questionId: String?, answerId: String, replyId: String) {
        (source as? ClassRoomDataSource)?.deleteReply(questionId, answerId, replyId)
    }

    fun deletePost(postId: String) {
        when (val s = source) {
            is StudyGangDataSource -> s.removePost(postId)
            is ClassRoomDataSource -> s.removePost(postId)
        }
    }

    /**
     * With an answerId the answer is liked, otherwise the question id. A gang's list holds only
     * questions.
     */
    fun perFormLike(id: String?, answerId: String?) {
        when (val s = source) {
            is StudyGangDataSource -> s.perFormLike(id)
            is ClassRoomDataSource -> s.perFormLike(id, answerId)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Every source, old or current, added its requests to this one container.
        compositeDisposable.dispose()
    }
}
