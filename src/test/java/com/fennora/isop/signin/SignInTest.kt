/*
 * Checks the email sign-in tab of SignInSignUpActivity against the backend of the StubBackend
 * rule. Each test opens the screen through the SignInScreen rule, drives the SignInFragment page
 * by setting its fields and clicking its views, and reads the outcome from Robolectric's shadows:
 * the latest toast, the next started activity and the latest alert dialog. A successful sign-in is
 * also read back from PreferenceHelper. Tests whose outcome depends on the backend wait for a
 * toast or a started activity, while the empty-field check asserts right after the click.
 */
package com.fennora.isop.signin

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.call
import com.fennora.isop.fragment.signinsignup.SignInFragment
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screen = SignInScreen()

    /**
     * Fills the page's email and password fields and clicks login without waiting, so each caller
     * waits for or asserts the outcome itself.
     */
    private fun signIn(email: String, password: String) {
        val page = screen.page<SignInFragment>()
        page.findViewById<EditText>(R.id.etUsername).setText(email)
        page.findViewById<EditText>(R.id.password1).setText(password)
        page.findViewById<TextView>(R.id.btnLogin).performClick()
    }

    /**
     * Returns the first toast shown since ShadowToast was last reset. A toast left from earlier in
     * the same test would come back at once, which is why resetPassword resets first.
     */
    private fun waitForToast(): String {
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * A getter, so it reads the rule's activity at each use. It only works after screen.open(),
     * and the !! fails the test if no instance comes back.
     */
    private val prefs get() = PreferenceHelper.getInstance(screen.activity)!!

    @Test
    fun signingInWithEmailAndPasswordOpensMainActivity() {
        screen.open()
        signIn("bilal@example.com", "bilal1234")
        // MainActivity is started only once the backend has answered, so the test waits for it
        // instead of reading it right after the click.
        waitUntil { shadowOf(screen.activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(screen.activity).nextStartedActivity.component!!.className)
        assertTrue(screen.activity.isFinishing)
        assertTrue(prefs.getBoolean(PreferenceHelper.IS_LOGIN, false))
        assertEquals("2", prefs.getString(PreferenceHelper.APP_USER_ID))
        // The saved token is checked by using it: the profile fetched with it as a Bearer token
        // must be the account that signed in.
        val token = prefs.getAuthToken()!!
        val me = call { WebServiceModule(token).apiService.getMyProfileInfo("Bearer $token").data }
        assertEquals("bilal@example.com", me.email)
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyCall() {
        screen.open()
        signIn("asha@example.com", "")
        // This is asserted with no wait, so the refusal toast must be shown during the click
        // itself, and nothing may be started.
        assertEquals(screen.activity.getString(R.string.email_password_required), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen.activity).peekNextStartedActivity())
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        screen.open()
        signIn("asha@example.com", "wrong-password")
        // The toast is the backend's message as it comes, not a string from the app's resources.
        assertEquals("These credentials do not match our records.", waitForToast())
        assertNull(shadowOf(screen.activity).peekNextStartedActivity())
        assertFalse(prefs.getBoolean(PreferenceHelper.IS_LOGIN, false))
    }

    private fun resetPassword(email: String): String {
        // Clears any toast from an earlier call so that waitForToast waits for this request's
        // toast. In the test that calls this twice, the second call would otherwise return the
        // first message.
        ShadowToast.reset()
        screen.page<SignInFragment>().findViewById<TextView>(R.id.tvForgotPassword).performClick()
        // The dialog is the framework AlertDialog. Its custom view is a LinearLayout whose first
        // child is taken as the email field, filled before the positive button is clicked.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        ((shadowOf(dialog).view as LinearLayout).getChildAt(0) as EditText).setText(email)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return waitForToast()
    }

    @Test
    fun forgotPasswordSendsTheResetAndShowsTheServersMessage() {
        screen.open()
        assertEquals("We have emailed your password reset link!", resetPassword("chandni@example.com"))
    }

    @Test
    fun forgotPasswordRefusesAnEmptyEmailAndShowsAnUnknownOnesMessage() {
        screen.open()
        // An empty email gets the app's own enter_email text, while an unknown email gets the
        // backend's message.
        assertEquals(screen.activity.getString(R.string.enter_email), resetPassword(""))
        assertEquals("We can't find a user with that email address.", resetPassword("nobody@example.com"))
    }

    @Test
    fun thePrivacyPolicyShowsAsALink() {
        screen.open()
        val policy = screen.page<SignInFragment>().findViewById<TextView>(R.id.tvPrivacyPolicy)
        assertTrue(policy.movementMethod is LinkMovementMethod)
        // The text must hold exactly one URLSpan with that address, and the next assertion checks
        // that the span covers only the words Privacy Policy, not the whole text.
        val links = (policy.text as Spanned).getSpans(0, policy.text.length, URLSpan::class.java)
        assertEquals(listOf("https://service.example/privacy"), links.map { it.url })
        assertEquals("Privacy Policy", policy.text.subSequence((policy.text as Spanned).getSpanStart(links[0]), (policy.text as Spanned).getSpanEnd(links[0])).toString())
    }
}
