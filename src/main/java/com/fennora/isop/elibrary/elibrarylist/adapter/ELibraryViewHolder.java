/*
 * Binds one e-library video item into a list row and forwards the row's taps to a callback
 * interface. The companion's create inflates the item layout and pairs it with the callback; the
 * adapter then calls bindTo for each position, which fills title, description and counts, sets the
 * like icon, loads the thumbnail with Picasso and attaches three click listeners. The listeners
 * capture the item bound at that moment, so each rebind replaces them with ones for the new item.
 */
package com.fennora.isop.elibrary.elibrarylist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.elibrary.model.ELibraryYoutubeItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ELibraryViewHolder extends RecyclerView.ViewHolder {
    public static final Companion Companion = new Companion(null);
    /**
     * The same view as itemView; used here only to reach a Context for the comment-count string
     * resource.
     */
    private final View viewItem;
    /**
     * Receives card, share and like taps for whichever item is currently bound.
     */
    private ELibraryViewHolder.YoutubePlayCardClickCallback callBack;

    public ELibraryViewHolder(View view, ELibraryViewHolder.YoutubePlayCardClickCallback youtubePlayCardClickCallback) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "viewItem");
        Intrinsics.checkNotNullParameter(youtubePlayCardClickCallback, "callBack");
        this.viewItem = view;
        this.callBack = youtubePlayCardClickCallback;
    }

    /**
     * Accepts a null item: both texts become null, the like count reads "null" because
     * String.valueOf gets a null boxed value, and the like icon shows filled and disabled. Every
     * view is looked up by id again on each call.
     */
    public final void bindTo(final ELibraryYoutubeItem eLibraryYoutubeItem) {


        View view = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        TextView textView = view.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "itemView.tvTitle");
        textView.setText(eLibraryYoutubeItem != null ? eLibraryYoutubeItem.getTitle() : null);

        View view2 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view2, "itemView");
        TextView textView2 = view2.findViewById(R.id.tvDescription);
        Intrinsics.checkNotNullExpressionValue(textView2, "itemView.tvDescription");
        textView2.setText(eLibraryYoutubeItem != null ? eLibraryYoutubeItem.getDescription() : null);

        View view3 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view3, "itemView");
        TextView textView3 = view3.findViewById(R.id.tvLikeCount);
        Intrinsics.checkNotNullExpressionValue(textView3, "itemView.tvLikeCount");
        textView3.setText(String.valueOf(eLibraryYoutubeItem != null ? eLibraryYoutubeItem.getVideoLikesCount() : null));

        View view4 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view4, "itemView");
        TextView textView4 = view4.findViewById(R.id.tvCommentCount);
        Intrinsics.checkNotNullExpressionValue(textView4, "itemView.tvCommentCount");

        String string = this.viewItem.getContext().getString(R.string.no_of_comments);
        Intrinsics.checkNotNullExpressionValue(string, "viewItem.context.getStri…(R.string.no_of_comments)");
        // The count string is the only format argument, so it fills the first placeholder in the
        // no_of_comments resource; Arrays.copyOf just copies the one-element array.
        String format = String.format(string, Arrays.copyOf(new Object[]{String.valueOf(eLibraryYoutubeItem != null ? eLibraryYoutubeItem.getVideoCommentCount() : null)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        textView4.setText(format);

        Boolean isLiked = eLibraryYoutubeItem != null ? Boolean.valueOf(eLibraryYoutubeItem.isLiked()) : null;

        // Liked (or missing) items show the filled heart and can't be liked again
        if (isLiked != null && !eLibraryYoutubeItem.isLiked()) {
            View view5 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view5, "itemView");
            ImageView imageView = view5.findViewById(R.id.ivLike);
            imageView.setImageResource(R.drawable.ic_baseline_favorite_border_24);
            imageView.setEnabled(true);
        } else {
            View view6 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view6, "itemView");
            ImageView imageView = view6.findViewById(R.id.ivLike);
            imageView.setImageResource(R.drawable.ic_baseline_favorite_24);
            View view7 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view7, "itemView");
            ImageView likeView = view7.findViewById(R.id.ivLike);
            Intrinsics.checkNotNullExpressionValue(likeView, "itemView.ivLike");
            likeView.setEnabled(false);
        }

        String thumbnail = eLibraryYoutubeItem != null ? eLibraryYoutubeItem.getThumbnail() : null;

        View view9 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view9, "itemView");
        AppCompatImageView appCompatImageView = view9.findViewById(R.id.ivImage);

        // Picasso loads asynchronously into this holder's image view; the image view is reused
        // across rebinds, and a newer load for it takes the place of an earlier pending one.
        RequestCreator requestCreator = Picasso.get().load(thumbnail);
        requestCreator.into(appCompatImageView);


        View view10 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view10, "itemView");
        FrameLayout cardView = view10.findViewById(R.id.imageCard);
        // The card tap passes the bound item, possibly null, straight to the callback.
        cardView.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                ELibraryViewHolder.this.callBack.onYoutubePlayCardClick(eLibraryYoutubeItem);
            }
        });


        View view11 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view11, "itemView");
        LinearLayout linearLayout = view11.findViewById(R.id.layoutShare);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // Share sends only the video id, or null when no item was bound.
                YoutubePlayCardClickCallback callback = ELibraryViewHolder.this.callBack;
                ELibraryYoutubeItem elibraryItem = eLibraryYoutubeItem;
                callback.shareYoutubeVideo(elibraryItem != null ? elibraryItem.getVideoID() : null);
            }
        });

        View view12 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view12, "itemView");
        ImageView imageView = view12.findViewById(R.id.ivLike);
        imageView.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // getLayoutPosition is read at tap time, so the reported position reflects the
                // current layout rather than the one at bind.
                ELibraryViewHolder.this.callBack.likeButtonClicked(eLibraryYoutubeItem, ELibraryViewHolder.this.getLayoutPosition());
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
         * the inflated layout params come from it.
         */
        public final ELibraryViewHolder create(ViewGroup viewGroup, YoutubePlayCardClickCallback youtubePlayCardClickCallback) {
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            Intrinsics.checkNotNullParameter(youtubePlayCardClickCallback, "callBack");
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.e_library_item_list, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(inflate, "view");
            return new ELibraryViewHolder(inflate, youtubePlayCardClickCallback);
        }
    }

    /**
     * Implemented by the list's owner; like taps also carry the row's layout position at tap time.
     */
    public interface YoutubePlayCardClickCallback {
         void onYoutubePlayCardClick(ELibraryYoutubeItem eLibraryYoutubeItem);

        void shareYoutubeVideo(String videoId);

        void likeButtonClicked(ELibraryYoutubeItem eLibraryYoutubeItem, int position);
    }
}
