package com.fennora.isop.optimization.questionlist.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import com.fennora.isop.optimization.questionlist.datasource.ClassRoomDataSource
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.studygang.datasource.StudyGangDataSource
import io.reactivex.disposables.CompositeDisposable

/**
 * The pager calls create() each time the previous source is invalidated. A gang's questions come
 * from a StudyGangDataSource, every other list from a ClassRoomDataSource; the newest source is
 * also published so the ViewModel can reach it.
 */
class ClassRoomDataFactory(
    private val accessToken: String,
    private val isStudyGangQuestion: Boolean,
    private val dynamicUrl: String,
    private val gangId: String,
    private val type: String,
    private val compositeDisposable: CompositeDisposable
) : DataSource.Factory<Int, Questions>() {

    val dataSourceLiveData = MutableLiveData<PageKeyedDataSource<Int, Questions>>()

    override fun create(): DataSource<Int, Questions> {
        val source: PageKeyedDataSource<Int, Questions> =
            if (isStudyGangQuestion) StudyGangDataSource(accessToken, compositeDisposable, dynamicUrl, gangId)
            else ClassRoomDataSource(accessToken, type, compositeDisposable, dynamicUrl)
        dataSourceLiveData.postValue(source)
        return source
    }
}
