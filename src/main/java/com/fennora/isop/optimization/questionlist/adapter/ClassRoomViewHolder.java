/*
 * Binds one Questions item to the question row layout and routes taps on its parts to a
 * CommonAdapterItemClickListener. bindTo first fills every view, then attaches listeners that
 * capture the bound question, so rebinding a recycled row replaces them with listeners for the new
 * item. The two flags fixed at creation decide whether the gang title and the popup icon are
 * shown. Most views are reset on each bind, either shown or hidden, so a recycled row does not
 * keep the previous item's state.
 */
package com.fennora.isop.optimization.questionlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.customviews.RoundedLetterView;
import com.fennora.isop.fragment.signinsignup.model.UserData;
import com.fennora.isop.helper.ExtensionsKt;
import com.fennora.isop.helper.Utils;
import com.fennora.isop.optimization.questionlist.model.Questions;
import com.fennora.isop.studygang.model.GangData;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ClassRoomViewHolder extends RecyclerView.ViewHolder {
    public static final Companion Companion = new Companion();
    /**
     * Taken from the parent ViewGroup in create and used for string resources and text styling.
     */
    private final Context context;
    private final CommonAdapterItemClickListener classRoomItemClickListener;
    /**
     * Together with isAdmin, this flag is fixed for the holder's lifetime and controls gang title
     * and popup icon visibility on every bind.
     */
    private final boolean joinStatusFromGangProfileScreen;
    private final boolean isAdmin;

    public ClassRoomViewHolder(
            Context context,
            View viewItem,
            CommonAdapterItemClickListener classRoomItemClickListener,
            boolean joinStatusFromGangProfileScreen,
            boolean isAdmin
    ) {
        super(viewItem);
        this.context = context;
        this.classRoomItemClickListener = classRoomItemClickListener;
        this.joinStatusFromGangProfileScreen = joinStatusFromGangProfileScreen;
        this.isAdmin = isAdmin;
    }

    /**
     * Each listener captures this question, but the position is read through getLayoutPosition at
     * click time, so a row that has moved reports its current position.
     */
    private void setClickListener(Questions question) {
        itemView.setOnClickListener(view ->
                classRoomItemClickListener.wholeCardClicked(
                        question,
                        getLayoutPosition()
                )
        );
        ((CircleImageView) itemView.findViewById(R.id.imageView)).setOnClickListener(view -> {
            // A null question or user sends a null member id to the listener.
            UserData user = question != null ? question.getUser() : null;
            classRoomItemClickListener.proFileImageClicked(user != null ? user.getMemberId() : null);
        });
        ((ImageView) itemView.findViewById(R.id.questionImage)).setOnClickListener(view ->
                classRoomItemClickListener.quesImageClicked(
                        question != null ? question.getQQuestionImage() : null
                )
        );
        ((ImageView) itemView.findViewById(R.id.ivLike)).setOnClickListener(view ->
                classRoomItemClickListener.likeButtonClicked(question, getLayoutPosition())
        );
        ((ImageView) itemView.findViewById(R.id.ivShare)).setOnClickListener(view ->
                classRoomItemClickListener.shareButtonClicked(itemView)
        );
        ((TextView) itemView.findViewById(R.id.tv_shares)).setOnClickListener(view ->
                classRoomItemClickListener.shareButtonClicked(itemView)
        );
        ((TextView) itemView.findViewById(R.id.tvGangTitle)).setOnClickListener(view ->
                classRoomItemClickListener.gangTitleClicked(question != null ? question.getGang() : null)
        );
        ((ImageView) itemView.findViewById(R.id.navPopUpOption)).setOnClickListener(view ->
                classRoomItemClickListener.deleteGangQuestion(
                        (ImageView) itemView.findViewById(R.id.navPopUpOption),
                        question != null ? question.getQId() : null
                )
        );

    }

    private void setSubscribeUser(
            Context context,
            RoundedLetterView roundText,
            boolean isSubcribeUser,
            boolean isMentorUser
    ) {
        // Passes the premium and mentor flags, together with the badge view, to the shared helper.
        Utils.INSTANCE.setSubscribeUser(isSubcribeUser, isMentorUser, roundText, context);
    }

    /**
     * Initialize all data in the view
     */
    private void setAllData(Questions question) {
        // The question and its user or gang may each be null. Missing names become empty strings,
        // so a row without a user shows a single space as the poster name.
        UserData user = question != null ? question.getUser() : null;
        GangData gang = question != null ? question.getGang() : null;
        String firstName = user != null && user.getFirstName() != null
                ? Utils.capFirstCharacter(user.getFirstName()) : "";
        String lastName = user != null && user.getLastName() != null
                ? Utils.capFirstCharacter(user.getLastName()) : "";

        // TextUtils.isEmpty treats a null id as empty. The title is shown only for a non-empty
        // gang id and when the holder was not created with the gang-profile flag set.
        if (!TextUtils.isEmpty(gang != null ? gang.getGangId() : null) && !joinStatusFromGangProfileScreen) {
            TextView tvGangTitle = (TextView) itemView.findViewById(R.id.tvGangTitle);
            ExtensionsKt.visible(tvGangTitle);
            tvGangTitle.setText(
                    Utils.getUnderLineText(context, gang != null ? gang.getGangName() : null));
        } else {
            // Hidden explicitly because a recycled row may still show the previous item's title.
            ExtensionsKt.gone(itemView.findViewById(R.id.tvGangTitle));
        }

        ImageView navPopUpOption = (ImageView) itemView.findViewById(R.id.navPopUpOption);
        // The popup icon appears only when both creation flags are true.
        if (joinStatusFromGangProfileScreen && isAdmin) {
            ExtensionsKt.visible(navPopUpOption);
        } else {
            ExtensionsKt.gone(navPopUpOption);
        }

        ((TextView) itemView.findViewById(R.id.qnPosterName)).setText(
                String.format("%s %s", firstName, lastName));
        // The badge is set only when both the premium and mentor flags are non-null.
        if (user != null) {
            Boolean isSubscribeUser = user.getPremium();
            if (isSubscribeUser != null) {
                Boolean isMentor = user.isMentor();
                if (isMentor != null) {
                    setSubscribeUser(
                            context,
                            (RoundedLetterView) itemView.findViewById(R.id.tvSubscribeUser),
                            isSubscribeUser,
                            isMentor
                    );
                }
            }
        }
        ((TextView) itemView.findViewById(R.id.qn_poster_title)).setText(
                question != null ? question.getQTitle() : null);
        ((TextView) itemView.findViewById(R.id.qn_subject)).setText(
                "Sub : " + (question != null ? question.getQaSubject() : null));
        ((TextView) itemView.findViewById(R.id.no_ans_given)).setText(
                (question != null ? question.getQAnswerCount() : null) + " Answer");
        TextView questionDescription = (TextView) itemView.findViewById(R.id.question_description);
        questionDescription.setText(question != null ? question.getQDescription() : null);
        // Linkify.ALL makes web addresses, email addresses and phone numbers in the description
        // tappable.
        Linkify.addLinks(questionDescription, Linkify.ALL);


        ImageView ivLike = (ImageView) itemView.findViewById(R.id.ivLike);
        // Only an explicit false shows the outline icon and enables the button. Null or true shows
        // the filled icon and disables it.
        if (question != null && question.getQuestionAnswerIsLiked() != null && !question.getQuestionAnswerIsLiked()) {
            ivLike.setImageResource(R.drawable.ic_baseline_favorite_border_24);
            // A reused row may come from a liked question, with its button disabled.
            ivLike.setEnabled(true);
        } else {
            ivLike.setImageResource(R.drawable.ic_baseline_favorite_24);
            ivLike.setEnabled(false);
        }


        ((TextView) itemView.findViewById(R.id.tvLikeCount)).setText(
                String.valueOf(question != null ? question.getQLikeCount() : null));
        ((TextView) itemView.findViewById(R.id.qn_dt)).setText(String.format(
                context.getString(R.string.item_date),
                Utils.getDate(question != null ? question.getQuestionAnswerReplyPostedDate() : null),
                Utils.getTime(question != null ? question.getQuestionAnswerReplyPostedDate() : null)
        ));
        ImageView questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
        // Shown only for a non-null, non-empty image URL. Otherwise it is hidden, so a recycled
        // row does not show an old image.
        if (question != null && question.getQQuestionImage() != null && question.getQQuestionImage().length() > 0) {
            questionImage.setVisibility(View.VISIBLE);
            ExtensionsKt.loadQuestionImageFromUrl(questionImage, question.getQQuestionImage());
        } else {
            questionImage.setVisibility(View.GONE);
        }
        CircleImageView imageView = (CircleImageView) itemView.findViewById(R.id.imageView);
        // Without a usable profile URL, the default drawable is set so a recycled row drops the
        // previous user's picture.
        if (user != null && user.getProfileImage() != null && user.getProfileImage().length() > 0) {
            ExtensionsKt.loadQuestionImageFromUrl(imageView, user.getProfileImage());
        } else {
            imageView.setImageResource(R.drawable.general_profile);
        }
    }

    /**
     * Bind all data to the view holder
     */
    public final void bindTo(Questions question) {
        // Both steps use the same question, so the listeners act on the item that is displayed.
        setAllData(question);
        setClickListener(question);
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Create view holder
         */
        public final ClassRoomViewHolder create(
                ViewGroup viewGroup,
                CommonAdapterItemClickListener classRoomItemClickListener,
                boolean joinStatusFromGangProfileScreen,
                boolean isAdmin
        ) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            // The parent supplies both the inflater and the holder's context.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.question_list_adapter1, viewGroup, false);
            return new ClassRoomViewHolder(
                    viewGroup.getContext(),
                    view,
                    classRoomItemClickListener,
                    joinStatusFromGangProfileScreen,
                    isAdmin
            );
        }
    }

}
