package com.fennora.isop.viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fennora.isop.api.ApiHelper

/**
 * Creates any view model whose constructor takes just an ApiHelper.
 */
class ViewModelFactory(private val apiHelper: ApiHelper) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(ApiHelper::class.java).newInstance(apiHelper)
}
