/*
 * Holds typed references to the views of the gallery detail layout. For the media there are a
 * PhotoView, a VideoView with a play Button and a ProgressBar, inside a SquareRelativeLayout.
 * There are also TextViews for caption, comments, likes, timestamp and user name, an ImageView and
 * several containers. Both inflate overloads end in bind, which resolves fourteen ids one after
 * another and returns a binding only when all are present. getRoot and the public rootView field
 * hold the same RelativeLayout.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;
import com.dorvario.pixgallery.view.SquareRelativeLayout;
import com.github.chrisbanes.photoview.PhotoView;

public final class FragmentGalleryDetailViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final ImageView commentUserImage;

  @NonNull
  public final LinearLayout imageAction;

  @NonNull
  public final TextView imageCaption;

  @NonNull
  public final TextView imageComments;

  /**
   * Typed as the project's SquareRelativeLayout, so the layout must declare that class for this
   * id. Otherwise the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final SquareRelativeLayout imageDetailImageView;

  @NonNull
  public final Button imageDetailPlayButton;

  @NonNull
  public final VideoView imageDetailVideo;

  /**
   * PhotoView comes from the chrisbanes photoview library. As with every field here, bind fails
   * with a ClassCastException if the view under this id is of another class.
   */
  @NonNull
  public final PhotoView imageDetailView;

  @NonNull
  public final TextView imageLikes;

  @NonNull
  public final ProgressBar imageLoadingIndicator;

  @NonNull
  public final LinearLayout imageSection;

  @NonNull
  public final RelativeLayout imageSectionBottom;

  @NonNull
  public final TextView imageTimeStamp;

  @NonNull
  public final TextView imageUserName;

  @NonNull
  public final RelativeLayout rootView;

  private FragmentGalleryDetailViewBinding(@NonNull RelativeLayout rootView_,
      @NonNull ImageView commentUserImage, @NonNull LinearLayout imageAction,
      @NonNull TextView imageCaption, @NonNull TextView imageComments,
      @NonNull SquareRelativeLayout imageDetailImageView, @NonNull Button imageDetailPlayButton,
      @NonNull VideoView imageDetailVideo, @NonNull PhotoView imageDetailView,
      @NonNull TextView imageLikes, @NonNull ProgressBar imageLoadingIndicator,
      @NonNull LinearLayout imageSection, @NonNull RelativeLayout imageSectionBottom,
      @NonNull TextView imageTimeStamp, @NonNull TextView imageUserName,
      @NonNull RelativeLayout rootView) {
    this.rootView_ = rootView_;
    this.commentUserImage = commentUserImage;
    this.imageAction = imageAction;
    this.imageCaption = imageCaption;
    this.imageComments = imageComments;
    this.imageDetailImageView = imageDetailImageView;
    this.imageDetailPlayButton = imageDetailPlayButton;
    this.imageDetailVideo = imageDetailVideo;
    this.imageDetailView = imageDetailView;
    this.imageLikes = imageLikes;
    this.imageLoadingIndicator = imageLoadingIndicator;
    this.imageSection = imageSection;
    this.imageSectionBottom = imageSectionBottom;
    this.imageTimeStamp = imageTimeStamp;
    this.imageUserName = imageUserName;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static FragmentGalleryDetailViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build layout params for the root, so the root's
    // layout_ attributes from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, is used for layout params only, and addView attaches the root.
    // attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_gallery_detail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryDetailViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records id before findViewById, so a null result breaks out with id naming that
    // view and skips all later lookups. For example, a missing image_likes is reported even if
    // image_user_name is also missing.
    missingId: {
      id = R.id.comment_user_image;
      ImageView commentUserImage = rootView.findViewById(id);
      if (commentUserImage == null) {
        break missingId;
      }

      id = R.id.image_action;
      LinearLayout imageAction = rootView.findViewById(id);
      if (imageAction == null) {
        break missingId;
      }

      id = R.id.image_caption;
      TextView imageCaption = rootView.findViewById(id);
      if (imageCaption == null) {
        break missingId;
      }

      id = R.id.image_comments;
      TextView imageComments = rootView.findViewById(id);
      if (imageComments == null) {
        break missingId;
      }

      id = R.id.image_detail_image_view;
      SquareRelativeLayout imageDetailImageView = rootView.findViewById(id);
      if (imageDetailImageView == null) {
        break missingId;
      }

      id = R.id.image_detail_play_button;
      Button imageDetailPlayButton = rootView.findViewById(id);
      if (imageDetailPlayButton == null) {
        break missingId;
      }

      id = R.id.image_detail_video;
      VideoView imageDetailVideo = rootView.findViewById(id);
      if (imageDetailVideo == null) {
        break missingId;
      }

      id = R.id.image_detail_view;
      PhotoView imageDetailView = rootView.findViewById(id);
      if (imageDetailView == null) {
        break missingId;
      }

      id = R.id.image_likes;
      TextView imageLikes = rootView.findViewById(id);
      if (imageLikes == null) {
        break missingId;
      }

      id = R.id.image_loading_indicator;
      ProgressBar imageLoadingIndicator = rootView.findViewById(id);
      if (imageLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.image_section;
      LinearLayout imageSection = rootView.findViewById(id);
      if (imageSection == null) {
        break missingId;
      }

      id = R.id.image_section_bottom;
      RelativeLayout imageSectionBottom = rootView.findViewById(id);
      if (imageSectionBottom == null) {
        break missingId;
      }

      id = R.id.image_time_stamp;
      TextView imageTimeStamp = rootView.findViewById(id);
      if (imageTimeStamp == null) {
        break missingId;
      }

      id = R.id.image_user_name;
      TextView imageUserName = rootView.findViewById(id);
      if (imageUserName == null) {
        break missingId;
      }

      // A root other than RelativeLayout throws a ClassCastException here even when all fourteen
      // views were found.
      RelativeLayout rootLayout = (RelativeLayout) rootView;
      return new FragmentGalleryDetailViewBinding(rootLayout, commentUserImage,
          imageAction, imageCaption, imageComments, imageDetailImageView, imageDetailPlayButton,
          imageDetailVideo, imageDetailView, imageLikes, imageLoadingIndicator, imageSection,
          imageSectionBottom, imageTimeStamp, imageUserName, rootLayout);
    }
    // Resolves the recorded id to its full resource name, which is appended to the message of the
    // thrown NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
