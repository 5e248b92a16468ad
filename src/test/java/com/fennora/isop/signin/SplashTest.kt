/*
 * Checks where SplashActivity sends the member. Each SplashActivity is built by splash, which sets
 * it up with an intent holding only string extras, or with no intent when there are none. Without
 * extras, the next screen comes only when the main looper's clock reaches two seconds after
 * creation, so the test moves the clock to just before that point and then to it. With a type
 * extra, the started intent can be read straight after setup with no clock moved. The SignInScreen
 * rule opens the sign-in screen itself, since Robolectric records the splash's intent without
 * starting it.
 */
package com.fennora.isop.signin

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import com.fennora.isop.MainActivity
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.SignInSignUpActivity
import com.fennora.isop.activity.SplashActivity
import com.fennora.isop.elibrary.elibrarylist.ui.detailactivity.PlayVideoActivity
import com.fennora.isop.fragment.message.MessageDetailActivity
import com.fennora.isop.fragment.signinsignup.SignInFragment
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule val backend = StubBackend()
    @get:Rule val screen = SignInScreen()

    /**
     * No extras gives a null intent, which leaves Robolectric to supply its default. Otherwise an
     * ACTION_MAIN intent carries each pair as a string extra.
     */
    private fun splash(vararg extras: Pair<String, String>): SplashActivity {
        val intent = Intent(Intent.ACTION_MAIN)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(SplashActivity::class.java, if (extras.isEmpty()) null else intent).setup().get()
    }

    @Test
    fun withNoExtrasTheSignInScreenOpensAfterTwoSeconds() {
        // The time is taken before setup so that the wait below can subtract whatever setup used.
        // For example, if setup moved the clock by 16 ms, the idle lasts 1983 ms and ends at
        // creation plus 1999.
        val created = SystemClock.uptimeMillis()
        val splash = splash()
        // Setting the activity up runs the clock a little (its frames): wait until 1999 ms after its creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1999 - SystemClock.uptimeMillis()))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // One more millisecond reaches exactly 2000 ms after creation, the point by which the
        // sign-in screen must have been started and the splash finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(SignInSignUpActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        // The rule opens its own SignInSignUpActivity, and its first page, the sign-in tab, must
        // be the one shown.
        screen.open()
        assertEquals(0, screen.pager.currentItem)
        assertTrue(screen.page<SignInFragment>().isShown)
    }

    @Test
    fun aNotificationOpensTheScreenItsTypeNames() {
        // Each call builds a new SplashActivity and reads its first started intent without idling,
        // so each of these screens must open during setup.
        fun opened(vararg extras: Pair<String, String>): Intent = shadowOf(splash(*extras)).nextStartedActivity
        fun check(intent: Intent, screen: Class<*>, key: String, value: String) {
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(value, intent.getStringExtra(key))
        }
        check(opened("type" to "elibrary", "id" to "3"), PlayVideoActivity::class.java, "YOUTUBE_LIBRARY_ID", "3")
        check(opened("type" to "question", "id" to "2"), OptimizedGiveAnswerActivity::class.java, "question_id", "2")
        // For gang_question the gang id comes from gang_id rather than id, so 1 is expected and
        // the id of 7 is not.
        check(opened("type" to "gang_question", "gang_id" to "1", "id" to "7"), StudyGangProfileActivity::class.java, "GANG_ID_FOR_API_CALL", "1")
        check(opened("type" to "gang", "id" to "2"), StudyGangProfileActivity::class.java, "GANG_ID_FOR_API_CALL", "2")
        check(opened("type" to "accept", "id" to "2"), MyProfileActivity::class.java, "sender_id", "2")
        check(opened("type" to "request", "id" to "3"), MyProfileActivity::class.java, "sender_id", "3")

        // A message carries the other member as JSON in user. It must reach MessageDetailActivity
        // as a UserData parcelable under PROFILE_DATA, with the JSON id as memberId.
        val chat = opened("type" to "message", "user" to """{"id":"2","first_name":"Bilal","last_name":"Khan","profile_image":""}""")
        assertEquals(MessageDetailActivity::class.java.name, chat.component!!.className)
        val user = chat.getParcelableExtra<UserData>("PROFILE_DATA")!!
        assertEquals(listOf("2", "Bilal", "Khan"), listOf(user.memberId, user.firstName, user.lastName))
    }

    @Test
    fun anUnknownTypeOpensMainActivityAtOnce() {
        // A type with no screen of its own here must start MainActivity during setup and finish
        // the splash, with no two-second wait.
        val splash = splash("type" to "poll", "id" to "4")
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
