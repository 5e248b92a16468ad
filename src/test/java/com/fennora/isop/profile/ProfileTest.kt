/*
 * Robolectric tests for the member profile screen against the stub backend: what another member's
 * profile shows, how the friend state the server reports sets the add-friend button, and how the
 * posts count opens the posts screen. openProfile opens a profile the way the app does and waits
 * until the email field is filled, which is taken as the sign that the profile has loaded. Tests
 * then click views and check the latest toast, the next started intent, or the view model's
 * LiveData. One test sets the static NOTIFICATION_OPEN_FROM_SPLASH flag, and the @After hook
 * clears it so that it cannot carry over into later tests.
 */
package com.fennora.isop.profile

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.GalleryActivity
import com.fennora.isop.activity.MyPersonalPostActivity
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.viewmodel.MyProfileActivityViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.Resource
import com.fennora.isop.elibrary.elibrarylist.datasource.Status
import com.fennora.isop.customviews.RoundedLetterView
import com.fennora.isop.fragment.message.MessageDetailActivity
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.optimization.questionlist.adapter.ClassRoomAdapter
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.waitUntil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val backend = StubBackend()

    @Before fun picasso() = startPicasso()

    /**
     * The flag is static, so without this a test that fails before clearing it would change how
     * back behaves in every later test.
     */
    @After fun clearFlag() { AppText.NOTIFICATION_OPEN_FROM_SPLASH = false }

    /** Opens a member's profile as the app does, and waits until it has loaded. */
    private fun openProfile(memberId: String): MyProfileActivity {
        // A bare activity stands in as the caller; started() hands its started intent, extras
        // included, to the profile.
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        MyProfileActivity.openMyProfileActivity(launcher, memberId)
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java, launcher.started()).setup().get()
        // The email is filled only from loaded member data, so a non-empty email means the profile
        // has arrived.
        waitUntil { profile.text(R.id.txtEmail).isNotEmpty() }
        return profile
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.button(id: Int) = findViewById<Button>(id)
    /**
     * This asks the activity's ViewModelStore for MyProfileActivityViewModel; a model already
     * stored there for this class is returned rather than a new one.
     */
    private fun MyProfileActivity.model() = ViewModelProvider(this).get(MyProfileActivityViewModel::class.java)

    // Job 1: another member's profile, the add-friend button, message, image and back.
    @Test
    fun aMembersProfileShowsTheMemberAndSendsAFriendRequest() {
        backend.signIn("asha@example.com", "asha1234")
        // Member 4 is Farhan, who is not Asha's friend.
        val profile = openProfile("4")
        assertEquals("Farhan Ahmed", profile.text(R.id.txtFullNameTitle))
        assertEquals("BUET", profile.text(R.id.txtSchoolName))
        assertEquals("Lecturer and career counselor.", profile.text(R.id.txtAbout))
        assertEquals("PhD in Computer Science", profile.text(R.id.txtQualification))
        assertEquals("farhan@example.com", profile.text(R.id.txtEmail))
        // Points, posts and friends, in that order.
        assertEquals(listOf("540", "0", "0"), listOf(profile.text(R.id.tvPoint), profile.text(R.id.tvPost), profile.text(R.id.tvFriend)))
        val badge = profile.findViewById<RoundedLetterView>(R.id.tvSubscribeUser)
        assertEquals(View.VISIBLE, badge.visibility)
        // The badge names the subscription, here Premium, in its content description.
        assertEquals("Premium", badge.contentDescription)

        profile.button(R.id.btnMessage).performClick()
        assertEquals(profile.getString(R.string.must_be_friend), ShadowToast.getTextOfLatestToast())
        // Messaging a member who is not a friend shows a toast and starts nothing.
        assertNull(profile.started())

        assertEquals("Add Friend", profile.button(R.id.btnAddFriend).text)
        profile.button(R.id.btnAddFriend).performClick()
        // The label changes to Pending only once the server has answered.
        waitUntil { profile.button(R.id.btnAddFriend).text == "Pending" }
        assertFalse(profile.button(R.id.btnAddFriend).isEnabled)
        assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast())

        profile.findViewById<View>(R.id.profileImage).performClick()
        val gallery = profile.started()!!
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        // Only the end of the URL is checked, since the server's base address comes first.
        assertTrue(gallery.getStringExtra("POSTED_IMAGE_URL")!!.endsWith("uploads/seed-farhan.jpg"))

        // Set as if the profile had been opened from a notification at launch.
        AppText.NOTIFICATION_OPEN_FROM_SPLASH = true
        profile.onBackPressed()
        assertEquals(MainActivity::class.java.name, profile.started()!!.component!!.className)
        assertTrue(profile.isFinishing)
        // Back in this case starts MainActivity, finishes the profile and clears the flag.
        assertFalse(AppText.NOTIFICATION_OPEN_FROM_SPLASH)
    }

    // The friend state the server gives decides the button; a friend can be messaged.
    @Test
    fun theFriendStateDecidesTheButtonAndWhoCanBeMessaged() {
        val asha = backend.signIn("asha@example.com", "asha1234")
        val bilal = openProfile("2")
        // Bilal, a friend, has 2 posts and 1 friend.
        assertEquals(listOf("2", "1"), listOf(bilal.text(R.id.tvPost), bilal.text(R.id.tvFriend)))
        assertEquals("Friend", bilal.button(R.id.btnAddFriend).text)
        // A friend's button reads Friend and cannot be pressed.
        assertFalse(bilal.button(R.id.btnAddFriend).isEnabled)
        bilal.button(R.id.btnMessage).performClick()
        val message = bilal.started()!!
        assertEquals(MessageDetailActivity::class.java.name, message.component!!.className)
        // The message screen gets the member's UserData as a parcelable, here member 2.
        assertEquals("2", message.getParcelableExtra<UserData>("PROFILE_DATA")!!.memberId)

        // Chandni has sent a request: Confirm accepts it, and she can be messaged at once.
        val chandni = openProfile("3")
        // Chandni's own pending request makes the button read Confirm Friend.
        assertEquals("Confirm Friend", chandni.button(R.id.btnAddFriend).text)
        chandni.button(R.id.btnAddFriend).performClick()
        waitUntil { chandni.button(R.id.btnAddFriend).text == "Friend" }
        assertFalse(chandni.button(R.id.btnAddFriend).isEnabled)
        assertEquals("Friend request accepted", ShadowToast.getTextOfLatestToast())
        chandni.button(R.id.btnMessage).performClick()
        assertEquals("3", chandni.started()!!.getParcelableExtra<UserData>("PROFILE_DATA")!!.memberId)

        // A request already sent shows pending; Emily is a mentor.
        backend.api("GET", "friends/5/send", PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())!!.getAuthToken())
        val emily = openProfile("5")
        assertEquals("Pending", emily.button(R.id.btnAddFriend).text)
        assertFalse(emily.button(R.id.btnAddFriend).isEnabled)
        assertEquals("Mentor", emily.findViewById<RoundedLetterView>(R.id.tvSubscribeUser).contentDescription)

        // One's own profile has no add-friend row; back without a notification just closes.
        val own = openProfile(asha.memberId!!)
        // On one's own profile the whole add-friend row is gone, not just disabled.
        assertEquals(View.GONE, own.findViewById<View>(R.id.layoutAdd).visibility)
        own.onBackPressed()
        assertTrue(own.isFinishing)
        // Without the notification flag, back starts nothing.
        assertNull(own.started())
    }

    // A refused request (the member has meanwhile sent one) shows the server's reason and keeps the button.
    @Test
    fun aRefusedFriendRequestShowsTheReasonAndKeepsTheButton() {
        backend.signIn("asha@example.com", "asha1234")
        // Farhan's profile is loaded while no request exists, so its button reads Add Friend.
        val farhan = openProfile("4")
        val farhanToken = backend.login("farhan@example.com", "farhan1234").accessToken
        // Farhan sends Asha a request through the API after the profile has loaded, so the screen
        // does not know of it.
        backend.api("GET", "friends/1/send", farhanToken)
        farhan.button(R.id.btnAddFriend).performClick()
        // The toast carries the server's refusal text.
        waitUntil { ShadowToast.getTextOfLatestToast() == "This member has already sent you a friend request." }
        assertEquals("Add Friend", farhan.button(R.id.btnAddFriend).text)
        assertTrue(farhan.button(R.id.btnAddFriend).isEnabled)
        assertEquals(Status.ERROR, farhan.model().friendRequestData.value!!.status)
        // The error is held in friendRequestData alone; userData stays SUCCESS, so the profile is
        // not replaced by the error.
        assertEquals(Status.SUCCESS, farhan.model().userData.value!!.status)
    }

    @Test
    fun aProfileWithoutAPictureShows() {
        backend.signIn("asha@example.com", "asha1234")
        val profile = openProfile("4")
        (profile.model().userData as MutableLiveData<Resource<UserData>>).value = Resource.success(UserData(email = "dev@example.com", profileImage = null))
        // A null profile image must not keep the rest of the profile from being shown.
        assertEquals("dev@example.com", profile.text(R.id.txtEmail))
    }

    private fun postsShown(activity: MyPersonalPostActivity): List<String?> {
        // single() fails unless the activity holds exactly one OptimizeClassRoomFragment.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<OptimizeClassRoomFragment>().single()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.questionRecyclerView)
        // orEmpty turns a missing list into no titles, and a missing item maps to a null title.
        return (list.adapter as ClassRoomAdapter).currentList.orEmpty().map { it?.qTitle }
    }

    // Job 2: the posts count opens the member's own posts.
    @Test
    fun thePostsCountOpensTheMembersPosts() {
        val asha = backend.signIn("asha@example.com", "asha1234")
        val own = openProfile(asha.memberId!!)
        // The posts count on one's own profile opens the posts screen.
        own.findViewById<View>(R.id.r1PostLayout).performClick()
        val intent = own.started()!!
        assertEquals(MyPersonalPostActivity::class.java.name, intent.component!!.className)
        val posts = Robolectric.buildActivity(MyPersonalPostActivity::class.java, intent).setup().get()
        waitUntil { postsShown(posts).isNotEmpty() }
        // Asha's own two posts, in the order shown.
        assertEquals(listOf("Group study schedule for this week", "How do I integrate x times e^x?"), postsShown(posts))
    }

    // A friend's posts open; anyone else's are refused with the toast.
    @Test
    fun onlyAFriendsPostsCanBeOpened() {
        backend.signIn("asha@example.com", "asha1234")
        val farhan = openProfile("4")
        farhan.findViewById<View>(R.id.r1PostLayout).performClick()
        // A non-friend's posts count shows this toast and starts nothing.
        assertEquals(farhan.getString(R.string.must_be_friend_to_view_question), ShadowToast.getTextOfLatestToast())
        assertNull(farhan.started())

        val bilal = openProfile("2")
        bilal.findViewById<View>(R.id.r1PostLayout).performClick()
        val intent = bilal.started()!!
        assertEquals(MyPersonalPostActivity::class.java.name, intent.component!!.className)
        val posts = Robolectric.buildActivity(MyPersonalPostActivity::class.java, intent).setup().get()
        waitUntil { postsShown(posts).isNotEmpty() }
        // Bilal's two posts, in the order shown.
        assertEquals(listOf("Share your favourite algorithms book", "Process vs thread?"), postsShown(posts))
    }
}
