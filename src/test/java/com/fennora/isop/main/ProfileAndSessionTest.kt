/*
 * Covers profile editing and session handling from MainActivity against a StubBackend. The tests
 * check that saved fields and a new picture (gallery or camera) reach the server and the header
 * follows, and that the FCM token is sent only when changed. They also cover sign-out, the
 * stay-login setting, and the screen's behaviour after the server has revoked the token. Checks
 * read the stub server's in-memory member record through memberField and the stored session
 * through PreferenceHelper. Saves, uploads and sign-out complete on backend calls, so tests poll
 * with waitUntil rather than idling the looper once.
 */
package com.fennora.isop.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.SettingsActivity
import com.fennora.isop.activity.SignInSignUpActivity
import com.fennora.isop.call
import com.fennora.isop.fragment.EditProfileFragment
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.waitUntil
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import java.io.ByteArrayInputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileAndSessionTest {
    private val backend = StubBackend()
    private val screens = Screens(backend)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(screens)

    /**
     * This is a getter, not a stored value, so every use fetches the instance again.
     */
    private val helper get() = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())!!

    /**
     * Only dispatches the sign-out item. Callers wait for isFinishing because sign-out completes
     * after backend calls.
     */
    private fun MainActivity.signOut() {
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.drawer_menu_signout, 0)
    }

    /**
     * Calls the profile endpoint with the given token. Only an HTTP 401 counts as rejected;
     * success or any other failure returns true.
     */
    private fun tokenWorks(token: String) = call {
        runCatching { WebServiceModule(token).apiService.getMyProfileInfo("Bearer $token") }
    }.exceptionOrNull().let { !(it is HttpException && it.code() == 401) }

    @Test
    fun editProfileSavesTheFieldsAndThePictureAndTheHeaderFollows() {
        val main = screens.main("asha@example.com", "asha1234")
        main.header.findViewById<View>(R.id.tvEditProfile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val view = (main.content() as EditProfileFragment).requireView()
        val field = { id: Int -> view.findViewById<EditText>(id) }
        // The edit form is prefilled from the member's stored profile, in this field order.
        assertEquals(listOf("asha@example.com", "Asha", "Rahman", "asha", "Ash", "Dhaka College", "Science", "12",
            "I love calculus and chess.", "HSC candidate"),
            listOf(R.id.etEmail, R.id.etFirstName, R.id.etLastName, R.id.etUserName, R.id.etNickName, R.id.etSchool,
                R.id.etFaculty, R.id.etGrade, R.id.etAboutYourself, R.id.etQualification).map { field(it).text.toString() })

        field(R.id.etFirstName).setText("Ashalata")
        field(R.id.etSchool).setText("Holy Cross College")
        // The wait targets the header name because the save and the header refresh complete
        // asynchronously. The toast and both server fields are checked only after it.
        view.findViewById<View>(R.id.btnSaveProfile).performClick()
        waitUntil { main.header.text(R.id.nvHeaderUserTv) == "Ashalata Rahman" }
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("Ashalata", backend.memberField(1, "firstName"))
        assertEquals("Holy Cross College", backend.memberField(1, "school"))

        // The picture: the gallery choice of FileUtil's dialog, its result forwarded by MainActivity.
        view.findViewById<View>(R.id.ivEditProfileImage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        // Item 1 of the dialog starts ACTION_PICK for a result under request code 1. MainActivity
        // passes the result on when receiveResult delivers it.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(1, pick.requestCode)
        val picked = Uri.parse("content://media/external/images/media/7")
        // The content resolver serves real PNG bytes for the picked URI, so the upload has a
        // readable image.
        shadowOf(main.contentResolver).registerInputStream(picked, ByteArrayInputStream(png()))
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The stored upload name contains member1- once the upload is done. The second wait then
        // checks that the same URL was copied into LOGIN_PROFILE_IMAGE.
        waitUntil { (backend.memberField(1, "profileImage") as String).contains("member1-") }
        waitUntil { helper.getString(PreferenceHelper.LOGIN_PROFILE_IMAGE) == backend.memberField(1, "profileImage") }
        val headerImage = main.header.findViewById<ImageView>(R.id.profileImage)
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); headerImage.drawable?.javaClass?.simpleName == "PicassoDrawable" }
        assertEquals("Profile image updated successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedHeaderRefreshAfterSavingTheProfileIsShown() {
        val main = screens.main("asha@example.com", "asha1234")
        main.header.findViewById<View>(R.id.tvEditProfile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The header refresh asks for a member the server does not know.
        helper.putString(PreferenceHelper.APP_USER_ID, "999")
        (main.content() as EditProfileFragment).requireView().findViewById<View>(R.id.btnSaveProfile).performClick()
        // The toast carries the server's own error text for the unknown member id.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Member not found" }
    }

    @Test
    fun signOutResetsTheFcmTokenLogsOutClearsTheSessionAndOpensSignIn() {
        // The before hook runs after sign-in but before MainActivity opens, so UPDATED_FCM_TOKEN
        // is already stored when the screen starts. The wait confirms the server received it
        // before sign-out.
        val main = screens.main("asha@example.com", "asha1234") { it.putString("UPDATED_FCM_TOKEN", "fcm-asha") }
        waitUntil { backend.memberField(1, "fcmToken") == "fcm-asha" }
        // The token is kept so that, after sign-out, the test can show the server rejects it.
        val token = helper.authToken!!

        main.signOut()
        waitUntil { main.isFinishing }
        assertEquals(SignInSignUpActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Sign-out clears the server's fcmToken and removes the stored token and member id. The
        // token then gets a 401.
        assertNull(backend.memberField(1, "fcmToken"))
        assertFalse(helper.contains(PreferenceHelper.APP_USER_ACCESS_TOKEN))
        assertFalse(helper.contains(PreferenceHelper.APP_USER_ID))
        assertFalse(tokenWorks(token))
    }

    @Test
    fun onResumeSendsTheUpdatedFcmToken() {
        screens.main("asha@example.com", "asha1234") { it.putString("UPDATED_FCM_TOKEN", "fcm-new") }
        waitUntil { backend.memberField(1, "fcmToken") == "fcm-new" }
        // After sending, the updated value is copied into FCM_TOKEN. The unchanged-token test
        // compares against this key.
        assertEquals("fcm-new", helper.getString("FCM_TOKEN"))
    }

    @Test
    fun settingsTurnsStayLoginOffAndLeavingThenEndsTheLogin() {
        backend.signIn("asha@example.com", "asha1234")
        val settings = screens.open(SettingsActivity::class.java)
        val stay = settings.findViewById<SwitchCompat>(R.id.switchStayLogin)
        // Stay-login starts checked, and one click stores false. The read defaults to true, so a
        // missing key would fail the check.
        assertTrue(stay.isChecked)
        stay.performClick()
        assertFalse(helper.getBoolean(MainActivity.PREFS_STAY_LOGIN, true))

        val main = screens.open(MainActivity::class.java)
        // The first back warns and the second finishes. With stay-login off, leaving clears
        // IS_LOGIN; the read defaults to true, so only a stored false passes.
        main.onBackPressed()
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertFalse(helper.getBoolean(MainActivity.IS_LOGIN, true))
    }

    // ---- rules and branches

    @Test
    fun aCameraPictureReturnsUnderItsOwnRequestCodeAndIsSentToo() {
        val app = RuntimeEnvironment.getApplication()
        // Grants the camera and storage permissions before the camera choice is made.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A device with a camera app.
        val camera = android.content.ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val main = screens.main("asha@example.com", "asha1234")
        main.header.findViewById<View>(R.id.tvEditProfile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (main.content() as EditProfileFragment).requireView().findViewById<View>(R.id.ivEditProfileImage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
        val capture = shadowOf(main).nextStartedActivityForResult
        // Item 0 is the camera choice, and its result comes back under 9873, not the gallery's 1.
        assertEquals(9873, capture.requestCode)
        // Exactly one file exists in the app's external pictures directory after the capture
        // starts. The test writes PNG bytes into it, as a camera app would.
        main.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single().writeBytes(png())
        // The result carries no data intent; the uploaded image name contains IMG_, matching the
        // created file.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null)
        waitUntil { (backend.memberField(1, "profileImage") as String).contains("member1-") }
        assertTrue((backend.memberField(1, "profileImage") as String).contains("IMG_"))
    }

    @Test
    fun anUnchangedFcmTokenIsNotSentAgain() {
        // Equal old and updated tokens mean nothing is sent, so the server's fcmToken stays null.
        val main = screens.main("asha@example.com", "asha1234") {
            it.putString("FCM_TOKEN", "fcm-same"); it.putString("UPDATED_FCM_TOKEN", "fcm-same")
        }
        // Waiting for the message badge shows the screen's backend requests have been answered
        // before the test asserts that no token arrived.
        waitUntil { badgeOn(main.header.findViewById(R.id.msgIcon)) != null }
        assertNull(backend.memberField(1, "fcmToken"))
    }

    @Test
    fun aSessionTheServerNoLongerAcceptsShowsErrorsAndStillSignsOut() {
        backend.signIn("asha@example.com", "asha1234")
        val token = helper.authToken!!
        // The token is logged out on the server before MainActivity opens, so the screen's
        // requests are refused.
        call { WebServiceModule(token).apiService.logout() }
        val main = screens.open(MainActivity::class.java)
        val slider = main.findViewById<ViewPager>(R.id.sliderViewPager)
        // When the banners fail, the slider is hidden and the server's "Unauthenticated." message
        // is toasted. No message badge is bound.
        waitUntil { slider.visibility == View.GONE }
        assertEquals("Unauthenticated.", ShadowToast.getTextOfLatestToast())
        assertNull(badgeOn(main.header.findViewById(R.id.msgIcon)))

        main.signOut()
        waitUntil { main.isFinishing }
        assertEquals(SignInSignUpActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Sign-out still opens sign-in and clears the local token, though its backend call fails
        // with the generic toast.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
        assertFalse(helper.contains(PreferenceHelper.APP_USER_ACCESS_TOKEN))
    }
}
