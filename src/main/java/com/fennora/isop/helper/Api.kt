/*
 * Holds endpoint URLs, each built at compile time from domainUrl and laraApi, and a connectivity
 * check. isInNetwork reports whether the active network uses Wi-Fi, cellular or Ethernet. On API
 * 23 and above it reads NetworkCapabilities, and below that it reads the NetworkInfo type.
 */
package com.fennora.isop.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object Api {
    const val domainUrl = "https://api.example/"
    const val laraApi = "live"
    /**
     * For example, getLikeUrl resolves to domainUrl followed by "live/api/v1/answer/getLike".
     */
    private const val baseUrl = "${domainUrl}${laraApi}/api/v1/"
    const val getLikeUrl = "${baseUrl}answer/getLike"
    const val setLikeUrl = "${baseUrl}answer/setLike"
    const val getTotalLikeUrl = "${baseUrl}answer/getTotalLike"
    /**
     * questionPostListUrl and deleteAnswer end with a slash, which leaves room for a path segment
     * to be appended.
     */
    const val questionPostListUrl = "${baseUrl}question/list/"
    const val replyanswerListingUrl = "${baseUrl}replyanswer"
    const val urlQuestionLike = "${baseUrl}question/like"
    const val deleteAnswer = "${baseUrl}answer/delete_answer/"

    @JvmStatic
    fun isInNetwork(context: Context?): Boolean {
        var isReach = false
        // if connected with internet
        val connManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        // activeNetwork and getNetworkCapabilities need API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connManager.activeNetwork
            if (network != null) {
                val networkCapabilities = connManager.getNetworkCapabilities(network)
                // Null capabilities leave isReach false.
                if (networkCapabilities != null) {
                    // Only these three transports count, so any other transport leaves the result
                    // false.
                    isReach =
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR
                        ) || networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_ETHERNET
                        )
                }
            } else run {
                return false
            }
        } else {
            // With no active network info, the check reports offline.
            val networkInfo = connManager.activeNetworkInfo ?: return false
            val activeNetwork = networkInfo.type
            isReach = when (activeNetwork) {
                ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET -> true
                else -> {
                    false
                }
            }
        }
        // The result reflects the transport type only and does not check that the network actually
        // reaches the internet.
        return isReach
    }
}
