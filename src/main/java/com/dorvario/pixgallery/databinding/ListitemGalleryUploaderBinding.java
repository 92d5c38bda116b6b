/*
 * Binds the uploader list item layout, which holds a loading indicator, an image, a play button
 * and a VideoView under a RelativeLayout root. Only a private root field is kept, and getRoot
 * returns it. inflate builds the item and calls bind. bind resolves the children in order and
 * throws an exception naming the first one that is absent.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;

public final class ListitemGalleryUploaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar preUploadLoadingIndicator;

  @NonNull
  public final ImageView preUploadMedia;

  @NonNull
  public final ImageView preUploadPlayButton;

  @NonNull
  public final VideoView preUploadVideo;

  /**
   * Stores references only. bind ensures all four child views are non-null before it calls this
   * constructor.
   */
  private ListitemGalleryUploaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar preUploadLoadingIndicator, @NonNull ImageView preUploadMedia,
      @NonNull ImageView preUploadPlayButton, @NonNull VideoView preUploadVideo) {
    this.rootView = rootView;
    this.preUploadLoadingIndicator = preUploadLoadingIndicator;
    this.preUploadMedia = preUploadMedia;
    this.preUploadPlayButton = preUploadPlayButton;
    this.preUploadVideo = preUploadVideo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemGalleryUploaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemGalleryUploaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; addView below does so when asked. In that case
    // parent must be non-null.
    View root = inflater.inflate(R.layout.listitem_gallery_uploader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemGalleryUploaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The four lookups run in the order written. The first null breaks out with id naming that
    // view, and the views after it are not searched.
    missingId: {
      id = R.id.pre_upload_loading_indicator;
      ProgressBar preUploadLoadingIndicator = rootView.findViewById(id);
      if (preUploadLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.pre_upload_media;
      ImageView preUploadMedia = rootView.findViewById(id);
      if (preUploadMedia == null) {
        break missingId;
      }

      id = R.id.pre_upload_play_button;
      ImageView preUploadPlayButton = rootView.findViewById(id);
      if (preUploadPlayButton == null) {
        break missingId;
      }

      id = R.id.pre_upload_video;
      VideoView preUploadVideo = rootView.findViewById(id);
      if (preUploadVideo == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only at construction, after every child was found. Any
      // other root type throws ClassCastException here.
      return new ListitemGalleryUploaderBinding((RelativeLayout) rootView,
          preUploadLoadingIndicator, preUploadMedia, preUploadPlayButton, preUploadVideo);
    }
    // The resource name of the unresolved id becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
