/*
 * Checks the sign-up tab of SignInSignUpActivity against the StubBackend rule's backend. Both
 * tests go through signUp, which opens the screen, moves the tab pager to its second page, fills
 * the SignUpFragment form and returns the toast that the click leads to. The pager's current item
 * then shows which tab the screen left the member on: 0 after a sign-up the backend accepts, 1
 * after one it refuses.
 */
package com.fennora.isop.signin

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.fragment.signinsignup.SignInFragment
import com.fennora.isop.fragment.signinsignup.SignUpFragment
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screen = SignInScreen()

    /**
     * The password and names are fixed and only the email and username vary, so a sign-in after a
     * successful sign-up uses dev12345.
     */
    private fun signUp(email: String, username: String): String {
        screen.open()
        screen.tabs.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // Selecting the tab moves the pager through work queued on the main looper, and idling
        // runs that work before currentItem is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, screen.pager.currentItem)
        val page = screen.page<SignUpFragment>()
        mapOf(R.id.etSignUpEmail to email, R.id.etSignUpPassword to "dev12345", R.id.etSignUpUsername to username,
            R.id.etSignUpFirstName to "Devika", R.id.etSignUpLastName to "Rao")
            .forEach { (id, text) -> page.findViewById<EditText>(id).setText(text) }
        page.findViewById<View>(R.id.btnSignUp).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aNewMemberSignsUpThenSignsInOnTheSignInTab() {
        assertEquals("Successfully registered", signUp("devika@example.com", "devika"))
        assertEquals(0, screen.pager.currentItem)

        val page = screen.page<SignInFragment>()
        page.findViewById<EditText>(R.id.etUsername).setText("devika@example.com")
        page.findViewById<EditText>(R.id.password1).setText("dev12345")
        page.findViewById<View>(R.id.btnLogin).performClick()
        waitUntil { shadowOf(screen.activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(screen.activity).nextStartedActivity.component!!.className)
        // The username saved at sign-in is the one given at sign-up, which ties both calls to the
        // same account.
        assertEquals("devika", PreferenceHelper.getInstance(screen.activity)!!.getString(PreferenceHelper.APP_USERNAME))
    }

    @Test
    fun aTakenEmailShowsTheServersMessageAndStaysOnSignUp() {
        assertEquals("The email has already been taken.", signUp("asha@example.com", "asha2"))
        assertEquals(1, screen.pager.currentItem)
    }
}
