/*
 * Loads the top five users into topFiveUserResponse, posting loading first and then the data field
 * of each emission, while flow errors go to handleException.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

suspend fun CommonViewModel.getTopFiveUser() {
    topFiveUserResponse.value = Resource.loading(null)
    apiHelper.getTopFiveUser()
        .catch { e -> handleException(e) }
        .collect { topFiveUser ->
            topFiveUserResponse.value = Resource.success(topFiveUser.data)
        }
}
