/*
 * Callable error handler that logs a throwable's message under the CommonViewModel tag.
 */
package com.fennora.isop.activity.viewmodel

import com.fennora.isop.helper.Logger

class LikeQuestionErrorHandler {
    suspend operator fun invoke(error: Throwable) {
        Logger.e("CommonViewModel", error.message)
    }
}
