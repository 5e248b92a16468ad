/*
 * Forwards a notice board flow error to handleException, taking the (collector, error) pair a
 * catch block supplies.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.model.NoticeBoardResponse
import kotlinx.coroutines.flow.FlowCollector

internal class NoticeBoardErrorHandler(
    private val viewModel: CommonViewModel
) {

    suspend operator fun invoke(
        collector: FlowCollector<NoticeBoardResponse>,
        error: Throwable
    ) {
        viewModel.handleException(error)
    }
}
