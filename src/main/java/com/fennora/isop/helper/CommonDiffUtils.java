package com.fennora.isop.helper;

import androidx.recyclerview.widget.DiffUtil;

import com.fennora.isop.model.FriendListResponse;
import com.fennora.isop.optimization.questionlist.model.Questions;
import com.fennora.isop.studygang.model.GangData;

import n.z.c.k_2;

/**
 * Shared DiffUtil callbacks. areItemsTheSame decides whether two rows are the same entry (move or
 * update, not remove plus insert). areContentsTheSame decides whether that row needs rebinding.
 */
public final class CommonDiffUtils {
    public static final CommonDiffUtils INSTANCE = new CommonDiffUtils();
    private static final DiffUtil.ItemCallback<FriendListResponse.FriendListData> friendDifferCallback = new DiffUtil.ItemCallback<FriendListResponse.FriendListData>() {
        @Override
        public boolean areContentsTheSame(FriendListResponse.FriendListData oldItem, FriendListResponse.FriendListData newItem) {
            k_2.e(oldItem, "oldItem");
            k_2.e(newItem, "newItem");

            // Content sameness is decided by k_2.a over the whole item, so any field that differs
            // rebinds the row.
            return k_2.a(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(FriendListResponse.FriendListData oldItem, FriendListResponse.FriendListData newItem) {
            k_2.e(oldItem, "oldItem");
            k_2.e(newItem, "newItem");
            return oldItem.getMemberId() == newItem.getMemberId();
        }
    };
    private static final DiffUtil.ItemCallback<Questions> questionDiffCallback = new DiffUtil.ItemCallback<Questions>() {
        @Override
        public boolean areContentsTheSame(Questions oldItem, Questions newItem) {
            k_2.e(oldItem, "oldItem");
            k_2.e(newItem, "newItem");
            return k_2.a(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(Questions oldItem, Questions newItem) {
            k_2.e(oldItem, "oldItem");
            k_2.e(newItem, "newItem");
            // A match on any one of four ids makes two questions the same item. Two rows sharing
            // only a reply id are therefore treated as one entry.
            if (k_2.a(oldItem.getQId(), newItem.getQId()) || k_2.a(oldItem.getConversationId(), newItem.getConversationId()) || k_2.a(oldItem.getNotificationAndAnswerId(), newItem.getNotificationAndAnswerId()) || k_2.a(oldItem.getReplyId(), newItem.getReplyId())) {
                return true;
            }
            // Reached only when none of the four id pairs match under k_2.a.
            return false;
        }
    };
    private static final DiffUtil.ItemCallback<GangData> gangDiffCallback = new DiffUtil.ItemCallback<GangData>() {
        @Override
        public boolean areContentsTheSame(GangData oldItem, GangData newItem) {
            k_2.e(oldItem, "oldItem");
            k_2.e(newItem, "newItem");
            return k_2.a(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(GangData oldItem, GangData newItem) {
            k_2.e(oldItem, "oldItem");
            k_2.e(newItem, "newItem");
            // A shared gang id or a shared requested member id is enough, so request rows and gang
            // rows can match on either.
            return k_2.a(oldItem.getGangId(), newItem.getGangId())
                    || k_2.a(oldItem.getRequestedMemberId(), newItem.getRequestedMemberId());
        }
    };


    private CommonDiffUtils() {
    }

    public final DiffUtil.ItemCallback<FriendListResponse.FriendListData> getFriendDifferCallback() {
        return friendDifferCallback;
    }

    public final DiffUtil.ItemCallback<Questions> getQuestionDiffCallback() {
        return questionDiffCallback;
    }

    public final DiffUtil.ItemCallback<GangData> getGangDiffCallback() {
        return gangDiffCallback;
    }
}
