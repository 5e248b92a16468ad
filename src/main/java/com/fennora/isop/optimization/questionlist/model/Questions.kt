/*
 * Holds, in one Parcelable data class, the fields of several kinds of records: question, answer,
 * reply, chat conversation and notification. Gson fills it from JSON through the @SerializedName
 * keys, and Android components pass it between each other through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order. Strings are written
 * bare, while each nullable Int, Boolean or nested Parcelable gets an int presence flag before its
 * value. Any change to the constructor needs matching edits in both methods.
 */
package com.fennora.isop.optimization.questionlist.model

import android.os.Parcel
import android.os.Parcelable

import com.fennora.isop.fragment.signinsignup.model.UserData
import com.fennora.isop.studygang.model.GangData

import com.google.gson.annotations.SerializedName

data class Questions(
    @SerializedName(value = "q_id")
    var qId: String?,
    @SerializedName(value = "subject")
    val qaSubject: String?,
    @SerializedName(value = "category")
    val qCategory: String?,
    @SerializedName(value = "title")
    val qTitle: String?,
    @SerializedName(value = "description")
    val qDescription: String?,
    @SerializedName(value = "image")
    val qQuestionImage: String?,
    @SerializedName(value = "posted_date")
    val questionAnswerReplyPostedDate: String?,
    @SerializedName(value = "answerCount")
    var qAnswerCount: String?,
    @SerializedName(value = "likesCount")
    var qLikeCount: Int?,
    @SerializedName(value = "liked")
    var questionAnswerIsLiked: Boolean?,

    val user: UserData?,
    val gang: GangData?,

    //chat messages data
    @SerializedName(value = "conversation_id")
    val conversationId: String?,
    @SerializedName(value = "last_message")
    val lastMessage: String?,
    @SerializedName(value = "message_seen")
    var messageSeen: Boolean?,

    @SerializedName(value = "id")
    var notificationAndAnswerId: String?,
    val notification: String?,
    @SerializedName(value = "notification_type")
    val notificationType: NotificationType?,
    @SerializedName(value = "notification_date")
    val notificationDate: String?,
    @SerializedName(value = "status")
    var notificationStatus: Int?,
    @SerializedName(value = "answer")
    val answer: String?,
    @SerializedName(value = "answer_image")
    val answerImage: String?,
    @SerializedName(value = "likes")
    var answerLikesCount: Int?,
    @SerializedName(value = "repliesCount")
    var answerRepliesCount: Int? = 0,
    @SerializedName(value = "reply_id")
    var replyId: String?,

    @SerializedName(value = "replyanswer")
    val replyAnswer: String?,
    @SerializedName(value = "replyanswer_image")
    var replyAnswerImage: String?,
    @SerializedName(value = "replied_by")
    val repliedBy: UserData?
): Parcelable {

    // The companion is named CREATOR so the class exposes the static CREATOR field that Parcel
    // looks up when it rebuilds the object.
    companion object CREATOR : Parcelable.Creator<Questions> {
        override fun createFromParcel(parcel: Parcel): Questions {
            // Arguments are positional, so each read must match the write at the same position in
            // writeToParcel. For qLikeCount = 5 the parcel holds 1 then 5: the flag read sees 1
            // and the next readInt returns 5. A null value leaves only the 0 flag, and that is the
            // only int read for it.
            return Questions(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) UserData.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) GangData.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) NotificationType.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) UserData.CREATOR.createFromParcel(parcel) else null
            )
        }

        /**
         * Slots start as null and the caller fills them.
         */
        override fun newArray(size: Int): Array<Questions?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // The flags argument is ignored, and every nested object is written with flags 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qId)
        parcel.writeString(qaSubject)
        parcel.writeString(qCategory)
        parcel.writeString(qTitle)
        parcel.writeString(qDescription)
        parcel.writeString(qQuestionImage)
        parcel.writeString(questionAnswerReplyPostedDate)
        parcel.writeString(qAnswerCount)
        // qLikeCount is a public var, so Kotlin cannot smart-cast it after the null check, and the
        // non-null assertion is needed to read it.
        if(qLikeCount !=null) {
            parcel.writeInt(1)
            parcel.writeInt(qLikeCount!!)
        }else
            parcel.writeInt(0)

        // A Boolean takes two ints: true becomes 1,1, false becomes 1,0 and null becomes a single
        // 0.
        if(questionAnswerIsLiked !=null) {
            parcel.writeInt(1)
            parcel.writeInt(if(questionAnswerIsLiked!!) 1 else 0)
        }else
            parcel.writeInt(0)

        // user is a val, so the smart cast allows a direct call. Its own writeToParcel must mirror
        // UserData.CREATOR for the reads that follow to stay aligned.
        if(user !=null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        }else
            parcel.writeInt(0)


        if(gang !=null) {
            parcel.writeInt(1)
            gang.writeToParcel(parcel, 0)
        }else
            parcel.writeInt(0)

        parcel.writeString(conversationId)
        parcel.writeString(lastMessage)
        if(messageSeen !=null) {
            parcel.writeInt(1)
            parcel.writeInt(if(messageSeen!!) 1 else 0)
        }else
            parcel.writeInt(0)

        // The JSON key id feeds notificationAndAnswerId. It is written here, between messageSeen
        // and notification, and the reader expects it at that same position.
        parcel.writeString(notificationAndAnswerId)
        parcel.writeString(notification)
        if(notificationType !=null) {
            parcel.writeInt(1)
            notificationType.writeToParcel(parcel, 0)
        }else
            parcel.writeInt(0)

        parcel.writeString(notificationDate)
        if(notificationStatus !=null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationStatus!!)
        }else
            parcel.writeInt(0)

        parcel.writeString(answer)
        parcel.writeString(answerImage)
        if(answerLikesCount !=null) {
            parcel.writeInt(1)
            parcel.writeInt(answerLikesCount!!)
        }else
            parcel.writeInt(0)

        // answerRepliesCount defaults to 0 only when a Kotlin caller omits it. It can still be
        // null, so it keeps the flag form.
        if(answerRepliesCount !=null) {
            parcel.writeInt(1)
            parcel.writeInt(answerRepliesCount!!)
        }else
            parcel.writeInt(0)

        parcel.writeString(replyId)
        parcel.writeString(replyAnswer)
        parcel.writeString(replyAnswerImage)
        // repliedBy is the last entry, so a new field must be appended after it in both this
        // method and createFromParcel.
        if(repliedBy !=null) {
            parcel.writeInt(1)
            repliedBy.writeToParcel(parcel, 0)

        }else
            parcel.writeInt(0)
    }
}
