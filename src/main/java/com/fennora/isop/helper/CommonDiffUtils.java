package com.fennora.isop.helper;

import androidx.recyclerview.widget.DiffUtil;

import com.fennora.isop.model.FriendListResponse;
import com.fennora.isop.optimization.questionlist.model.Questions;
import com.fennora.isop.studygang.model.GangData;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared DiffUtil callbacks. areItemsTheSame decides whether two rows are the same entry (move or
 * update, not remove plus insert). areContentsTheSame decides whether that row needs rebinding.
 */
public final class CommonDiffUtils {
    public static final CommonDiffUtils INSTANCE = new CommonDiffUtils();
    private static final DiffUtil.ItemCallback<FriendListResponse.FriendListData> friendDifferCallback = new DiffUtil.ItemCallback<FriendListResponse.FriendListData>() {
        @Override
        public boolean areContentsTheSame(FriendListResponse.FriendListData oldItem, FriendListResponse.FriendListData newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");

            // Content sameness is decided by Intrinsics.areEqual over the whole item, so any field that differs
            // rebinds the row.
            return Intrinsics.areEqual(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(FriendListResponse.FriendListData oldItem, FriendListResponse.FriendListData newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return oldItem.getMemberId() == newItem.getMemberId();
        }
    };
    private static final DiffUtil.ItemCallback<Questions> questionDiffCallback = new DiffUtil.ItemCallback<Questions>() {
        @Override
        public boolean areContentsTheSame(Questions oldItem, Questions newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(Questions oldItem, Questions newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // Two questions are the same item only when all four ids match, an unset id matching
            // only an unset one.
            if (Intrinsics.areEqual(oldItem.getQId(), newItem.getQId()) && Intrinsics.areEqual(oldItem.getConversationId(), newItem.getConversationId()) && Intrinsics.areEqual(oldItem.getNotificationAndAnswerId(), newItem.getNotificationAndAnswerId()) && Intrinsics.areEqual(oldItem.getReplyId(), newItem.getReplyId())) {
                return true;
            }
            // Reached when any of the four id pairs differs under Intrinsics.areEqual.
            return false;
        }
    };
    private static final DiffUtil.ItemCallback<GangData> gangDiffCallback = new DiffUtil.ItemCallback<GangData>() {
        @Override
        public boolean areContentsTheSame(GangData oldItem, GangData newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            return Intrinsics.areEqual(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(GangData oldItem, GangData newItem) {
            Intrinsics.checkNotNullParameter(oldItem, "oldItem");
            Intrinsics.checkNotNullParameter(newItem, "newItem");
            // Both the gang id and the requested member id must match, so a request row is told
            // apart by its member and a gang row, with no member, by its gang.
            return Intrinsics.areEqual(oldItem.getGangId(), newItem.getGangId())
                    && Intrinsics.areEqual(oldItem.getRequestedMemberId(), newItem.getRequestedMemberId());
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
