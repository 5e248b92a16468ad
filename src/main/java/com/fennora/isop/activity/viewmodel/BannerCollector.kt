package com.fennora.isop.activity.viewmodel

import com.fennora.isop.dashboard.model.SliderResponse
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.FlowCollector

class BannerCollector(
    private val viewModel: CommonViewModel
) : FlowCollector<SliderResponse> {
    /**
     * Each emission overwrites sliderResponse with the whole response, as the slider reads it.
     */
    override suspend fun emit(value: SliderResponse) {
        viewModel.sliderResponse.value = Resource.success(value)
    }
}
