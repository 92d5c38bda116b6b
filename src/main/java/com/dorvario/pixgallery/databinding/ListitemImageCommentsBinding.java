/*
 * Binds a comment card layout: message, time and user text views, a user image, and the
 * LinearLayout holding the user details, all under a CardView root. inflate builds the card and
 * bind resolves five children by ID, throwing on the first one missing. The root is also exposed
 * as commentView, so one CardView is reachable through both getRoot and that field.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;

public final class ListitemImageCommentsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView commentMsg;

  @NonNull
  public final TextView commentTime;

  @NonNull
  public final TextView commentUser;

  @NonNull
  public final ImageView commentUserImage;

  @NonNull
  public final LinearLayout commentUserView;

  @NonNull
  public final CardView commentView;

  /**
   * commentView and rootView receive the same CardView from bind, so a change made through either
   * field affects the one card.
   */
  private ListitemImageCommentsBinding(@NonNull CardView rootView, @NonNull TextView commentMsg,
      @NonNull TextView commentTime, @NonNull TextView commentUser,
      @NonNull ImageView commentUserImage, @NonNull LinearLayout commentUserView,
      @NonNull CardView commentView) {
    this.rootView = rootView;
    this.commentMsg = commentMsg;
    this.commentTime = commentTime;
    this.commentUser = commentUser;
    this.commentUserImage = commentUserImage;
    this.commentUserView = commentUserView;
    this.commentView = commentView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemImageCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemImageCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params, and attaching is done by the addView below. A
    // true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.listitem_image_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemImageCommentsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Children are resolved in the order written. For example, if comment_msg and comment_time
    // exist but comment_user does not, the block exits with id set to R.id.comment_user.
    missingId: {
      id = R.id.comment_msg;
      TextView commentMsg = rootView.findViewById(id);
      if (commentMsg == null) {
        break missingId;
      }

      id = R.id.comment_time;
      TextView commentTime = rootView.findViewById(id);
      if (commentTime == null) {
        break missingId;
      }

      id = R.id.comment_user;
      TextView commentUser = rootView.findViewById(id);
      if (commentUser == null) {
        break missingId;
      }

      id = R.id.comment_user_image;
      ImageView commentUserImage = rootView.findViewById(id);
      if (commentUserImage == null) {
        break missingId;
      }

      id = R.id.comment_user_view;
      LinearLayout commentUserView = rootView.findViewById(id);
      if (commentUserView == null) {
        break missingId;
      }

      // commentView is the root itself rather than a looked-up child. The cast throws
      // ClassCastException if the layout root is not a CardView, and the cast on the next line is
      // of the same object.
      CardView commentView = (CardView) rootView;

      return new ListitemImageCommentsBinding((CardView) rootView, commentMsg, commentTime,
          commentUser, commentUserImage, commentUserView, commentView);
    }
    // Translates the failing id into its package:type/entry name so the exception identifies the
    // absent comment view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
