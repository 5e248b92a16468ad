package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class GangSearchLoader(
    private val viewModel: CommonViewModel,
    private val dynamicPath: String,
    private val page: Int,
    private val perPage: Int,
    private val search: String
) {

    suspend fun load() {
        // allGangResponse shows loading before the search request begins.
        viewModel.allGangResponse.value = Resource.loading(null)
        // Arguments go in ApiHelper's order (path, page size, page, search); errors from
        // handleAllGangResponse bypass this catch and reach the caller.
        viewModel.apiHelper.getGangSearchedData(dynamicPath, perPage, page, search)
            .catch { error ->
                viewModel.handleException(error)
            }
            .collect { response ->
                viewModel.handleAllGangResponse(response)
            }
    }
}
