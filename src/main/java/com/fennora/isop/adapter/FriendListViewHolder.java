/*
 * Binds one friend-list row: a name-and-points label, the profile image or a general placeholder,
 * and a row tap that reports the member id to the chat callback. Null data is tolerated while the
 * text and image are bound.
 */
package com.fennora.isop.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.fragment.message.ChatAdapterCallback;
import com.fennora.isop.helper.ExtensionsKt;
import com.fennora.isop.model.FriendListResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

public final class FriendListViewHolder extends RecyclerView.ViewHolder {
    /**
     * May be null; row taps are then ignored.
     */
    private final ChatAdapterCallback callback;

    public FriendListViewHolder(View viewItem, ChatAdapterCallback callback) {
        super(viewItem);
        this.callback = callback;
    }

    public final void bindTo(FriendListResponse.FriendListData data) {
        View view = this.itemView;
        TextView textView = (TextView) view.findViewById(R.id.tvUserName);
        Object[] objArr = new Object[3];
        // Stays null unless both data and its profile image are non-null; it then holds whether
        // the image text is non-empty.
        Boolean hasProfileImage = null;
        objArr[0] = data != null ? data.getFirstName() : null;
        objArr[1] = data != null ? data.getLastName() : null;
        // Points are boxed so they format through %s like the names, e.g. 12 gives "(Point : 12)".
        objArr[2] = data != null ? Integer.valueOf(data.getPoints()) : null;
        // With null data this reads "null null(Point : null)".
        String format = String.format("%s %s(Point : %s)", Arrays.copyOf(objArr, 3));
        textView.setText(format);
        if (data != null) {
            CharSequence profileImage = data.getProfileImage();
            if (profileImage != null) {
                hasProfileImage = Boolean.valueOf(profileImage.length() > 0);
            }
        }
        // Null data or a null profile image gets the placeholder, as an empty image does.
        if (Boolean.TRUE.equals(hasProfileImage)) {
            CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.ivUserProfileImage);
            // Only reached with non-null data, because hasProfileImage is set only inside the data
            // check.
            ExtensionsKt.loadQuestionImageFromUrl(circleImageView, data.getProfileImage());
        } else {
            ((CircleImageView) view.findViewById(R.id.ivUserProfileImage)).setImageResource(R.drawable.general_profile);
        }
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatAdapterCallback callback = FriendListViewHolder.this.callback;
                if (callback != null) {
                    // The member id is sent as its decimal string.
                    callback.itemViewClicked(String.valueOf(data.getMemberId()));
                }
            }
        });
    }
}
