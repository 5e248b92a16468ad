/*
 * Checks under Robolectric that PreferenceHelper stores a signed-in session from a user record
 * plus a token record, returns the stored fields through its typed getters, and drops them on
 * deletePreferences. resetPreferenceHelper runs before each test, so getInstance starts from a
 * fresh helper.
 */
package com.fennora.isop.helper

import com.fennora.isop.fragment.signinsignup.model.Data
import com.fennora.isop.resetPreferenceHelper
import com.fennora.isop.fragment.signinsignup.model.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceHelperTest {
    @Before
    fun freshHelper() = resetPreferenceHelper()

    @Test
    fun keepsASignedInSessionUntilDeleted() {
        // getInstance takes the Robolectric application context. The !! makes the test fail at
        // once if it returns null.
        val helper = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())!!
        val user = UserData(memberId = "7", firstName = "Asha", email = "asha@example.com", points = 40,
            premium = true, isMentor = false, star = 3, rank = "2")
        // The first Data argument is what authToken returns below. The user's memberId, email and
        // points land under APP_USER_ID, APP_USER_EMAIL and POINT.
        helper.setDataToPreference(user, Data("tok-123", "ref", "Bearer", "2030-01-01", "ok"), "email")

        assertEquals("tok-123", helper.authToken)
        assertEquals("7", helper.getString(PreferenceHelper.APP_USER_ID))
        assertEquals("asha@example.com", helper.getString(PreferenceHelper.APP_USER_EMAIL))
        assertEquals(40, helper.getInt(PreferenceHelper.POINT))
        assertTrue(helper.getBoolean(PreferenceHelper.IS_LOGIN, false))
        assertTrue(helper.getBoolean(PreferenceHelper.APP_USER_PREMIUM, false))

        helper.deletePreferences()
        // After deletePreferences, authToken reads "N/A" rather than null, and IS_LOGIN falls back
        // to the passed default, false.
        assertEquals("N/A", helper.authToken)
        assertEquals(false, helper.getBoolean(PreferenceHelper.IS_LOGIN, false))
    }
}
