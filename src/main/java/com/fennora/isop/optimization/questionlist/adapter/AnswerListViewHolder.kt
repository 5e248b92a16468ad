/*
 * Binds one answer or reply row of a RecyclerView list, choosing which fields of a Questions item
 * to show from the displayPage string given at creation. The adapter builds the holder with create
 * and then calls bindTo for each item. bindTo fills the views in setAllData and then wires the
 * clicks in setClickListener, which forward to the shared CommonAdapterItemClickListener. An item
 * with neither notificationAndAnswerId nor replyId is hidden by collapsing its card, and
 * shownLayoutParams restores the card when the holder is reused for a shown item.
 */
package com.fennora.isop.optimization.questionlist.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fennora.isop.R
import com.fennora.isop.customviews.RoundedLetterView
import com.fennora.isop.helper.Utils
import com.fennora.isop.helper.gone
import com.fennora.isop.helper.loadImageFromUrl
import com.fennora.isop.helper.loadQuestionImageFromUrl
import com.fennora.isop.helper.visible
import com.fennora.isop.optimization.questionlist.model.Questions

import kotlinx.android.synthetic.main.answer_list_adapter_layout.view.*

class AnswerListViewHolder(
    private val context: Context,
    viewItem: View,
    private val itemClickListener: CommonAdapterItemClickListener,
    private val displayPage: String
) : RecyclerView.ViewHolder(viewItem) {
    // The row's own layout params (with its margins), restored when a hidden row is reused.
    private val shownLayoutParams = viewItem.layoutParams

    companion object {
        fun create(
            parent: ViewGroup,
            messageItemClickListener: CommonAdapterItemClickListener,
            displayPage: String
        ): AnswerListViewHolder {
            // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while
            // the parent still supplies the layout params that shownLayoutParams captures.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.answer_list_adapter_layout, parent, false)
            return AnswerListViewHolder(parent.context, view, messageItemClickListener, displayPage)
        }
    }

    // Runs again on every reuse of the holder, so both steps overwrite the view state and
    // listeners left by the previous item.
    fun bindTo(question: Questions?) {
        setAllData(question)
        setClickListener(question)
    }

    @SuppressLint("SetTextI18n")
    private fun setAllData(question: Questions?) {
        // A null question makes both safe calls yield null, so it is hidden like an item with
        // neither id.
        if (question?.notificationAndAnswerId == null && question?.replyId == null) {
            itemView.card_detail.gone()
            // Zero-size params stop the hidden card from taking space in the list; they replace
            // the params saved in shownLayoutParams, which the shown branch puts back.
            itemView.card_detail.layoutParams = RecyclerView.LayoutParams(0,0)
        } else {
            // A reused row may come from a hidden answer.
            itemView.card_detail.visible()
            itemView.card_detail.layoutParams = shownLayoutParams
            // If displayPage matches neither page string, these defaults stay: the name and answer
            // text are set to null, the badge is set with false and false, and the generic profile
            // drawable is shown.
            var isPremium: Boolean? = false
            var isMentor: Boolean? = false
            var userName: String? = null
            var answerGiven: String? = null
            var profileImage: String? = ""
            var answerImage = ""

            if ("ANSWER_LIST_PAGE" == displayPage) {
                val userData = question.user

                // A missing name part becomes an empty string, so a user with only a first name
                // gives "Ann " with a trailing space, and a null user gives a single space.
                userName = String.format(
                    "%s %s",
                    userData?.firstName?.let { Utils.capFirstCharacter(it) } ?: "",
                    userData?.lastName?.let { Utils.capFirstCharacter(it) } ?: ""
                )
                answerGiven = question.answer
                isPremium = userData?.premium
                isMentor = userData?.isMentor
                profileImage = userData?.profileImage
                answerImage = question.answerImage ?: ""

                // Only an explicit false shows the empty heart and enables the like layout; null
                // or true shows the filled heart and disables it.
                if (question.questionAnswerIsLiked != null && question.questionAnswerIsLiked == false) {
                    itemView.ivLike.setImageResource(R.drawable.ic_baseline_favorite_border_24)
                    itemView.likeLayout.isEnabled = true
                } else {
                    itemView.ivLike.setImageResource(R.drawable.ic_baseline_favorite_24)
                    itemView.likeLayout.isEnabled = false
                }
                itemView.tvLikeCount.text = question.answerLikesCount.toString()
                itemView.tvReplyCount.text =
                    String.format("%s Replied", question.answerRepliesCount.toString())
                // Answer rows share through ivShare, so the reply-only share layout is hidden.
                itemView.replyShareLayout.gone()
            } else if ("REPLY_LIST_PAGE" == displayPage) {
                // Reply rows drop the like, reply, divider and share controls and use
                // replyShareLayout as their share target instead.
                itemView.ivLike.gone()
                itemView.ivReply.gone()
                itemView.tvReplyCount.gone()
                itemView.viewLine.gone()
                itemView.ivShare.gone()
                itemView.replyShareLayout.visible()

                val userData = question.repliedBy
                userName = String.format(
                    "%s %s",
                    userData?.firstName?.let { Utils.capFirstCharacter(it) } ?: "",
                    userData?.lastName?.let { Utils.capFirstCharacter(it) } ?: ""
                )
                answerGiven = question.replyAnswer
                isPremium = userData?.premium
                isMentor = userData?.isMentor
                profileImage = userData?.profileImage
                answerImage = question.replyAnswerImage ?: ""
            }
            // The badge is set only when both flags are present.
            if (isPremium != null && isMentor != null) {
                setSubscribeUser(context, itemView.tvSubscribeUser, isPremium, isMentor)
            }
            itemView.tvAnsPosterName.text = userName
            itemView.tvAnsGiven.setText(answerGiven, TextView.BufferType.NORMAL)
            // keeps the answer text read-only
            itemView.tvAnsGiven.keyListener = null
            // The item_date format receives the date first and then the time, both taken from the
            // same posted date.
            itemView.tvAnsPostedDate.text =
                String.format(
                    context.getString(R.string.item_date),
                    Utils.getDate(question.questionAnswerReplyPostedDate),
                    Utils.getTime(question.questionAnswerReplyPostedDate)
                )
            // A null or empty URL falls back to the default profile drawable.
            if (profileImage?.isNotEmpty() == true) {
                itemView.ivProfileImage.loadImageFromUrl(profileImage)
            } else {
                itemView.ivProfileImage.setImageResource(R.drawable.general_profile)
            }
            // The answer image view is shown only when there is an image URL, so the image click
            // below can fire only in that case.
            if (answerImage.isNotEmpty()) {
                itemView.ivAnswerImage.visible()
                itemView.ivAnswerImage.loadQuestionImageFromUrl(answerImage)

            } else {
                itemView.ivAnswerImage.gone()
            }
        }
    }


    // Each listener captures the question from the latest bindTo. Any page other than
    // ANSWER_LIST_PAGE reads the repliedBy and reply image fields.
    private fun setClickListener(question: Questions?) {
        itemView.ivProfileImage.setOnClickListener {
            itemClickListener.proFileImageClicked(
                if ("ANSWER_LIST_PAGE" == displayPage) {
                    question?.user?.memberId
                } else {
                    question?.repliedBy?.memberId
                }
            )
        }
        itemView.tvAnsPosterName.setOnClickListener {
            itemClickListener.proFileImageClicked(
                if ("ANSWER_LIST_PAGE" == displayPage) {
                    question?.user?.memberId
                } else {
                    question?.repliedBy?.memberId
                }
            )
        }
        itemView.ivAnswerImage.setOnClickListener {
            itemClickListener.quesImageClicked(
                if ("ANSWER_LIST_PAGE" == displayPage) {
                    question?.answerImage
                } else {
                    question?.replyAnswerImage
                }
            )
        }
        // Passes the row's current layout position along with the item.
        itemView.likeLayout.setOnClickListener { itemClickListener.likeButtonClicked(question,layoutPosition) }
        itemView.ivReply.setOnClickListener { itemClickListener.replyAnswer(question) }
        itemView.tvReplyCount.setOnClickListener {
            // Tapping the reply count opens the reply list only when there is at least one reply.
            if (question?.answerRepliesCount!! > 0) {
                itemClickListener.openReplyAnswerList(question)
            }
        }
        // Both share controls hand the whole row view to the listener.
        itemView.ivShare.setOnClickListener { itemClickListener.shareButtonClicked(itemView) }
        itemView.replyShareLayout.setOnClickListener { itemClickListener.shareButtonClicked(itemView) }
        itemView.ivAnswerOption.setOnClickListener { itemClickListener.answerMenuClicked(itemView.ivAnswerOption,question,layoutPosition,itemView)}

    }

    // Delegates the badge styling for this row's text view to Utils.setSubscribeUser.
    private fun setSubscribeUser(
        context: Context,
        textView: RoundedLetterView,
        isPremium: Boolean,
        isMentor: Boolean
    ) {
        Utils.setSubscribeUser(isPremium, isMentor, textView, context)
    }
}
