package com.fennora.isop.activity.viewmodel

import com.fennora.isop.dashboard.model.SliderResponse
import kotlinx.coroutines.flow.FlowCollector

internal class BannerErrorHandler(
    private val viewModel: CommonViewModel
) {
    /**
     * Matches catch's block shape; nothing is emitted, so the flow completes after the error.
     */
    suspend operator fun invoke(
        collector: FlowCollector<SliderResponse>,
        error: Throwable
    ) {
        viewModel.handleException(error)
    }
}
