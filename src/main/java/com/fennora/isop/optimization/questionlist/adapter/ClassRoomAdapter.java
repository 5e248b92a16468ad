/*
 * A paged RecyclerView adapter that shows Questions items and, while a network state other than
 * LOADED is set, one extra progress row at the end. The layout resource ids double as view types,
 * so getItemViewType, onCreateViewHolder and onBindViewHolder all switch on the same value. For
 * data rows, displayPage alone picks one of three row layouts. setNetworkState stores the new
 * state and tells the RecyclerView whether the trailing row was inserted, removed or changed. The
 * constructor's listener and flags are handed to each holder when it is created.
 */
package com.fennora.isop.optimization.questionlist.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.fennora.isop.R;
import com.fennora.isop.elibrary.elibrarylist.adapter.LoadingVewHolder;
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState;
import com.fennora.isop.optimization.questionlist.model.Questions;

import androidx.paging.PagedListAdapter;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClassRoomAdapter extends PagedListAdapter<Questions, RecyclerView.ViewHolder> {
    public static final Companion Companion = new Companion();
    private static final DiffUtil.ItemCallback<Questions> UserDiffCallback = new DiffUtil.ItemCallback<Questions>() {
        @Override
        public boolean areItemsTheSame(Questions oldItem, Questions newItem) {
            // Two items count as the same only if all four ids match, an unset id matching only an
            // unset one, so one callback serves questions, conversations, notifications and replies.
            return Objects.equals(oldItem.getQId(), newItem.getQId())
                    && Objects.equals(oldItem.getConversationId(), newItem.getConversationId())
                    && Objects.equals(oldItem.getNotificationAndAnswerId(), newItem.getNotificationAndAnswerId())
                    && Objects.equals(oldItem.getReplyId(), newItem.getReplyId());
        }

        @Override
        public boolean areContentsTheSame(Questions oldItem, Questions newItem) {
            // Delegates to Questions.equals, so a row whose id fields match is rebound only when
            // that method reports a difference.
            return Objects.equals(oldItem, newItem);
        }
    };

    private final Function0<Unit> retryCallback;
    private final CommonAdapterItemClickListener adapterItemClickListener;
    private final boolean joinStatusFromGangProfileScreen;
    private final boolean isAdmin;
    private final String displayPage;
    /**
     * Null until setNetworkState stores a value; while it is null or equals LOADED there is no
     * extra row.
     */
    private NetworkState networkState;
    /**
     * Passed to the progress row together with networkState when that row is bound.
     */
    private boolean disableNetworkRefreshing;

    public ClassRoomAdapter(Function0<Unit> retryCallback, CommonAdapterItemClickListener adapterItemClickListener,
            boolean joinStatusFromGangProfileScreen, boolean isAdmin, String displayPage) {
        super(UserDiffCallback);
        this.retryCallback = retryCallback;
        this.adapterItemClickListener = adapterItemClickListener;
        this.joinStatusFromGangProfileScreen = joinStatusFromGangProfileScreen;
        this.isAdmin = isAdmin;
        this.displayPage = displayPage;
    }

    @Override
    public int getItemCount() {
        // For example, 20 items and a non-LOADED state give 21, with the progress row at position
        // 20.
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    private boolean hasExtraRow() {
        // Uses equals rather than identity, so any state equal to LOADED hides the row.
        return networkState != null && !Objects.equals(networkState, NetworkState.Companion.getLOADED());
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the progress row, and only while hasExtraRow holds.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return R.layout.item_progress;
        } else {
            // "MESSAGE" and "notifications" choose the message layout, "ANSWER_LIST_PAGE" and
            // "REPLY_LIST_PAGE" choose the answer layout, and any other value, null included,
            // falls through to the question layout.
            if (!("MESSAGE".equals(displayPage) || "notifications".equals(displayPage))) {
                if (!("ANSWER_LIST_PAGE".equals(displayPage) || "REPLY_LIST_PAGE".equals(displayPage))) {
                    return R.layout.question_list_adapter1;
                } else {
                    return R.layout.answer_list_adapter_layout;
                }
            } else {
                return R.layout.message_adapter_layout;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position, so each cast matches the holder that
        // onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case R.layout.question_list_adapter1:
                ((ClassRoomViewHolder) holder).bindTo(getItem(position));
                break;
            case R.layout.item_progress:
                ((LoadingVewHolder) holder).bindTo(networkState, disableNetworkRefreshing);
                break;
            case R.layout.message_adapter_layout:
                ((MessageNotificationViewHolder) holder).bindTo(getItem(position));
                break;
            case R.layout.answer_list_adapter_layout:
                ((AnswerListViewHolder) holder).bindTo(getItem(position));
                break;
            // getItemViewType returns only the four cases above.
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case R.layout.question_list_adapter1:
                return ClassRoomViewHolder.Companion.create(
                        parent,
                        adapterItemClickListener,
                        joinStatusFromGangProfileScreen,
                        isAdmin
                );
            case R.layout.item_progress:
                return LoadingVewHolder.Companion.create(parent, retryCallback);
            case R.layout.message_adapter_layout:
                return MessageNotificationViewHolder.Companion.create(
                        parent,
                        adapterItemClickListener,
                        displayPage
                );
            case R.layout.answer_list_adapter_layout:
                return AnswerListViewHolder.Companion.create(
                        parent,
                        adapterItemClickListener,
                        displayPage
                );
            default:
                throw new IllegalArgumentException("unknown view type");
        }
    }

    /**
     * If no list has been submitted, or the list is empty, the call returns without storing the
     * new state, so the progress row can only appear once items exist.
     */
    public final void setNetworkState(NetworkState newNetworkState) {
        if (getCurrentList() != null) {
            androidx.paging.PagedList<Questions> currentList = getCurrentList();
            if (currentList == null || currentList.size() != 0) {
                NetworkState previousState = networkState;
                // The old row state is read before the assignment so it can be compared with the
                // new one.
                boolean previousExtraRow = hasExtraRow();
                networkState = newNetworkState;
                boolean hasExtraRow = hasExtraRow();
                if (previousExtraRow != hasExtraRow) {
                    // super.getItemCount leaves out the extra row, so this is the row's own index;
                    // with 20 items that is position 20.
                    int recyclerViewListSize = super.getItemCount();
                    if (previousExtraRow) {
                        notifyItemRemoved(recyclerViewListSize);
                    } else {
                        notifyItemInserted(recyclerViewListSize);
                    }
                } else if (hasExtraRow && previousState != newNetworkState) {
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {}

        public final DiffUtil.ItemCallback<Questions> getUserDiffCallback() {
            return ClassRoomAdapter.UserDiffCallback;
        }
    }

}
