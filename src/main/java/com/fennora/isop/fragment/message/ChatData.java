/*
 * Chat message model for Gson: each SerializedName gives the JSON key of a snake_case field, and
 * the other fields map by their own names. messageDate and messageId have getters but no setters.
 * The Parcelable side carries only a single int through the parcel, so a ChatData rebuilt by
 * Creator has every field at its default rather than the values of the object that was written.
 */
package com.fennora.isop.fragment.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennora.isop.fragment.signinsignup.model.UserData;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ChatData implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Creator();
    private String message;
    @SerializedName("message_date")
    private String messageDate;
    @SerializedName("message_id")
    private Integer messageId;
    @SerializedName("message_status")
    private Integer messageStatus;
    private UserData receiver;
    private UserData sender;
    @SerializedName("sent_received")
    private String sentReceived;
    /**
     * Starts as FALSE rather than null, unlike the other fields, so getShowImage returns null only
     * after setShowImage(null).
     */
    private Boolean showImage = Boolean.FALSE;

    @Override
    public int describeContents() {
        return 0;
    }

    public ChatData() {
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getMessageDate() {
        return this.messageDate;
    }

    public final Integer getMessageId() {
        return this.messageId;
    }

    public final Integer getMessageStatus() {
        return this.messageStatus;
    }

    public final UserData getReceiver() {
        return this.receiver;
    }

    public final UserData getSender() {
        return this.sender;
    }

    public final String getSentReceived() {
        return this.sentReceived;
    }

    public final Boolean getShowImage() {
        return this.showImage;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setMessageStatus(Integer messageStatus) {
        this.messageStatus = messageStatus;
    }

    public final void setReceiver(UserData receiver) {
        this.receiver = receiver;
    }

    public final void setSender(UserData sender) {
        this.sender = sender;
    }

    public final void setSentReceived(String sentReceived) {
        this.sentReceived = sentReceived;
    }

    public final void setShowImage(Boolean showImage) {
        this.showImage = showImage;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // This 1 is the flag that createFromParcel reads, and any nonzero value there yields a new
        // ChatData.
        parcel.writeInt(1);
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A zero gives null, so the writer must keep writing a nonzero int for an object to
            // come back.
            return parcel.readInt() != 0 ? new ChatData() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new ChatData[size];
        }
    }
}
