/*
 * Runs a paged user search for a CommonViewModel: it posts loading to friendListResponse, passes
 * each FriendListResponse to handleResponse, and sends upstream failures to handleException.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.model.FriendListResponse
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class SearchUserCoroutine(private val model: CommonViewModel, private val query: String, private val page: Int)  {

    /**
     * Suspends until the search flow completes.
     */
    suspend operator fun invoke() {
         model.friendListResponse.value = Resource.loading(null)
        model.apiHelper.searchUser(query, page).catch { model.handleException(it) }
            .collect { response: FriendListResponse -> model.handleResponse(response)
            }
    }
}
