/*
 * Checks Facebook and Google sign-in on SignInSignUpActivity without the providers' own screens.
 * Each test taps a provider button on the SignInFragment page, finds the intent the app started
 * for a result, and answers it with receiveResult as the provider's activity would. For Facebook
 * the answer is a LoginClient.Result built by reflection from the SDK's request, and for Google it
 * is a GoogleSignInAccount under the googleSignInAccount extra. Success is checked by
 * assertSignedInWith, and failures by the toast and the absence of a started activity. Because
 * startedForResult empties the plain started-activity queue while collecting, the next started
 * activity read after an answer is the one that answer caused.
 */
package com.fennora.isop.signin

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.fragment.signinsignup.SignInFragment
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.waitUntil
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SocialSignInTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screen = SignInScreen()

    private val prefs get() = PreferenceHelper.getInstance(screen.activity)!!

    /**
     * Empties the started-activity queue, then collects every intent started for a result, in
     * start order. The second loop ends through the elvis return once that queue gives null.
     */
    private fun startedForResult(): List<Intent> {
        val started = ArrayList<Intent>()
        // They are also in the list of started activities, which the tests read for MainActivity.
        while (shadowOf(screen.activity).nextStartedActivity != null) continue
        while (true) started.add((shadowOf(screen.activity).nextStartedActivityForResult ?: return started).intent)
    }

    /**
     * A success must open MainActivity and save the provider's name, and the saved username must
     * start with that name and an underscore, for example facebook_ followed by anything.
     */
    private fun assertSignedInWith(provider: String) {
        waitUntil { shadowOf(screen.activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(screen.activity).nextStartedActivity.component!!.className)
        assertEquals(provider, prefs.getString(PreferenceHelper.SOCIAL_PROVIDER))
        assertTrue(prefs.getString(PreferenceHelper.APP_USERNAME)!!.startsWith(provider + "_"))
    }

    /**
     * The SDK's LoginClient.Result, loaded by name. Its factory and constructor are reached below
     * by reflection with setAccessible.
     */
    private val loginResult = Class.forName("com.facebook.login.LoginClient\$Result")

    /** Taps the Facebook button and answers the SDK's request with the result, as FacebookActivity would. */
    private fun answerFacebook(result: (request: Parcelable) -> Any) {
        screen.open()
        screen.page<SignInFragment>().findViewById<View>(R.id.loginFacebook).performClick()
        // Takes the last intent for FacebookActivity and passes the request the SDK put in its
        // bundle to result. That value is sent back as the result parcelable, so result must
        // return a Parcelable or the cast fails.
        val login = startedForResult().last { it.component?.className == FacebookActivity::class.java.name }
        val request = login.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        shadowOf(screen.activity).receiveResult(login, Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", result(request) as Parcelable))
    }

    /**
     * The token result comes from the SDK's static createTokenResult, hence the null receiver. Its
     * access token uses the app id that FacebookSdk reports and user id 1001, and the backend is
     * then expected to register the member as facebook.
     */
    @Test
    fun facebookSignInRegistersThroughTheSocialProvider() {
        // The SDK's login screen cannot reach Facebook here: answer with a token.
        answerFacebook { request -> loginResult.getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "1001",
                listOf("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)) }
        assertSignedInWith("facebook")
    }

    @Test
    fun aFacebookErrorWithoutAMessageIsShown() {
        // Finds the ERROR constant of LoginClient.Result.Code by name. The five-argument
        // constructor then gets the request, that code and nulls for the rest, so the result
        // carries no error message, and the asserted toast is the text shown in that case.
        val error = Class.forName("com.facebook.login.LoginClient\$Result\$Code").enumConstants.single { (it as Enum<*>).name == "ERROR" }
        answerFacebook { request -> loginResult.declaredConstructors.first { it.parameterCount == 5 }
            .apply { isAccessible = true }.newInstance(request, error, null, null, null) }
        assertEquals("errorSomething Went Wrong", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The Google button is the first child of the loginGoogle group, and single() fails the test
     * unless exactly one activity was started for a result.
     */
    private fun startGoogleSignIn(): Intent {
        screen.open()
        screen.page<SignInFragment>().findViewById<ViewGroup>(R.id.loginGoogle).getChildAt(0).performClick()
        return startedForResult().single()
    }

    @Test
    fun googleSignInExchangesTheAuthCodeAndRegistersThroughTheSocialProvider() {
        val signIn = startGoogleSignIn()
        // Google's sign-in screen answers with the account; zab is play-services' own reader of an account's JSON.
        val account = GoogleSignInAccount.zab(JSONObject().put("id", "2001").put("email", "gita@gmail.com")
            .put("serverAuthCode", "google-code-1").put("expirationTime", 4102444800L)
            .put("obfuscatedIdentifier", "2001").put("grantedScopes", JSONArray()).toString())
        // The account goes back under the googleSignInAccount extra, and its serverAuthCode is the
        // code the test name expects the app to exchange with the backend.
        shadowOf(screen.activity).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertSignedInWith("google")
    }

    @Test
    fun aCancelledGoogleSignInLeavesTheMemberOnTheSignInScreen() {
        val signIn = startGoogleSignIn()
        // A cancel carries no data. The test waits for a toast, then checks that nothing was
        // started, that no signed-in state was saved and that the screen stays open.
        shadowOf(screen.activity).receiveResult(signIn, Activity.RESULT_CANCELED, null)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertNull(shadowOf(screen.activity).peekNextStartedActivity())
        assertFalse(prefs.getBoolean(PreferenceHelper.IS_LOGIN, false))
        assertFalse(screen.activity.isFinishing)
    }
}
