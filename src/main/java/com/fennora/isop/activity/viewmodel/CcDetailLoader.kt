/*
 * Loads career counselor data into ccResponse, setting it to loading first and then to a success
 * wrapping each emission's data.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class CcDetailLoader(
    private val viewModel: CommonViewModel
) {

    suspend fun load() {
        viewModel.ccResponse.value = Resource.loading(null)
        viewModel.apiHelper.getCareerCounselorData()
            .catch { error ->
                viewModel.handleException(error)
            }
            .collect {
                viewModel.ccResponse.value = Resource.success(it.data)
            }
    }
}
