/*
 * Binds one row of a list that shows either last-message entries or notifications, chosen by the
 * displayPage string the holder is built with. Companion.create inflates the row layout and builds
 * the holder. bindTo then fills the texts, background and avatar through setAllData, and attaches
 * click handlers through setClickListener, which forward to the CommonAdapterItemClickListener.
 * Every bind sets the texts, background and avatar again, so a holder can be reused for another
 * Questions item.
 */
package com.fennora.isop.optimization.questionlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.isop.R;
import com.fennora.isop.customviews.RoundedLetterView;
import com.fennora.isop.fragment.signinsignup.model.UserData;
import com.fennora.isop.helper.ExtensionsKt;
import com.fennora.isop.helper.Utils;
import com.fennora.isop.optimization.questionlist.model.Questions;

import de.hdodenhof.circleimageview.CircleImageView;

public final class MessageNotificationViewHolder extends RecyclerView.ViewHolder {

  public static final Companion Companion = new Companion();


  private final Context context;
  private final CommonAdapterItemClickListener messageItemClickListener;

  /**
   * Compared case-sensitively against "MESSAGE" and "notifications"; any other value leaves the
   * sender text null and the message text empty.
   */
  private final String displayPage;

  public MessageNotificationViewHolder(Context context, View viewItem,
      CommonAdapterItemClickListener messageItemClickListener, String displayPage) {
    super((viewItem));
    this.context = context;
    this.messageItemClickListener = messageItemClickListener;
    this.displayPage = displayPage;
  }


  /**
   * questions may be null; each access below is guarded, so a null item still binds and falls back
   * to the placeholder avatar.
   */
  private final void setAllData(Questions questions) {
    Boolean hasProfileImage = null;
    UserData user = null;

    String senderName;
    String msgReceived;
    if (questions != null) {
      user = questions.getUser();
    }
    if ("MESSAGE".equals(displayPage)) {
      String firstName = null;
      String lastName = null;
      if (user != null && user.getFirstName() != null) {
        firstName = Utils.capFirstCharacter(user.getFirstName());
      }
      if (user != null && user.getLastName() != null) {
        lastName = Utils.capFirstCharacter(user.getLastName());
      }
      senderName = String.format("%s %s", firstName, lastName);
      msgReceived = questions != null ? questions.getLastMessage() : null;
      if (user != null) {
        // Both flags are unboxed into the boolean parameters of setSubscribeUser, so the badge is
        // set only when neither of them is null.
        if (user.getPremium() != null && user.isMentor() != null) {
          RoundedLetterView roundedLetterView = (RoundedLetterView) itemView
              .findViewById(R.id.tvSubscribeUser);
          setSubscribeUser(context, roundedLetterView, user.getPremium(), user.isMentor());
        }
      }

      // Unseen messages are highlighted with a gray background.
      if (Boolean.FALSE.equals(questions != null ? questions.getMessageSeen() : null)) {
        ((RelativeLayout) itemView.findViewById(R.id.rooLayout))
            .setBackgroundColor(ContextCompat.getColor(context, R.color.gray_14pc));
      } else {
        ((RelativeLayout) itemView.findViewById(R.id.rooLayout))
            .setBackgroundColor(0);
      }
    } else if ("notifications".equals(displayPage)) {
      senderName = String.valueOf(questions != null ? questions.getNotification() : null);
      String dateFormat = context.getString(R.string.item_date);
      // The item_date string receives the date first and the time second, both derived by Utils
      // from the same notificationDate.
      msgReceived = String.format(dateFormat, Utils.getDate(questions != null ? questions.getNotificationDate() : null), Utils.getTime(questions != null ? questions.getNotificationDate() : null));
      Integer notificationStatus = questions != null ? questions.getNotificationStatus() : null;
      // Only a status equal to 2 gets the gray highlight; any other value, or a missing status,
      // gets color 0, which is fully transparent.
      boolean isUnread = notificationStatus != null && 2 == notificationStatus;
      if (!isUnread) {
        ((RelativeLayout) itemView.findViewById(R.id.rooLayout)).setBackgroundColor(0);
      } else {
        ((RelativeLayout) itemView.findViewById(R.id.rooLayout))
            .setBackgroundColor(ContextCompat.getColor(context, R.color.gray_14pc));
      }
    } else {
      senderName = null;
      msgReceived = "";
    }
    TextView senderNameView = (TextView) itemView.findViewById(R.id.senderName);
    senderNameView.setText(senderName);
    TextView recentMessageView = (TextView) itemView.findViewById(R.id.tvRecentMessage);
    recentMessageView.setText(msgReceived);
    if (user != null) {
      // True for a non-empty image string, false for an empty one, and left null when the user or
      // the image is missing.
      hasProfileImage = user.getProfileImage() != null ? user.getProfileImage().length() > 0 : null;
    }
    // Only a non-empty image string is loaded; every other case sets the general_profile drawable,
    // replacing any image a previous bind left in the view.
    if (hasProfileImage != null && hasProfileImage) {
      CircleImageView imageView = (CircleImageView) itemView.findViewById(R.id.imageView);
      String profileImage = user.getProfileImage();
      ExtensionsKt.loadImageFromUrl(imageView, profileImage);
    } else {
      ((CircleImageView) itemView.findViewById(R.id.imageView))
          .setImageResource(R.drawable.general_profile);
    }
  }

  /**
   * Fresh listeners are set on each bind so they capture the current questions object.
   */
  private final void setClickListener(final Questions questions) {
    this.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // getLayoutPosition is read at click time, so the index reflects the row's current place
        // rather than its place when it was bound.
        messageItemClickListener.wholeCardClicked(questions, getLayoutPosition());
      }
    });
    ((CircleImageView) itemView.findViewById(R.id.imageView))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it) {

            // Sends the member id of the item's user, or null when the item or its user is
            // missing.
            messageItemClickListener.proFileImageClicked(
                (questions != null ? questions.getUser() : null) != null ? questions.getUser()
                    .getMemberId() : null);
          }
        });
  }

  private final void setSubscribeUser(Context context, RoundedLetterView userSubscribed,
      boolean isSubscribe, boolean isMentor) {
    Utils.INSTANCE.setSubscribeUser(isSubscribe, isMentor, userSubscribed, context);
  }

  /**
   * Calling bindTo again with another item replaces both the shown data and the objects the click
   * handlers report.
   */
  public final void bindTo(Questions questions) {
    setAllData(questions);
    setClickListener(questions);
  }

  public static final class Companion {

    private Companion() {
    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself; the parent's
     * context is kept for colors and strings.
     */
    public final MessageNotificationViewHolder create(ViewGroup parent,
        CommonAdapterItemClickListener messageItemClickListener, String displayPage) {
      View view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.message_adapter_layout, parent, false);
      Context context = parent.getContext();
      return new MessageNotificationViewHolder(context, view, messageItemClickListener,
          displayPage);
    }

  }

}
