/*
 * Receives Firebase Cloud Messaging pushes and turns those that carry both a notification part and
 * a non-empty data map into system notifications, choosing the screen a tap opens from the data's
 * "type" key. onMessageReceived picks the target activity and its extras, and sendNotification
 * builds the notification and posts it on the "my_channel" channel. The companion object holds a
 * shared PreferenceHelper, set in onCreate, that stores the FCM token and the last message sender
 * id. While that helper is null, token reads return null and writes are dropped. A "message" push
 * for the chat that is already open is sent as an in-app broadcast instead of a notification.
 */
package com.fennora.isop.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.activity.MyProfileActivity
import com.fennora.isop.datamanager.DataManager
import com.fennora.isop.elibrary.elibrarylist.ui.detailactivity.PlayVideoActivity
import com.fennora.isop.fragment.message.MessageDetailActivity
import com.fennora.isop.helper.AppController
import com.fennora.isop.helper.Logger
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.optimization.questionlist.ui.OptimizedGiveAnswerActivity
import com.fennora.isop.studygang.activity.StudyGangProfileActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import kotlin.random.Random

class FirebaseService : FirebaseMessagingService() {

    /**
     * Called before every post; on Android, creating a channel whose id already exists does not
     * reset the settings the user has chosen for that channel.
     */
    private fun createNotificationChannel(manager: NotificationManager) {
        val NOTIFICATION_CHANNEL_ID = "my_channel"
        val notificationChannel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "ISOP",
            NotificationManager.IMPORTANCE_HIGH
        )

