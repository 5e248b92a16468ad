/*
 * Collects notice board responses, storing each one's data in noticeBoardResponse as a success, so
 * the most recent emission wins.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.model.NoticeBoardResponse
import kotlinx.coroutines.flow.FlowCollector

class NoticeBoardCollector(
    private val viewModel: CommonViewModel
) : FlowCollector<NoticeBoardResponse> {

    override suspend fun emit(value: NoticeBoardResponse) {
        viewModel.noticeBoardResponse.value = Resource.success(value.data)
    }
}
