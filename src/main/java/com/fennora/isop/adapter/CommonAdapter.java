/*
 * One RecyclerView adapter serves several list screens, chosen by the displayPage string passed at
 * construction. Notice board, top-five and career-counseling rows live in plain lists, filled
 * through add methods that notify one insertion per item. Friend, question and gang search rows
 * come from AsyncListDiffer instances that callers reach through the getters and fill with
 * submitList. getItemViewType maps the page to a view type, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder reads the same source that getItemCount counted. A loading
 * or retry footer is driven by addRemoveLoadingFooter and showRetry.
 */
package com.fennora.isop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.adapter.viewholder.LoadingViewHolder;
import com.fennora.isop.fragment.message.ChatAdapterCallback;
import com.fennora.isop.fragment.signinsignup.model.UserData;
import com.fennora.isop.helper.CommonDiffUtils;
import com.fennora.isop.model.CCData;
import com.fennora.isop.model.FriendListResponse;
import com.fennora.isop.model.NoticeBoardData;
import com.fennora.isop.optimization.questionlist.adapter.ClassRoomViewHolder;
import com.fennora.isop.optimization.questionlist.adapter.CommonAdapterItemClickListener;
import com.fennora.isop.optimization.questionlist.model.Questions;
import com.fennora.isop.studygang.adapter.viewholder.StudyGangListViewHolder;
import com.fennora.isop.studygang.model.GangData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CommonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ChatAdapterCallback callback;
    private final CommonAdapterItemClickListener classRoomItemClickListener;
    private List<CCData> ccDataList;
    private final String displayPage;
    /**
     * Last non-null message given to showRetry, handed to the loading row when it binds.
     */
    private String errorMsg;
    private final AsyncListDiffer<FriendListResponse.FriendListData> friendDiffer;
    private final AsyncListDiffer<GangData> gangSearchDiffer;
    /**
     * When true, the last position of any of the differ lists binds as the loading row.
     */
    private boolean isLoadingAdded;
    private List<NoticeBoardData> noticeDataList;
    private final AsyncListDiffer<Questions> questionGangSearchDiffer;
    /**
     * Handed to the loading row together with errorMsg; only showRetry sets it.
     */
    private boolean retryPageLoad;
    private final StudyGangListViewHolder.StudyGangListItemListener studyGangListener;
    private List<UserData> topFiveUserDataList;

    // Bits 2, 4 and 8 of i replace the matching argument with null.
    public CommonAdapter(String displayPage, ChatAdapterCallback callback, CommonAdapterItemClickListener commonAdapterItemClickListener, StudyGangListViewHolder.StudyGangListItemListener studyGangListItemListener, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(displayPage, (i & 2) != 0 ? null : callback, (i & 4) != 0 ? null : commonAdapterItemClickListener, (i & 8) != 0 ? null : studyGangListItemListener);
    }

    /**
     * Listeners may be null, but a page that needs one throws from onCreateViewHolder. Loading
     * rows need callback, question search needs the item click listener, and gang search needs the
     * gang listener.
     */
    public CommonAdapter(String displayPage, ChatAdapterCallback callback, CommonAdapterItemClickListener classRoomItemClickListener, StudyGangListViewHolder.StudyGangListItemListener studyGangListener) {
        this.displayPage = displayPage;
        this.callback = callback;
        this.classRoomItemClickListener = classRoomItemClickListener;
        this.studyGangListener = studyGangListener;
        this.noticeDataList = new ArrayList<>();
        this.topFiveUserDataList = new ArrayList<>();
        this.ccDataList = new ArrayList<>();
        // Each differ is built on this adapter, so a submitList diffs off the main thread and then
        // posts its insert, remove and change notifications here.
        this.friendDiffer = new AsyncListDiffer<>(this, CommonDiffUtils.INSTANCE.getFriendDifferCallback());
        this.questionGangSearchDiffer = new AsyncListDiffer<>(this, CommonDiffUtils.INSTANCE.getQuestionDiffCallback());
        this.gangSearchDiffer = new AsyncListDiffer<>(this, CommonDiffUtils.INSTANCE.getGangDiffCallback());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View viewItem = inflater.inflate(R.layout.notice_adapter_layout, parent, false);
                return new NoticeBoardViewHolder(viewItem);
            case 1:
                View viewLoading = inflater.inflate(R.layout.item_progress, parent, false);
                return new LoadingViewHolder(viewLoading, Objects.requireNonNull(this.callback));
            case 2:
                View viewItem2 = inflater.inflate(R.layout.top_five_adapter_layout, parent, false);
                return new TopFiveUserViewHolder(viewItem2);
            case 3:
                View viewItem3 = inflater.inflate(R.layout.freind_list_adapter_layout, parent, false);
                // A null callback is allowed here; the friend row then ignores taps.
                return new FriendListViewHolder(viewItem3, this.callback);
            case 4:
                View viewItem4 = inflater.inflate(R.layout.career_counseling_group_view, parent, false);
                return new CCViewHolder(viewItem4);
            case 5:
                ClassRoomViewHolder.Companion companion = ClassRoomViewHolder.Companion;
                CommonAdapterItemClickListener commonAdapterItemClickListener = Objects.requireNonNull(this.classRoomItemClickListener);
                return companion.create(parent, commonAdapterItemClickListener, false, false);
            case 6:
                StudyGangListViewHolder.Companion companion2 = StudyGangListViewHolder.Companion;
                StudyGangListViewHolder.StudyGangListItemListener studyGangListItemListener = Objects.requireNonNull(this.studyGangListener);
                return companion2.create(parent, studyGangListItemListener, false, "", "all", false, "");
            default:
                throw new IllegalArgumentException("unknown view type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same type getItemViewType reports, so each cast matches the holder
        // created for that type.
        switch (getItemViewType(position)) {
            case 0:
                ((NoticeBoardViewHolder) holder).bindTo(this.noticeDataList.get(position));
                return;
            case 1:
                ((LoadingViewHolder) holder).bindTo(this.retryPageLoad, this.errorMsg);
                return;
            case 2:
                ((TopFiveUserViewHolder) holder).bindTo(this.topFiveUserDataList.get(position));
                return;
            case 3:
                ((FriendListViewHolder) holder).bindTo(this.friendDiffer.getCurrentList().get(position));
                return;
            case 4:
                ((CCViewHolder) holder).bindTo(this.ccDataList.get(position));
                return;
            case 5:
                ((ClassRoomViewHolder) holder).bindTo(this.questionGangSearchDiffer.getCurrentList().get(position));
                return;
            case 6:
                ((StudyGangListViewHolder) holder).bindTo(this.gangSearchDiffer.getCurrentList().get(position));
                return;
            default:
                return;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes over the last item's position rather than adding a row, because
        // getItemCount adds nothing for it. All three differ lists are checked whatever the page.
        // With a friend list of 10 and isLoadingAdded true, position 9 binds as loading. An empty
        // list gives -1, which no position matches.
        if ((position == this.friendDiffer.getCurrentList().size() - 1 || position == this.questionGangSearchDiffer.getCurrentList().size() - 1 || position == this.gangSearchDiffer.getCurrentList().size() - 1) && this.isLoadingAdded) {
            return 1;
        }
        // displayPage must be non-null, since a switch on a null String throws
        // NullPointerException; any unlisted page falls to the notice board type.
        switch (this.displayPage) {
            case "TOP_FIVE_USER":
                return 2;
            case "ALL_GANG_SEARCH_PAGE":
                return 6;
            case "CC_PAGE":
                return 4;
            case "QUESTION_GANG_SEARCH_PAGE":
                return 5;
            case "FRIEND_LIST_PAGE":
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        List<?> itemCount;
        // Counts the list that onBindViewHolder reads for the same page, so the two stay aligned.
        switch (this.displayPage) {
            case "TOP_FIVE_USER":
                itemCount = this.topFiveUserDataList;
                break;
            case "ALL_GANG_SEARCH_PAGE":
                itemCount = this.gangSearchDiffer.getCurrentList();
                break;
            case "CC_PAGE":
                itemCount = this.ccDataList;
                break;
            case "QUESTION_GANG_SEARCH_PAGE":
                itemCount = this.questionGangSearchDiffer.getCurrentList();
                break;
            case "FRIEND_LIST_PAGE":
                itemCount = this.friendDiffer.getCurrentList();
                break;
            default:
                itemCount = this.noticeDataList;
                break;
        }
        return itemCount.size();
    }

    public final AsyncListDiffer<FriendListResponse.FriendListData> getFriendDiffer() {
        return this.friendDiffer;
    }

    /**
     * Only sets the flag and notifies nothing, so rows already on screen change only when they are
     * rebound.
     */
    public final void addRemoveLoadingFooter(boolean isLoading) {
        this.isLoadingAdded = isLoading;
    }

    public final void showRetry(boolean show, String errorMsg) {
        this.retryPageLoad = show;
        // Refreshes the last row of the page's list; the friend list and every other page share
        // the default branch, which uses the friend differ.
        switch (this.displayPage) {
            case "ALL_GANG_SEARCH_PAGE":
                notifyItemChanged(this.gangSearchDiffer.getCurrentList().size() - 1);
                break;
            case "QUESTION_GANG_SEARCH_PAGE":
                notifyItemChanged(this.questionGangSearchDiffer.getCurrentList().size() - 1);
                break;
            default:
                notifyItemChanged(this.friendDiffer.getCurrentList().size() - 1);
                break;
        }
        // A null message keeps the previous one, so a retry prompt reuses the last error text.
        if (errorMsg != null) {
            this.errorMsg = errorMsg;
        }
    }

    public final AsyncListDiffer<Questions> getQuestionGangSearchDiffer() {
        return this.questionGangSearchDiffer;
    }

    public final void add(NoticeBoardData r) {
        this.noticeDataList.add(r);
        // Notifies one insertion at the new last index, e.g. adding a third item gives index 2.
        notifyItemInserted(this.noticeDataList.size() - 1);
    }

    public final void addAll(List<NoticeBoardData> results) {
        // Sends one notification per item, in list order.
        for (NoticeBoardData r : results) {
            add(r);
        }
    }

    private final void addTopFiveUserData(UserData userData) {
        this.topFiveUserDataList.add(userData);
        notifyItemInserted(this.topFiveUserDataList.size() - 1);
    }

    public final void add(CCData r) {
        this.ccDataList.add(r);
        notifyItemInserted(this.ccDataList.size() - 1);
    }

    public final void addAllCCData(List<CCData> results) {
        for (CCData r : results) {
            add(r);
        }
    }

    public final void addAllTopFiveUser(List<UserData> results) {
        for (UserData r : results) {
            addTopFiveUserData(r);
        }
    }

    public final AsyncListDiffer<GangData> getGangSearchDiffer() {
        return this.gangSearchDiffer;
    }

    /**
     * Marks the gang at that differ position as joined by changing the item in place rather than
     * submitting a new list, then redraws just that row; position must lie within the current
     * list.
     */
    public final void updateAdapterData(int position) {
        GangData gangData = this.gangSearchDiffer.getCurrentList().get(position);
        if (gangData != null) {
            gangData.setJoinStatus(1);
        }
        notifyItemChanged(position);
    }
}
