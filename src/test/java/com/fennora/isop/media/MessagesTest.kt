/*
 * Tests messaging and notifications under Robolectric against the stubbed backend. It covers the
 * message and notification lists opened from MainActivity's header, the chat screen
 * MessageDetailActivity, and pushes handed to FirebaseService. Each test starts from freshProcess,
 * signs in, then opens a header page through openPage or a chat through openChat. openChat also
 * stores its ActivityController in `screen` for later lifecycle calls. Server state is checked
 * with direct API calls, either as the signed-in member or as another member logged in through the
 * backend rule. Notifications posted by pushes are read back from the shadowed NotificationManager
 * through tray.
 */
package com.fennora.isop.media

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.StubBackend
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.activity.SplashActivity
import com.fennora.isop.call
import com.fennora.isop.elibrary.elibrarylist.ui.detailactivity.PlayVideoActivity
import com.fennora.isop.fcm.FirebaseService
import com.fennora.isop.fragment.message.MessageDetailActivity
import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.optimization.questionlist.adapter.ClassRoomAdapter
import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.optimization.questionlist.ui.OptimizeClassRoomFragment
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import com.fennora.isop.waitUntil
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    @get:Rule
    val backend = StubBackend()

    /**
     * A getter, so each read fetches the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so static flags are cleared before any screen or service is built.
     */
    @Before
    fun startFresh() = freshProcess()

    /** Opens the header's message or notification page of MainActivity. */
    private fun openPage(main: MainActivity, header: Int): RecyclerView {
        // header is the id of the message or notification header. Both open
        // OptimizeClassRoomFragment, and the test waits for it before reading its list.
        main.findViewById<View>(header).performClick()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.contentFrame) is OptimizeClassRoomFragment }
        return main.supportFragmentManager.findFragmentById(R.id.contentFrame)!!.requireView().findViewById(R.id.questionRecyclerView)
    }

    private fun rows(list: RecyclerView) = (list.adapter as ClassRoomAdapter).currentList.orEmpty()

    /**
     * A row whose background is not a ColorDrawable counts as 0, the value read rows are expected
     * to have.
     */
    private fun background(row: View) = (row.background as? ColorDrawable)?.color ?: 0

    /**
     * The color unread rows are expected to use, compared with background().
     */
    private val unread get() = ContextCompat.getColor(app, R.color.gray_14pc)

    /**
     * Set by openChat; only the resume test uses it, to pause and resume the chat.
     */
    private lateinit var screen: ActivityController<MessageDetailActivity>

    /** The chat with a member, opened with the member's profile as MyProfileActivity's message button does. */
    private fun openChat(memberId: String): Pair<MessageDetailActivity, RecyclerView> {
        // Fetches the member's profile from the server, so the intent carries the same data a
        // profile screen would pass.
        val member = call { api().apiService.getProfileDetail(memberId).data }
        // PROFILE_DATA holds the chat partner. The controller is saved to screen before get()
        // returns the activity.
        val chat = Robolectric.buildActivity(MessageDetailActivity::class.java,
            Intent(app, MessageDetailActivity::class.java).putExtra("PROFILE_DATA", member)).setup().also { screen = it }.get()
        return chat to chat.findViewById(R.id.msgListView)
    }

    /**
     * Scrolls to and binds the row before reading one of its text views, so positions off screen
     * can still be read.
     */
    private fun RecyclerView.text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    /**
     * The gcm.n.title and gcm.n.body entries make RemoteMessage expose a notification with that
     * title and body, which later tests read back. Each pair is added as a plain string entry.
     */
    private fun push(title: String, body: String, vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1"); putString("gcm.n.title", title); putString("gcm.n.body", body)
        data.forEach { putString(it.first, it.second) }
    })

    /**
     * The user JSON a message push carries, with an empty profile image.
     */
    private fun user(id: String, first: String, last: String) =
        """{"id":"$id","first_name":"$first","last_name":"$last","profile_image":""}"""

    /** The app's start (SplashActivity) and the push service as the system creates it. */
    private fun pushService(): FirebaseService {
        // The splash screen runs first, as the app's start, before the service is created the way
        // the system would.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return Robolectric.buildService(FirebaseService::class.java).create().get()
    }

    private val tray get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun theMessageListShowsEachConversationAndATapMarksItReadAndOpensTheChat() {
        backend.signIn("asha@example.com", "asha1234")
        val list = openPage(openMain(), R.id.headerMsgLayout)
        // Three conversations are expected from the seed.
        waitUntil { rows(list).size == 3 }
        assertEquals("Chandni Das", list.text(0, R.id.senderName))
        assertEquals("Hi Asha, can I join your math gang?", list.text(0, R.id.tvRecentMessage))
        // Chandni's conversation is unread and shows the gray background. Farhan's is read and has
        // no color (0).
        assertEquals(unread, background(list.row(0)))
        assertEquals("Farhan Ahmed", list.text(1, R.id.senderName))
        assertEquals("Sure, send it over by Friday.", list.text(1, R.id.tvRecentMessage))
        assertEquals(0, background(list.row(1)))
        // Two unread messages before the tap; the count should drop to 1 once this conversation is
        // marked read.
        assertEquals(2, call { api().apiService.getMessageCount().messageCount })

        list.row(0).performClick()
        // The list's context is MainActivity, whose shadow records the intent started by the row
        // click.
        val opened = shadowOf(list.context as MainActivity).nextStartedActivity
        assertEquals(MessageDetailActivity::class.java.name, opened.component!!.className)
        // The chat opens with the row's Questions parcel, whose user is member 3.
        assertEquals("3", opened.getParcelableExtra<Questions>("Question")!!.user!!.memberId)
        // Marking read reaches the server asynchronously, so the count is polled. Rebinding row 0
        // then shows the read background.
        waitUntil { call { api().apiService.getMessageCount().messageCount } == 1 }
        assertEquals(0, background(list.row(0)))
    }

    @Test
    fun theChatShowsTheConversationAndTheSendButtonSendsAtOnce() {
        backend.signIn("asha@example.com", "asha1234")
        val (chat, list) = openChat("2")
        waitUntil { list.adapter!!.itemCount == 2 }
        // Position 0 holds the newest message, so the chat runs newest first.
        assertEquals("Yes, see you on Tuesday!", list.text(0, R.id.tvReceivedMessage))
        assertEquals("Hi Bilal, are you joining the study session?", list.text(1, R.id.tvSentMessage))

        val text = chat.findViewById<EditText>(R.id.chatText)
        text.setText("Tuesday at five?")
        chat.findViewById<View>(R.id.buttonSend).performClick()
        // The new message shows at once, before any server reply, so the count is checked without
        // waiting.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Tuesday at five?", list.text(0, R.id.tvSentMessage))
        assertEquals("", text.text.toString())

        // The server keeps it: it tops Bilal's message list, unread, and counts in his unread messages.
        val bilal = WebServiceModule(backend.login("bilal@example.com", "bilal1234").accessToken)
        // A lambda, so each call fetches Bilal's first chat page fresh while polling.
        val bilalsList = { call { bilal.getClassRoomService().getQuestionList("chat", 10, "", 1).blockingFirst().questions } }
        waitUntil { bilalsList().first().lastMessage == "Tuesday at five?" }
        assertEquals(false, bilalsList().first().messageSeen)
        assertEquals(2, call { bilal.apiService.getMessageCount().messageCount })
    }

    @Test
    fun enterSendsTooButABlankMessageIsNotSent() {
        backend.signIn("asha@example.com", "asha1234")
        val (chat, list) = openChat("2")
        waitUntil { list.adapter!!.itemCount == 2 }
        val text = chat.findViewById<EditText>(R.id.chatText)

        text.setText("   ")
        chat.findViewById<View>(R.id.buttonSend).performClick()
        // Whitespace-only text is rejected with a toast and nothing is added.
        assertEquals("Enter a message", ShadowToast.getTextOfLatestToast())
        assertEquals(2, list.adapter!!.itemCount)

        text.setText("See you there")
        // Only the ACTION_DOWN event of Enter is dispatched, and that alone sends the message.
        text.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("See you there", list.text(0, R.id.tvSentMessage))
        assertEquals("", text.text.toString())
        // Reads the first page of 10 of the conversation with member 2, as the server holds it.
        val conversation = { call { api().apiService.getChatListData("2", 10, 1).chatData.map { it.message } } }
        waitUntil { conversation().size == 3 }
        assertEquals(listOf("See you there", "Yes, see you on Tuesday!", "Hi Bilal, are you joining the study session?"), conversation())
    }

    @Test
    fun olderMessagesLoadOnScrollAndTheFooterRetryAddsAFailedPageInPlace() {
        backend.signIn("asha@example.com", "asha1234")
        val bilal = WebServiceModule(backend.login("bilal@example.com", "bilal1234").accessToken)
        // Bilal sends ten messages to member 1, the signed-in member. They fill a page of 10, so
        // the two seeded messages move to the second page.
        for (i in 1..10) call { bilal.apiService.sendChatMessage("1", "Note $i") }
        val stub = StubState(backend.server)
        val (_, list) = openChat("2")
        // 11 is the ten new messages plus the footer row at position 10.
        waitUntil { list.adapter!!.itemCount == 11 }

        // Reaching the top of the first page asks for the next, which the server refuses.
        stub.refuseAll()
        // Note 10 is the newest message, at position 0.
        assertEquals("Note 10", list.text(0, R.id.tvReceivedMessage))
        waitUntil { list.row(10).findViewById<Button>(R.id.retryLoadingButton).visibility == View.VISIBLE }
        // The footer shows the error text of the failed request.
        assertEquals("Unauthenticated.", list.text(10, R.id.errorMessageTextView))

        stub.admitAgain()
        list.row(10).findViewById<Button>(R.id.retryLoadingButton).performClick()
        waitUntil { list.adapter!!.itemCount >= 12 }
        // Exactly 12: the footer is replaced by the two older messages rather than kept next to
        // them.
        assertEquals(12, list.adapter!!.itemCount)
        // The older page lands after Note 1, at positions 10 and 11, in the footer's place.
        assertEquals("Yes, see you on Tuesday!", list.text(10, R.id.tvReceivedMessage))
        assertEquals("Hi Bilal, are you joining the study session?", list.text(11, R.id.tvSentMessage))
    }

    @Test
    fun aPageWhoseNewestMessageHasNoDateShowsEveryMessage() {
        backend.signIn("asha@example.com", "asha1234")
        // Removes the date from the newest message of the chat's only page.
        StubState(backend.server).undate("Yes, see you on Tuesday!")
        val (_, list) = openChat("2")
        waitUntil { list.adapter!!.itemCount > 0 }
        // Both messages are still shown even though the newest one has no date.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Hi Bilal, are you joining the study session?", list.text(1, R.id.tvSentMessage))
    }

    @Test
    fun aResumeBelowApi23ReloadsTheChatWithoutDoublingIt() {
        backend.signIn("asha@example.com", "asha1234")
        val (_, list) = openChat("2")
        waitUntil { list.adapter!!.itemCount == 2 }
        // Bilal writes while the chat is in the background; his push names him.
        PreferenceHelper.getInstance(app)!!.putString("OTHER_SENDER_ID", "2")
        val bilal = WebServiceModule(backend.login("bilal@example.com", "bilal1234").accessToken)
        call { bilal.apiService.sendChatMessage("1", "Back soon") }
        // SDK_INT is forced to 22 only while the chat resumes, and finally restores it so later
        // code sees the real level.
        screen.pause()
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        try { screen.resume() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        waitUntil { list.adapter!!.itemCount >= 3 }
        // Exactly 3: the resume reloads the list, replacing the two shown messages instead of
        // adding all three after them.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Back soon", list.text(0, R.id.tvReceivedMessage))
    }

    @Test
    fun aMessagePushedForTheOpenChatShowsInItWhileAnotherChatsGoesToTheTray() {
        backend.signIn("asha@example.com", "asha1234")
        val service = pushService()
        val (_, list) = openChat("2")
        waitUntil { list.adapter!!.itemCount == 2 }

        service.onMessageReceived(push("Bilal Khan", "Running late", "type" to "message", "user" to user("2", "Bilal", "Khan")))
        // A message from the open chat's partner is added to the chat and posts no notification.
        waitUntil { list.adapter!!.itemCount == 3 }
        assertEquals("Running late", list.text(0, R.id.tvReceivedMessage))
        assertEquals(0, tray.allNotifications.size)

        service.onMessageReceived(push("Chandni Das", "Are you there?", "type" to "message", "user" to user("3", "Chandni", "Das")))
        // A message from another member goes to the tray instead.
        assertEquals(1, tray.allNotifications.size)
        val opens = shadowOf(tray.allNotifications[0].contentIntent).savedIntent
        assertEquals(MessageDetailActivity::class.java.name, opens.component!!.className)
        // Tapping that notification opens member 3's chat with their profile parcel.
        assertEquals("3", opens.getParcelableExtra<UserData>("PROFILE_DATA")!!.memberId)
        // Waits once, then checks that Chandni's message did not land in Bilal's chat: the count
        // stays 3.
        waitUntil { true }
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun aNotificationTapMarksItReadAndOpensTheScreenItNames() {
        backend.signIn("asha@example.com", "asha1234")
        val main = openMain()
        val list = openPage(main, R.id.headerNotificationLayout)
        // Four seeded notifications: the first is read and the second, a friend request, is
        // unread.
        waitUntil { rows(list).size == 4 }
        assertEquals("Chandni Das wants to join Math Wizards", list.text(0, R.id.senderName))
        assertEquals(0, background(list.row(0)))
        assertEquals("Chandni Das sent you a friend request", list.text(1, R.id.senderName))
        assertEquals(unread, background(list.row(1)))
        assertEquals(2, call { api().apiService.getNotificationCount().notificationCount })

        list.row(1).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(MyProfileActivity::class.java.name, opened.component!!.className)
        // sender_id carries the requesting member, 3.
        assertEquals("3", opened.getStringExtra("sender_id"))
        // The read mark reaches the server asynchronously, so the count is polled from 2 down to 1
        // before row 1 is rebound.
        waitUntil { call { api().apiService.getNotificationCount().notificationCount } == 1 }
        assertEquals(0, background(list.row(1)))
    }

    @Test
    fun eachNotificationTypeOpensItsOwnScreen() {
        backend.signIn("asha@example.com", "asha1234")
        val stub = StubState(backend.server)
        // Three notifications are added on top of the seed's four, giving the seven rows awaited
        // below.
        stub.notify(1, 2, "accept", "2", "Bilal Khan accepted your friend request")
        stub.notify(1, 2, "gang_question", "6", "Bilal Khan posted in Code Crafters")
        stub.notify(1, 4, "elibrary", "2", "A new video: The Essence of Calculus")
        val main = openMain()
        val list = openPage(main, R.id.headerNotificationLayout)
        waitUntil { rows(list).size == 7 }

        // Screen, extra key and id for the first six rows, newest first: the three added here in
        // reverse order, then the seed's. A gang_question row opens the question, while the push
        // test expects a gang_question push to open the gang.
        val expected = listOf(
            Triple(PlayVideoActivity::class.java, "YOUTUBE_LIBRARY_ID", "2"),
            Triple(OptimizedGiveAnswerActivity::class.java, "question_id", "6"),
            Triple(MyProfileActivity::class.java, "sender_id", "2"),
            Triple(StudyGangProfileActivity::class.java, "GANG_ID_FOR_API_CALL", "1"),
            Triple(MyProfileActivity::class.java, "sender_id", "3"),
            Triple(OptimizedGiveAnswerActivity::class.java, "question_id", "1"))
        // Each click records one intent, and nextStartedActivity takes it off the queue, so each
        // row's intent is read in turn.
        expected.forEachIndexed { i, (screen, key, id) ->
            list.row(i).performClick()
            val opened = shadowOf(main).nextStartedActivity
            assertEquals("row $i", screen.name, opened.component!!.className)
            assertEquals("row $i", id, opened.getStringExtra(key))
        }
    }

    @Test
    fun eachPushTypeBecomesANotificationThatOpensItsScreenAndANewTokenIsKept() {
        backend.signIn("asha@example.com", "asha1234")
        val service = pushService()
        // Each push has its own title, because posted notifications are matched to pushes by
        // title.
        val expected = listOf(
            Triple(push("question", "Bilal answered", "type" to "question", "id" to "1"), OptimizedGiveAnswerActivity::class.java, "question_id" to "1"),
            Triple(push("request", "Chandni sent a request", "type" to "request", "id" to "3"), MyProfileActivity::class.java, "sender_id" to "3"),
            Triple(push("accept", "Bilal accepted", "type" to "accept", "id" to "2"), MyProfileActivity::class.java, "sender_id" to "2"),
            Triple(push("gang_question", "New gang post", "type" to "gang_question", "id" to "6", "gang_id" to "2"), StudyGangProfileActivity::class.java, "GANG_ID_FOR_API_CALL" to "2"),
            Triple(push("gang", "Join approved", "type" to "gang", "id" to "1"), StudyGangProfileActivity::class.java, "GANG_ID_FOR_API_CALL" to "1"),
            Triple(push("elibrary", "New video", "type" to "elibrary", "id" to "2"), PlayVideoActivity::class.java, "YOUTUBE_LIBRARY_ID" to "2"),
            Triple(push("message", "Are you there?", "type" to "message", "user" to user("3", "Chandni", "Das")), MessageDetailActivity::class.java, "PROFILE_DATA" to "3"))
        expected.forEach { (message, _, _) -> service.onMessageReceived(message) }

        // Keyed by title. Duplicate titles would collapse into one entry and fail the size check
        // below.
        val posted = tray.allNotifications.associateBy { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }
        assertEquals(expected.size, posted.size)
        expected.forEach { (message, screen, extra) ->
            val opens = shadowOf(posted.getValue(message.notification!!.title!!).contentIntent).savedIntent
            assertEquals(message.notification!!.title, screen.name, opens.component!!.className)
            // A message push carries the sender as a UserData parcel; every other type carries a
            // string id.
            val value = if (extra.first == "PROFILE_DATA") opens.getParcelableExtra<UserData>(extra.first)!!.memberId else opens.getStringExtra(extra.first)
            assertEquals(message.notification!!.title, extra.second, value)
            assertEquals(message.notification!!.body, posted.getValue(message.notification!!.title!!).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        }

        // A new token is kept in preferences under UPDATED_FCM_TOKEN.
        service.onNewToken("fcm-token-2")
        assertEquals("fcm-token-2", PreferenceHelper.getInstance(app)!!.getString("UPDATED_FCM_TOKEN"))
    }

    @Test
    fun aPushServiceStartedBeforeAnyScreenKeepsTheNewToken() {
        // A fresh process: FCM starts the service and no screen of the app has run.
        FirebaseService.helper = null
        Robolectric.buildService(FirebaseService::class.java).create().get().onNewToken("fcm-token-3")
        assertEquals("fcm-token-3", PreferenceHelper.getInstance(app)!!.getString("UPDATED_FCM_TOKEN"))
    }
}
