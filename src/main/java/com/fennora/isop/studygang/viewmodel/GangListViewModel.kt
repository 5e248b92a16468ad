package com.fennora.isop.studygang.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState
import com.fennora.isop.studygang.datasource.datasourcefactory.GangListDataSourceFactory
import com.fennora.isop.studygang.model.Approve
import com.fennora.isop.studygang.model.GangData
import com.fennora.isop.studygang.model.Join
import com.fennora.isop.studygang.model.Remove

import io.reactivex.disposables.CompositeDisposable

/**
 * Owns the paging pipeline of one gang list. A non-blank pendingApprovedUrlPath ("members" or
 * "requests") makes the factory build request-list sources for gangId; otherwise it builds gang-list
 * sources for gangListUrlPath. The one disposable container is shared with every source it creates.
 */
class GangListViewModel(
    authToken: String,
    gangId: String,
    pendingApprovedUrlPath: String,
    gangListUrlPath: String
) : BaseViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val sourceFactory = GangListDataSourceFactory(authToken, compositeDisposable, gangId, pendingApprovedUrlPath, gangListUrlPath)

    // The same test the factory makes, so the states below follow the kind of source it publishes.
    private val isRequestList = pendingApprovedUrlPath.isNotBlank()

    val gangList: LiveData<PagedList<GangData>> = LivePagedListBuilder(
        sourceFactory,
        PagedList.Config.Builder()
            .setPageSize(PAGE_SIZE)
            .setInitialLoadSizeHint(PAGE_SIZE)
            .setEnablePlaceholders(false)
            .build()
    ).build()

    // switchMap follows whichever source the factory published last, so the states carry over to
    // the new source after refresh().
    val networkState: LiveData<NetworkState> =
        if (isRequestList) Transformations.switchMap(sourceFactory.gangRequestListDataSourceLiveData) { it.networkState }
        else Transformations.switchMap(sourceFactory.gangListDataSourceLiveData) { it.networkState }

    val refreshState: LiveData<NetworkState> =
        if (isRequestList) Transformations.switchMap(sourceFactory.gangRequestListDataSourceLiveData) { it.initialLoad }
        else Transformations.switchMap(sourceFactory.gangListDataSourceLiveData) { it.initialLoad }

    val joinState: LiveData<Join> =
        Transformations.switchMap(sourceFactory.gangListDataSourceLiveData) { it.joinState }

    val approveState: LiveData<Approve> =
        Transformations.switchMap(sourceFactory.gangRequestListDataSourceLiveData) { it.approveState }

    val removeMemberData: LiveData<Remove> =
        Transformations.switchMap(sourceFactory.gangRequestListDataSourceLiveData) { it.removeMemberData }

    val requestCount: LiveData<Int> =
        Transformations.switchMap(sourceFactory.gangRequestListDataSourceLiveData) { it.requestCount }

    /** Replays the current source's last failed load. Does nothing until a source exists. */
    fun retry() {
        if (isRequestList) sourceFactory.gangRequestListDataSourceLiveData.value?.retry()
        else sourceFactory.gangListDataSourceLiveData.value?.retry()
    }

    /** Invalidating makes the pager ask the factory for a fresh source, which starts from page 1. */
    fun refresh() {
        if (isRequestList) sourceFactory.gangRequestListDataSourceLiveData.value?.invalidate()
        else sourceFactory.gangListDataSourceLiveData.value?.invalidate()
    }

    /** Sends a join request for the gang through the current gang-list source; ignored without one. */
    fun join(gangId: String) {
        sourceFactory.gangListDataSourceLiveData.value?.join(gangId)
    }

    /** Approves a member's join request through the current request-list source; ignored without one. */
    fun approve(requestedMemberId: String) {
        sourceFactory.gangRequestListDataSourceLiveData.value?.approveRequest(requestedMemberId)
    }

    /** Removes a member from the gang through the current request-list source; ignored without one. */
    fun removeGangMember(memberId: String) {
        sourceFactory.gangRequestListDataSourceLiveData.value?.removeGangMember(memberId)
    }

    override fun onCleared() {
        super.onCleared()
        // Every source, old or current, added its requests to this one container.
        compositeDisposable.dispose()
    }

    private companion object {
        // The data sources ask the server for 10 gangs a page.
        const val PAGE_SIZE = 10
    }
}
