/*
 * Fills one career-counseling row from a CCData item: full name, mentor designation and
 * description, profile image, and an optional website link. bindTo runs on every bind and installs
 * new click listeners each time, so a recycled row never keeps the previous item's handlers. A tap
 * on the row flips isUp to show or hide the description. A tap on the website text opens the
 * mentor link in a VIEW intent. A tap on the connect text opens the profile screen for the item's
 * member id.
 */
package com.fennora.isop.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.activity.MyProfileActivity;
import com.fennora.isop.helper.ExtensionsKt;
import com.fennora.isop.model.CCData;
import com.fennora.isop.model.MentorDetail;

import java.util.Arrays;

public final class CCViewHolder extends RecyclerView.ViewHolder {
    /**
     * Per-row toggle state: true means the next tap on the card shows the description, and false
     * means it hides it.
     */
    private boolean isUp;

    public CCViewHolder(View view) {
        super(view);
    }

    public final void bindTo(CCData ccData) {
        // Reset on every bind, so the first tap after binding an item shows the description;
        // bindTo itself does not change the description's current visibility.
        this.isUp = true;
        MentorDetail mentorDetail = ccData.getMentorDetail();
        View view = this.itemView;
        TextView textView = (TextView) view.findViewById(R.id.ccName);
        // Joins first and last name with one space; a null part prints as the text null, e.g. A
        // and null give "A null".
        String format = String.format("%s %s", Arrays.copyOf(new Object[]{ccData.getFirstName(), ccData.getLastName()}, 2));
        textView.setText(format);
        TextView textView2 = (TextView) view.findViewById(R.id.ccOccupation);
        textView2.setText(mentorDetail.getDesignation());
        TextView textView3 = (TextView) view.findViewById(R.id.ccDescription);
        textView3.setText(mentorDetail.getDescription());
        // Only a non-empty URL is loaded. Otherwise a null URL cancels a recycled row's load and
        // shows the placeholder.
        if (ccData.getProfileImage().length() > 0) {
            ImageView imageView = (ImageView) view.findViewById(R.id.ccImage);
            ExtensionsKt.loadImageFromUrl(imageView, ccData.getProfileImage());
        } else {
            ExtensionsKt.loadImageFromUrl((ImageView) view.findViewById(R.id.ccImage), null);
        }
        // Only a null link hides the website field; an empty string still shows it.
        if (mentorDetail.getLink() != null) {
            TextView textView4 = (TextView) view.findViewById(R.id.ccWebsite);
            ExtensionsKt.visible(textView4);
            TextView textView5 = (TextView) view.findViewById(R.id.ccWebsite);
            textView5.setText(mentorDetail.getLink());
            Linkify.addLinks((TextView) view.findViewById(R.id.ccWebsite), Linkify.ALL);
            ((TextView) view.findViewById(R.id.ccWebsite)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the link at tap time from the mentor detail captured at bind time, and
                    // starts the view from the row's context.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mentorDetail.getLink()));
                    View itemView = CCViewHolder.this.itemView;
                    itemView.getContext().startActivity(intent);
                }
            });
        } else {
            ExtensionsKt.gone(view.findViewById(R.id.ccWebsite));
        }
        // Tapping the card toggles the description.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CCViewHolder.this.isUp) {
                    View itemView = CCViewHolder.this.itemView;
                    TextView textView = (TextView) itemView.findViewById(R.id.ccDescription);
                    ExtensionsKt.visible(textView);
                } else {
                    View itemView = CCViewHolder.this.itemView;
                    TextView textView2 = (TextView) itemView.findViewById(R.id.ccDescription);
                    ExtensionsKt.gone(textView2);
                }
                // Flipped after acting, so taps alternate show, hide, show.
                CCViewHolder.this.isUp = !CCViewHolder.this.isUp;
            }
        });
        ((TextView) view.findViewById(R.id.connectTx)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyProfileActivity.Companion companion = MyProfileActivity.Companion;
                View itemView = CCViewHolder.this.itemView;
                Context context = itemView.getContext();
                // The numeric member id is passed as its decimal string.
                companion.openMyProfileActivity(context, String.valueOf(ccData.getMemberId()));
            }
        });
    }
}
