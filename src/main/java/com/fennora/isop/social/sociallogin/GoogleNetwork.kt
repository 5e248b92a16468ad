package com.fennora.isop.social.sociallogin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/**
 * Google sign-in through Play services. The account chooser asks for a server auth code for the
 * backend's client id; GoogleApiCall later exchanges that code for an access token.
 */
class GoogleNetwork private constructor(
    private val options: GoogleSignInOptions,
    private val client: GoogleSignInClient
) {

    /**
     * Starts Google's sign-in screen from the activity, whose onActivityResult must reach
     * [handleResult] with [REQUEST_CODE].
     */
    fun login(activity: Activity) {
        activity.startActivityForResult(client.signInIntent, REQUEST_CODE)
    }

    /**
     * The signed-in account as a SocialToken carrying the server auth code. Throws ApiException
     * when sign-in failed or was cancelled (data may then be null).
     */
    fun handleResult(data: Intent?): SocialToken {
        val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)!!
        val authCode = account.serverAuthCode
            ?: throw IllegalStateException("Google sign-in returned no server auth code")
        return SocialToken(
            token = authCode,
            googleAuthCode = authCode,
            userId = account.id ?: "",
            userName = account.displayName ?: "",
            fName = account.givenName ?: "",
            lName = account.familyName ?: "",
            email = account.email ?: ""
        )
    }

    /**
     * Signs the Google account out of this app, so the next login shows the account chooser.
     */
    fun signOut(activity: Activity) {
        GoogleSignIn.getClient(activity, options).signOut()
    }

    companion object {
        const val REQUEST_CODE = 9001

        fun create(serverClientId: String, activity: Activity): GoogleNetwork {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientId)
                .requestEmail()
                .build()
            return GoogleNetwork(options, GoogleSignIn.getClient(activity, options))
        }
    }
}
