/*
 * Binds one GangData row in one of two modes, chosen by whether pendingApprovedUrlPath is blank.
 * In request mode the row shows a requested member's name and picture, and the join button reads
 * approve. In gang mode it shows the gang's name, counts, description and a logo or admin picture,
 * and gangListUrlPath decides how the join button appears. Clicks pass the bound gang, member ids
 * and adapterPosition to the StudyGangListItemListener supplied through create. create inflates
 * the layout and forwards the adapter's settings.
 */
package com.fennora.isop.studygang.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.helper.Utils;
import com.fennora.isop.helper.gone;
import com.fennora.isop.helper.isAdmin;
import com.fennora.isop.helper.loadImageFromUrl;
import com.fennora.isop.helper.showHideJoinButton;
import com.fennora.isop.helper.visible;
import com.fennora.isop.studygang.model.GangData;

import kotlinx.android.synthetic.main.gang_list_adapter_layout.view.*;

class StudyGangListViewHolder(context: Context, view: View, private val listener: StudyGangListItemListener,
                              private val requestList: Boolean, private val pendingApprovedUrlPath: String,
                              private val gangListUrlPath: String, private val isAdmin: Boolean, private val gangAdminId: String
) : RecyclerView.ViewHolder(view) {

    private val context = context

    /**
     * memberClicked and deleteGangMember have empty default bodies, so an implementer must supply
     * only the other two.
     */
    interface StudyGangListItemListener {
        fun memberClicked(gangMemberId: String?) {}
        fun gangProfileClicked(gangAdminProfileId: String?)
        fun wholeCardClicked(gangData: GangData?, position: Int)
        fun joinButtonClicked(btnJoin: Button, gangData: GangData?, position: Int)
        fun deleteGangMember(navPopUpOption: ImageView?, gangMemberId: String?) {}
    }

    /**
     * gang may be null, and every read uses a safe call, so a null item still binds without
     * throwing.
     */
    fun bindTo(gang: GangData?) = with(itemView) {
        // A non-blank pendingApprovedUrlPath selects request mode.
        if (pendingApprovedUrlPath.isNotBlank()) {
            tvGangName.gone()
            tvRequestedMemberName.visible()
            // When requestList is false, the join button is hidden. The menu shows only for an
            // admin whose gangAdminId differs from the request's member id. When requestList is
            // true, neither view's visibility is changed here.
            if (!requestList) {
                when {
                    isAdmin && gangAdminId != gang?.requestedMemberId -> navPopUpOption.visible()
                    else -> navPopUpOption.gone()
                }
                join.gone()
            }
            tvRequestedMemberName.text = "${gang?.requestedMemberFName} ${gang?.requestedMemberLName}"
            tvGangMember.gone()
            tvGangPost.gone()
            dotSeparator1.gone()
            join.text = this@StudyGangListViewHolder.context.getString(R.string.approve)
            // A missing or blank image shows the default picture.
            if (!gang?.requestedMemberProfileImage.isNullOrBlank()) {
                ivProfileImage.loadImageFromUrl(gang?.requestedMemberProfileImage)
            } else {
                ivProfileImage.setImageResource(R.drawable.general_profile)
            }
            ivProfileImage.setOnClickListener {
                listener.gangProfileClicked(gang?.requestedMemberId)
            }
        } else {
            tvGangName.text = Utils.getUnderLineText(this@StudyGangListViewHolder.context, gang?.gangName)
            tvGangMember.text = this@StudyGangListViewHolder.context.getString(R.string.gang_member) + ":" + gang?.totalGangMember
            tvGangPost.text = this@StudyGangListViewHolder.context.getString(R.string.total_gang_post) + ":" + gang?.totalGangPost
            // isNullOrBlank().not() hides the description for null, empty or whitespace-only text.
            if (gang?.gangDescription.isNullOrBlank().not()) {
                tvGangDescription.visible()
                tvGangDescription.text = gang?.gangDescription
            } else {
                tvGangDescription.gone()
            }
            // "" hides both the join button and the picture, and "joined" hides only the join
            // button. Any other path hands the button, the join status and whether the current
            // user is this gang's admin to showHideJoinButton.
            when (gangListUrlPath) {
                "" -> {
                    join.gone()
                    ivProfileImage.gone()
                }
                "joined" -> {
                    join.gone()
                }
                else -> {
                    this@StudyGangListViewHolder.context.showHideJoinButton(
                        join,
                        gang?.joinStatus,
                        this@StudyGangListViewHolder.context.isAdmin(gang?.gangAdmin?.gangAdminId)
                    )
                }
            }
            when {
                // Logo first, then admin picture, then the default.
                !gang?.gangLogo.isNullOrEmpty() -> {
                    // The !! cannot fail here, since a non-empty gang?.gangLogo means gang is
                    // non-null.
                    ivProfileImage.loadImageFromUrl(gang!!.gangLogo)
                }
                !gang?.gangAdmin?.gangAdminProfile.isNullOrEmpty() -> {
                    ivProfileImage.loadImageFromUrl(gang?.gangAdmin?.gangAdminProfile)
                }
                else -> {
                    ivProfileImage.setImageResource(R.drawable.general_profile)
                }
            }
            ivProfileImage.setOnClickListener {
                listener.gangProfileClicked(gang?.gangAdmin?.gangAdminId)
            }
            // The whole-card click is set only in gang mode.
            setOnClickListener {
                listener.wholeCardClicked(gang, adapterPosition)
            }
        }
        tvRequestedMemberName.setOnClickListener {
            listener.memberClicked(gang?.requestedMemberId)
        }
        join.setOnClickListener {
            // adapterPosition is read when the button is clicked, not at bind time, so it follows
            // any later moves of the row.
            listener.joinButtonClicked(join, gang, adapterPosition)
        }

        // Sends the anchor view and the requested member id, even in gang mode, where that id may
        // be unset.
        navPopUpOption.setOnClickListener {
            listener.deleteGangMember(navPopUpOption, gang?.requestedMemberId)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup, listener: StudyGangListItemListener,
            requestList: Boolean, pendingApprovedUrlPath: String, gangListUrlPath: String,
            isAdmin: Boolean, gangAdminId: String
        ): StudyGangListViewHolder {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.gang_list_adapter_layout, parent, false)
            return StudyGangListViewHolder(
                parent.context, view, listener, requestList, pendingApprovedUrlPath,
                gangListUrlPath, isAdmin, gangAdminId
            )
        }
    }
}
