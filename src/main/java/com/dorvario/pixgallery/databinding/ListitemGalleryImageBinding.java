/*
 * Binds the gallery image list item: a photo, a selection checkbox, a loading indicator and a play
 * button inside a RelativeLayout root. inflate creates the item from
 * R.layout.listitem_gallery_image and hands it to bind. bind resolves the four children in a fixed
 * order and throws on the first one that is absent. It also works directly on an item view that
 * was already inflated.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;

public final class ListitemGalleryImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final CheckBox photoCheckbox;

  @NonNull
  public final ProgressBar photoLoadingIndicator;

  @NonNull
  public final ImageView photoPlayButton;

  @NonNull
  public final RelativeLayout rootView;

  /**
   * bind passes the root as both rootView_ and rootView, so getRoot and the public field hold the
   * same view.
   */
  private ListitemGalleryImageBinding(@NonNull RelativeLayout rootView_, @NonNull ImageView photo,
      @NonNull CheckBox photoCheckbox, @NonNull ProgressBar photoLoadingIndicator,
      @NonNull ImageView photoPlayButton, @NonNull RelativeLayout rootView) {
    this.rootView_ = rootView_;
    this.photo = photo;
    this.photoCheckbox = photoCheckbox;
    this.photoLoadingIndicator = photoLoadingIndicator;
    this.photoPlayButton = photoPlayButton;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ListitemGalleryImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and addView attaches explicitly. A true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.listitem_gallery_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemGalleryImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A missing view breaks out with id still set to its ID. For example, if photo and
    // photo_checkbox exist but photo_loading_indicator does not, id holds
    // R.id.photo_loading_indicator when the block exits.
    missingId: {
      id = R.id.photo;
      ImageView photo = rootView.findViewById(id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.photo_checkbox;
      CheckBox photoCheckbox = rootView.findViewById(id);
      if (photoCheckbox == null) {
        break missingId;
      }

      id = R.id.photo_loading_indicator;
      ProgressBar photoLoadingIndicator = rootView.findViewById(id);
      if (photoLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.photo_play_button;
      ImageView photoPlayButton = rootView.findViewById(id);
      if (photoPlayButton == null) {
        break missingId;
      }

      // The cast happens only after all four children have been found. A root of another type
      // throws ClassCastException here.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      return new ListitemGalleryImageBinding((RelativeLayout) rootView, photo, photoCheckbox,
          photoLoadingIndicator, photoPlayButton, rootView_);
    }
    // Converts the failing id into its full resource name so the exception identifies which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
