package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * Joins the gang [gangId] and posts the result to joinGangResponse.
 */

suspend fun CommonViewModel.perFormGangJoin(gangId: String) {
    // Loading is posted before the request; a failed request reaches handleException and never
    // posts success.
    joinGangResponse.value = Resource.loading(null)
    apiHelper.perFormGangJoin(gangId)
        .catch { e -> handleException(e) }
        .collect { joinGangResponse.value = Resource.success(it) }
}
