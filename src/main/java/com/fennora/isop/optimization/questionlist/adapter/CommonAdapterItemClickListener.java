/*
 * Callback interface through which row view holders report taps, each method receiving the item,
 * id, position or view needed to act on it. DefaultImpls holds empty static versions of four
 * methods, each taking the listener as its first argument, so an implementation can delegate to
 * them to ignore those events.
 */
package com.fennora.isop.optimization.questionlist.adapter;

import android.view.View;
import android.widget.ImageView;

import com.fennora.isop.optimization.questionlist.model.Questions;
import com.fennora.isop.studygang.model.GangData;

public interface CommonAdapterItemClickListener {
    /**
     * ClassRoomViewHolder passes getLayoutPosition at click time.
     */
    void wholeCardClicked(Questions question, int adapterPosition);

    void proFileImageClicked(String memberId);

    void shareButtonClicked(View itemView);

    void quesImageClicked(String quesImageUrl);

    void likeButtonClicked(Questions question, int adapterPosition);

    void gangTitleClicked(GangData gang);

    void answerMenuClicked(
            ImageView answerMenu,
            Questions question,
            int adapterPosition,
            View itemView
    );

    /**
     * qId is null when the row had no question bound.
     */
    void deleteGangQuestion(ImageView answerMenu, String qId);

    void replyAnswer(Questions question);

    void openReplyAnswerList(Questions question);

    final class DefaultImpls {
        public static void answerMenuClicked(
                CommonAdapterItemClickListener listener,
                ImageView answerMenu,
                Questions obj,
                int adapterPosition,
                View itemView
        ) {
        }

        public static void deleteGangQuestion(CommonAdapterItemClickListener listener, ImageView answerMenu, String qId) {}

        public static void replyAnswer(CommonAdapterItemClickListener listener, Questions obj) {}

        public static void openReplyAnswerList(CommonAdapterItemClickListener listener, Questions obj) {}
    }
}
