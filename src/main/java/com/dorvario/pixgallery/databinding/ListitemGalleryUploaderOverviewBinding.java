/*
 * Binds the uploader overview list item, exposing an image and a play-button image under a
 * RelativeLayout root. inflate builds it from R.layout.listitem_gallery_uploader_overview and
 * passes it to bind. bind looks up both children and throws if either one is missing.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;

public final class ListitemGalleryUploaderOverviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView preUploadMedia;

  @NonNull
  public final ImageView preUploadPlayButton;

  private ListitemGalleryUploaderOverviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView preUploadMedia, @NonNull ImageView preUploadPlayButton) {
    this.rootView = rootView;
    this.preUploadMedia = preUploadMedia;
    this.preUploadPlayButton = preUploadPlayButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemGalleryUploaderOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemGalleryUploaderOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent, but attaching happens only through the addView below.
    // That call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.listitem_gallery_uploader_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemGalleryUploaderOverviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // pre_upload_media is checked before pre_upload_play_button. When both are absent, the error
    // names the media view.
    missingId: {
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

      // The RelativeLayout cast comes last, after both lookups succeeded. A root of another type
      // throws ClassCastException here.
      return new ListitemGalleryUploaderOverviewBinding((RelativeLayout) rootView, preUploadMedia,
          preUploadPlayButton);
    }
    // Reached only when a lookup breaks out. The message carries the resource name of whichever of
    // the two IDs was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