        // Configure the notification channel.
        notificationChannel.description = "My channel description"
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.GREEN
        manager.createNotificationChannel(notificationChannel)
    }

    /**
     * Posts one notification whose tap launches targetIntent; a null title or body just leaves
     * that line of the notification empty.
     */
    private fun sendNotification(title: String?, messageBody: String?, targetIntent: Intent) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val NOTIFICATION_CHANNEL_ID = "my_channel"
        // Random id so that each notification is shown separately
        val notificationId = Random.nextInt()

        // Notification channels exist only from Android O (API 26); older versions ignore the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager);
        }
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // If the target activity is already in the task, the activities above it are closed and it
        // is brought to the front.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The random notificationId is also the request code, so two notifications for the same
        // activity get separate PendingIntents instead of sharing one; FLAG_ONE_SHOT lets each be
        // sent once, and FLAG_IMMUTABLE stops its extras being changed.
        val contentIntent = PendingIntent.getActivity(this, notificationId, targetIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val notificationBuilder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(messageBody)
        notificationBuilder.setSmallIcon(R.drawable.ic_notifications_black_24dp)
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSound(defaultSoundUri)
        notificationBuilder.setContentIntent(contentIntent)
        // Tag plus id identify a notification, so with a fresh random id each post is added
        // alongside earlier ones instead of replacing them.
        notificationManager.notify(FCM_TAG, notificationId, notificationBuilder.build())
    }

    /**
     * Called when FCM drops pending messages for this device; they are only logged, so those
     * pushes never produce a notification.
     */
    override fun onDeletedMessages() {
        Logger.e("SplashActivity", "Pending message deleted")
        super.onDeletedMessages()
    }

    /**
     * Nothing is shown for data-only pushes or for notification pushes with an empty data map; FCM
     * itself displays notification pushes while the app is in the background, without calling this
     * method.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        remoteMessage.notification?.let {
            val title = it.title
            val message = it.body
            val data = remoteMessage.data

            if (data.isNotEmpty()) {
                Logger.e(FCM_TAG, "Message data payload: " + remoteMessage.data)
                // Each known type returns after handling, so only a missing or unknown type
                // reaches the MainActivity fallback at the end.
                if (data["type"] != null) {
                    val type = data["type"]!!
                    when (type) {
                        "question" -> {
                            val intent = Intent(this, OptimizedGiveAnswerActivity::class.java)
                            // If the data has no "id", the extra is put as null.
                            intent.putExtra("question_id", data["id"])
                            sendNotification(title, message, intent)
                            return
                        }
                        "request" -> {
                            val intent = Intent(this, MyProfileActivity::class.java)
                            intent.putExtra("sender_id", data["id"])
                            sendNotification(title, message, intent)
                            return
                        }
                        "accept" -> {
                            val intent = Intent(this, MyProfileActivity::class.java)
                            intent.putExtra("sender_id", data["id"])
                            sendNotification(title, message, intent)
                            return
                        }
                        "message" -> {
                            // data["user"] must be present and hold a JSON object; a missing key
                            // throws NullPointerException and malformed text throws JSONException.
                            val user = DataManager.INSTANCE.parseUserData(JSONObject(data["user"]!!))
                            // If the chat screen is open and its stored RECEIVER_ID matches this
                            // sender, no notification is posted; with Kotlin's nullable equals, a
                            // null memberId also matches a null stored id.
                            if(AppController.isMessageDetail){
                                if(user?.memberId.equals(helper?.getString("RECEIVER_ID"))){
                                    val filteredIntent = Intent("com.current.chat.intent.filter")
                                    filteredIntent.putExtra("CURRENT_CHAT", message)
                                    filteredIntent.putExtra("MESSAGE_SENDER_ID", user?.memberId)
                                    // Only a receiver registered for the
                                    // "com.current.chat.intent.filter" action in this process gets
                                    // the text and sender id.
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(filteredIntent)
                                }else{
                                    // The sender id is kept in preferences under OTHER_SENDER_ID
                                    // before the notification is posted.
                                    helper?.putString("OTHER_SENDER_ID", user?.memberId)
                                    val intent = Intent(this, MessageDetailActivity::class.java)
                                    intent.putExtra("PROFILE_DATA", user)
                                    sendNotification(title, message, intent)
                                }
                            }else{
                                helper?.putString("OTHER_SENDER_ID", user?.memberId)
                                val intent = Intent(this, MessageDetailActivity::class.java)
                                intent.putExtra("PROFILE_DATA", user)
                                sendNotification(title, message, intent)
                            }
                            return
                        }
                        "gang_question" -> {
                            val intent = Intent(this, StudyGangProfileActivity::class.java)
                            // "gang_question" reads its gang id from "gang_id", while "gang" below
                            // reads it from "id"; both fill the same extra.
                            intent.putExtra("GANG_ID_FOR_API_CALL", data["gang_id"])
                            sendNotification(title, message, intent)
                            return
                        }
                        "gang" -> {
                            val intent = Intent(this, StudyGangProfileActivity::class.java)
                            intent.putExtra("GANG_ID_FOR_API_CALL", data["id"])
                            sendNotification(title, message, intent)
                            return
                        }
                        "elibrary" -> {
                            val intent = Intent(this, PlayVideoActivity::class.java)
                            intent.putExtra("YOUTUBE_LIBRARY_ID", data["id"])
                            sendNotification(title, message, intent)
                            return
                        }
                    }
                }
                // Opens the main screen when there is no type or the type is not one of those
                // handled above.
                sendNotification(title, message, Intent(this, MainActivity::class.java))
            }
        }
    }

    companion object {
        const val FCM_TAG = "MyFirebaseMsgService"
        /**
         * Set by the splash and, for a process where no screen has run, by the service itself.
         */
        var helper: PreferenceHelper? = null

        /**
         * This property has no backing field, so every read and write goes to the
         * "UPDATED_FCM_TOKEN" preference through helper.
         */
        var token: String?
            get() = helper?.getString("UPDATED_FCM_TOKEN")
            set(refreshedToken) {
                helper?.putString("UPDATED_FCM_TOKEN", refreshedToken)
            }
    }

    override fun onCreate() {
        super.onCreate()
        // Setting helper here lets the token and sender-id writes work even when the process was
        // started only for this service.
        helper = PreferenceHelper.getInstance(this)
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        // The refreshed token is only saved locally through the token setter.
        token = newToken
    }

}
