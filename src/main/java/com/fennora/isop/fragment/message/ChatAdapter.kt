/*
 * Backs a RecyclerView chat list with an in-memory list of ChatData, showing each position as a
 * received, sent or loading row. Every change to the list fires the matching notifyItem call. The
 * paging footer is an empty ChatData that counts as a footer only while isLoadingAdded is true and
 * it sits last. Binding a received row rewrites its showImage flag, which decides whether the
 * avatar shows.
 */
package com.fennora.isop.fragment.message

import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fennora.isop.R
import com.fennora.isop.adapter.viewholder.LoadingViewHolder
import com.fennora.isop.helper.invisible
import com.fennora.isop.helper.loadQuestionImageFromUrl
import com.fennora.isop.helper.visible
import com.fennora.isop.helper.Logger
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.helper.Utils

import de.hdodenhof.circleimageview.CircleImageView

class ChatAdapter(private val callback: ChatAdapterCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var chatResults: MutableList<ChatData> = ArrayList()
    /**
     * True while the last entry is the loading footer; getItemViewType and removeLoadingFooter
     * rely on it.
     */
    private var isLoadingAdded: Boolean = false
    private var retryPageLoad: Boolean = false
    private var errorMsg: String? = null

    private fun getItem(position: Int): ChatData {
        return chatResults[position]
    }

    fun add(chat: ChatData) {
        chatResults.add(chat)
        notifyItemInserted(chatResults.size - 1)
    }

    // Messages whose time is far enough from the previous message get the profile image shown
    fun addAll(chatDataList: List<ChatData>) {

        if (!chatDataList.isEmpty()) {
            add(chatDataList[0])
            // A null messageDate gives a null time, and a pair with a null side is added without
            // touching showImage.
            var previousTime: Long? = if (chatDataList[0].messageDate != null) Utils.getTimeInSecond(chatDataList[0].messageDate!!) else null
            for (i in 1 until chatDataList.size) {
                val currentTime: Long? = if (chatDataList[i].messageDate != null) Utils.getTimeInSecond(chatDataList[i].messageDate!!) else null
                if (previousTime != null && currentTime != null) {
                    // Previous minus current, checked against 60000 in the units getTimeInSecond
                    // returns: previous 200000 and current 100000 give 100000, so showImage is
                    // set, while a later current gives a negative diff and a plain add. Binding a
                    // received row recomputes the flag through isLastInSet.
                    val diff: Long = previousTime - currentTime
                    if (diff <= 1 * 60 * 1000) {
                        add(chatDataList[i])
                    } else {
                        chatDataList[i].showImage = true
                        add(chatDataList[i])
                    }
                } else {
                    add(chatDataList[i])
                }
                previousTime = currentTime
            }
        }
    }

    fun addLoadingFooter() {
        isLoadingAdded = true
        // The footer must stay last, since getItemViewType only checks the final position.
        add(ChatData())
    }

    fun chatMessageAdd(chat: ChatData) {
        // Inserts at the top, unlike add, which appends.
        chatResults.add(0, chat)
        notifyItemInserted(0)
    }

    fun clear() {
        isLoadingAdded = false
        // Removes from the front one at a time, so each removal is notified separately.
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    override fun getItemCount(): Int {
        return chatResults.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any sentReceived other than "received", including null, maps to the sender layout.
        return if (position == chatResults.size - 1 && isLoadingAdded) {
            ITEM_LOADING
        } else {
            if ("received" == chatResults[position].sentReceived) {
                ITEM_RECEIVER
            } else {
                ITEM_SENDER
            }
        }
    }

    val isEmpty: Boolean
        get() = itemCount == 0

    /**
     * A message ends a run when it is the final item or the next item has a different sender or
     * receiver memberId, and null ids count as equal. Example: sender ids 5, 5, 7 with one
     * receiver give false at position 0 and true at 1 and 2.
     */
    fun isLastInSet(position: Int, chatData: ChatData) {
        val isLast: Boolean

        if (position == chatResults.size - 1) {
            isLast = true
        } else {
            val currentSenderId = chatData.sender?.memberId
            val currentReceiverId = chatData.receiver?.memberId
            val nextSenderId = chatResults[position + 1].sender?.memberId
            val nextReceiverId = chatResults[position + 1].receiver?.memberId
            isLast = currentSenderId != nextSenderId || currentReceiverId != nextReceiverId
        }
        chatData.showImage = isLast
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_RECEIVER -> {
                val chatViewHolder = holder as ChatViewHolder
                chatViewHolder.bindTo(chatResults[position])
            }
            ITEM_LOADING -> {
                val loadingViewHolder = holder as LoadingViewHolder
                loadingViewHolder.bindTo(retryPageLoad, errorMsg)
            }
            ITEM_SENDER -> {
                val chatViewHolder = holder as ChatViewHolder
                chatViewHolder.bindTo(chatResults[position])
            }
        }
    }

    /**
     * Received rows use R.layout.left and sent rows R.layout.right, both in ChatViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            ITEM_RECEIVER -> {
                val view1 = inflater.inflate(R.layout.left, parent, false)
                viewHolder = ChatViewHolder(view1)
            }

            ITEM_LOADING -> {
                val view = inflater.inflate(R.layout.item_progress, parent, false)
                viewHolder = LoadingViewHolder(view, callback)
            }

            ITEM_SENDER -> {
                val view1 = inflater.inflate(R.layout.right, parent, false)
                viewHolder = ChatViewHolder(view1)
            }

            else -> throw IllegalArgumentException("unknown view type")
        }
        return viewHolder
    }

    /**
     * indexOf matches by equality, so only the first equal entry goes, and no match does nothing.
     */
    fun remove(data: ChatData?) {
        val position: Int = chatResults.indexOf(data)
        if (position > -1) {
            chatResults.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Drops the final entry unchecked, so call it only while the footer is present; on an empty
     * list removeAt throws.
     */
    fun removeLoadingFooter() {
        isLoadingAdded = false
        val position: Int = chatResults.size - 1
        chatResults.removeAt(position)
        notifyItemRemoved(position)
    }

    inner class ChatViewHolder(viewItem: View) :
        RecyclerView.ViewHolder(viewItem) {
        private var helper: PreferenceHelper? = PreferenceHelper.getInstance(viewItem.context)
        fun bindTo(data: ChatData?) {
            Logger.e("Image", helper?.getString("SENDER_PROFILE_IMAGE"))
            when {
                "received" == data?.sentReceived -> {
                    itemView.findViewById<RelativeLayout>(R.id.receivedLayout).visible()
                    itemView.findViewById<TextView>(R.id.tvReceivedMessage).text = data!!.message
                    Linkify.addLinks(
                        itemView.findViewById<TextView>(R.id.tvReceivedMessage),
                        Linkify.ALL
                    )
                    // Sets showImage before it is read, so the assertion below has a value.
                    isLastInSet(layoutPosition, data)
                    if (data.showImage!!) {
                        itemView.findViewById<CircleImageView>(R.id.ivProfileImage).visible()
                        val profileImage: String? = helper?.getString("SENDER_PROFILE_IMAGE")
                        // A blank stored URL leaves the avatar visible with no image loaded.
                        if (profileImage?.isNotBlank()!!) {
                            itemView.findViewById<CircleImageView>(R.id.ivProfileImage)
                                .loadQuestionImageFromUrl(helper?.getString("SENDER_PROFILE_IMAGE")!!)
                        } else {
                            itemView.findViewById<CircleImageView>(R.id.ivProfileImage).visible()
                        }

                    } else {
                        itemView.findViewById<CircleImageView>(R.id.ivProfileImage).invisible()
                    }
                }
                "sent" == data?.sentReceived -> {
                    itemView.findViewById<LinearLayout>(R.id.tvSentLayout).visible()
                    itemView.findViewById<TextView>(R.id.tvSentMessage).text = data!!.message
                    Linkify.addLinks(
                        itemView.findViewById<TextView>(R.id.tvSentMessage),
                        Linkify.ALL
                    )
                }
            }
        }
    }

    /**
     * The last row is expected to be the footer, and a null errorMsg keeps the previous message.
     */
    fun showRetry(retryPageLoad: Boolean, errorMsg: String?) {
        this.retryPageLoad = retryPageLoad
        notifyItemChanged(chatResults.size - 1)
        if (errorMsg != null) this.errorMsg = errorMsg
    }

    companion object {
        private const val ITEM_RECEIVER = 0
        private const val ITEM_LOADING = 1
        private const val ITEM_SENDER = 2
    }
}
