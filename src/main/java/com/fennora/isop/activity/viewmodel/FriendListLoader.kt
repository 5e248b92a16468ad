/*
 * Requests one page of a member's friend list, setting friendListResponse to loading and passing
 * each response, or any upstream error, to CommonViewModel's shared handlers.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class FriendListLoader(
    private val viewModel: CommonViewModel,
    private val memberId: String,
    private val page: Int
) {

    suspend fun load() {
        // Loading is shown before the request, even when memberId is empty.
        viewModel.friendListResponse.value = Resource.loading(null)
        // The page is fixed at construction, so fetching another page needs a new loader.
        viewModel.apiHelper.getFriendList(memberId, page)
            .catch { error ->
                viewModel.handleException(error)
            }
            .collect { response ->
                viewModel.handleResponse(response)
            }
    }
}
