/*
 * Binds one notice board row. The message goes into a single TextView, and that view's background
 * becomes a vertical two-colour gradient built from the notice's gradient data. When the notice
 * carries a link, the text is linkified and a tap on it opens the link in whatever app handles it.
 * Every lookup uses the tvNoticeBoard id inside the row.
 */
package com.fennora.isop.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.model.NoticeBoardData;

import kotlin.jvm.internal.Intrinsics;

public final class NoticeBoardViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept so the click listener can reach a Context for starting the link's activity.
     */
    private final View viewItem;

    public NoticeBoardViewHolder(View viewItem) {
        super(viewItem);
        Intrinsics.checkNotNullParameter(viewItem, "viewItem");
        this.viewItem = viewItem;
    }

    public final void bindTo(final NoticeBoardData noticeBoardData) {
        Intrinsics.checkNotNullParameter(noticeBoardData, "noticeBoardData");
        View itemView = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        TextView textView = (TextView) itemView.findViewById(R.id.tvNoticeBoard);
        Intrinsics.checkNotNullExpressionValue(textView, "itemView.tvNoticeBoard");
        textView.setText(noticeBoardData.getMessage());
        // The start colour goes at the top and the end colour at the bottom. Color.parseColor
        // takes forms like "#RRGGBB" and throws IllegalArgumentException for text it cannot parse.
        // A notice without gradient data gets a transparent one.
        int[] color_code = {Color.parseColor(noticeBoardData.getGradient() != null ? noticeBoardData.getGradient().getStart() : "#00000000"),
                Color.parseColor(noticeBoardData.getGradient() != null ? noticeBoardData.getGradient().getEnd() : "#00000000")};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                color_code);
        gd.setShape(GradientDrawable.RECTANGLE);
        // A zero radius keeps square corners, so the gradient fills the text view edge to edge.
        gd.setCornerRadius(0f);
        // View.setBackground exists only from API 16 (Jelly Bean); on older devices the text keeps
        // the background from its layout.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            View itemView1 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView1, "itemView");
            TextView textView1 = (TextView) itemView1.findViewById(R.id.tvNoticeBoard);
            Intrinsics.checkNotNullExpressionValue(textView1, "itemView.tvNoticeBoard");
            textView1.setBackground(gd);

        }
        // A null or empty link leaves the text unlinked and sets no click listener.
        if (!TextUtils.isEmpty(noticeBoardData.getLink())) {
            View itemView2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView2, "itemView");
            // Linkify.ALL marks web addresses, email addresses and phone numbers found in the
            // message text itself, apart from the link field.
            Linkify.addLinks((TextView) itemView2.findViewById(R.id.tvNoticeBoard), Linkify.ALL);

            View itemView3 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView3, "itemView");
            ((TextView) itemView3.findViewById(R.id.tvNoticeBoard)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A tap opens the stored link field, not the text that was tapped. It is
                    // wrapped in an ACTION_VIEW intent so the system picks the app, for instance a
                    // browser for an http address.
                    Uri uri = Uri.parse(noticeBoardData.getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    viewItem.getContext().startActivity(intent);
                }
            });
        }
    }
}
