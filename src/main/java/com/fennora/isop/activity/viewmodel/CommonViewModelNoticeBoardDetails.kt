/*
 * Loads notice board data into noticeBoardResponse, unwrapping the data field of each emitted
 * response.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

suspend fun CommonViewModel.getNoticeBoardDetails() {
    // Set before the request so observers show loading.
    noticeBoardResponse.value = Resource.loading(null)
    apiHelper.getNoticeBoardData()
        .catch { e -> handleException(e) }
        .collect { noticeBoardResponse.value = Resource.success(it.data) }
}
