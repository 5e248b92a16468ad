/*
 * Fills one row of the top users list from a UserData: the full name, points and rank as text,
 * plus a round profile picture. The picture is loaded from its URL, or a built-in placeholder
 * drawable is used when there is none.
 */
package com.fennora.isop.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.fragment.signinsignup.model.UserData;
import com.fennora.isop.helper.ExtensionsKt;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.jvm.internal.Intrinsics;

public final class TopFiveUserViewHolder extends RecyclerView.ViewHolder {
    public TopFiveUserViewHolder(View viewItem) {
        super(viewItem);
        Intrinsics.checkNotNullParameter(viewItem, "viewItem");
    }

    public final void bindTo(UserData userData) {
        Intrinsics.checkNotNullParameter(userData, "userData");
        View itemView = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        TextView textView = (TextView) itemView.findViewById(R.id.tvTopUserName);
        Intrinsics.checkNotNullExpressionValue(textView, "itemView.tvTopUserName");
        // String.format prints a null first or last name as the word "null", e.g. "Ann null".
        String format  = String.format("%s %s", userData.getFirstName(),
                userData.getLastName());
        textView.setText(format);
        View itemView1 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView1, "itemView");
        TextView textView1 = (TextView) itemView1.findViewById(R.id.tv_friend_point);
        Intrinsics.checkNotNullExpressionValue(textView1, "itemView.tv_friend_point");
        // String.valueOf turns the numeric points into text, e.g. 120 becomes "120".
        textView1.setText(String.valueOf(userData.getPoints()));

        View itemView2 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView2, "itemView");
        TextView textView2 = (TextView) itemView2.findViewById(R.id.tv_friend_rank);
        Intrinsics.checkNotNullExpressionValue(textView2, "itemView.tv_friend_rank");
        textView2.setText(userData.getRank());

        // There are three outcomes: null when there is no image URL, false for an empty one, and
        // true for a non-empty one.
        Boolean hasImage = userData.getProfileImage()!=null ? userData.getProfileImage().length() > 0: null;

        // Boolean.TRUE.equals treats both null and false as no image, without unboxing a null
        // Boolean.
        if (Boolean.TRUE.equals(hasImage)) {
            View itemView3 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
            CircleImageView imageView = (CircleImageView) itemView3.findViewById(R.id.ivProfileImage);
            Intrinsics.checkNotNullExpressionValue(imageView, "itemView.ivProfileImage");
            String url = userData.getProfileImage();
            // The check above already proved this is non-null, so this assertion passes.
            Intrinsics.checkNotNull(url);
            ExtensionsKt.loadQuestionImageFromUrl(imageView, url);
        }
        else{
            View itemView3 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
            CircleImageView imageView = (CircleImageView) itemView3.findViewById(R.id.ivProfileImage);
            imageView.setImageResource(R.drawable.general_profile);
        }
    }
}
