/*
 * Builds the paging network states; the private constructor leaves only LOADED, LOADING and
 * error() to create them.
 */
package com.fennora.isop.elibrary.elibrarylist.datasource

data class NetworkState private constructor(val status: Status, val message: String? = null) {

    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.LOADING)
        fun error(msg: String?): NetworkState {
            // Only messages starting with "No" are kept, so "No videos found" is shown as is,
            // while null or any other text becomes the generic message.
            return if ((msg?.startsWith("No") == true)) {
                NetworkState(Status.ERROR, msg)
            } else {
                NetworkState(Status.ERROR, "Something went wrong")
            }
        }
    }
}
