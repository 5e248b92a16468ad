package com.fennora.isop.social.sociallogin

import android.app.Activity
import android.content.Intent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * A social sign-in as an Observable: subscribing starts the network's sign-in screen, and the
 * host's onActivityResult, passed on to [onActivityResult], emits the SocialToken (or the error)
 * and completes. One sign-in is pending at a time; a newer one replaces it.
 */
class RxSocialLogin private constructor() {
    private var network: GoogleNetwork? = null
    private var emitter: ObservableEmitter<SocialToken>? = null

    fun loginTo(activity: Activity, network: GoogleNetwork): Observable<SocialToken> =
        Observable.create { emitter ->
            this.network = network
            this.emitter = emitter
            // Disposing (e.g. the fragment going away) drops the pending sign-in.
            emitter.setCancellable {
                if (this.emitter === emitter) {
                    this.emitter = null
                    this.network = null
                }
            }
            network.login(activity)
        }

    /**
     * Results of other request codes are ignored. The sign-in's outcome is read from data, which
     * also tells a cancelled sign-in apart.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != GoogleNetwork.REQUEST_CODE) return
        val network = network ?: return
        val emitter = emitter ?: return
        this.network = null
        this.emitter = null
        try {
            emitter.onNext(network.handleResult(data))
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.tryOnError(e)
        }
    }

    companion object Factory {
        private val instance = RxSocialLogin()

        fun getInstance(): RxSocialLogin = instance
    }
}
