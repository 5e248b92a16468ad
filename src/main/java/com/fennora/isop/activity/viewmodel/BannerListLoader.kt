/*
 * Marks sliderResponse as loading, then feeds each getBannerList emission to BannerCollector,
 * while upstream failures go to BannerErrorHandler together with the catch block's own collector.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class BannerListLoader(
    private val viewModel: CommonViewModel
) {

    suspend fun load() {
        viewModel.sliderResponse.value = Resource.loading(null)
        viewModel.apiHelper.getBannerList()
            .catch { error ->
                BannerErrorHandler(viewModel)(this, error)
            }
            .collect(BannerCollector(viewModel))
    }
}
