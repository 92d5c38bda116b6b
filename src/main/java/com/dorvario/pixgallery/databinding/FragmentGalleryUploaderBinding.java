/*
 * Wraps the views of the gallery uploader fragment layout in typed, non-null fields so callers can
 * reach them without repeated lookups. Either inflate overload builds the view tree from
 * R.layout.fragment_gallery_uploader and hands its root to bind. bind resolves seven child views
 * by ID and fails fast if any of them is absent. bind can also be called on its own with a tree
 * inflated elsewhere, as long as that tree's root is a RelativeLayout.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;
import com.github.chrisbanes.photoview.PhotoView;

public final class FragmentGalleryUploaderBinding implements ViewBinding {
  /**
   * Backing value for getRoot. bind passes the same RelativeLayout here and to the public rootView
   * field, so both refer to one object.
   */
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final ImageButton galleryUploaderAddButton;

  @NonNull
  public final EditText galleryUploaderCaption;

  @NonNull
  public final ProgressBar galleryUploaderLoadingIndicator;

  @NonNull
  public final PhotoView galleryUploaderMedia;

  @NonNull
  public final ImageView galleryUploaderPlayButton;

  @NonNull
  public final RecyclerView galleryUploaderRecyclerOverview;

  @NonNull
  public final VideoView galleryUploaderVideo;

  @NonNull
  public final RelativeLayout rootView;

  private FragmentGalleryUploaderBinding(@NonNull RelativeLayout rootView_,
      @NonNull ImageButton galleryUploaderAddButton, @NonNull EditText galleryUploaderCaption,
      @NonNull ProgressBar galleryUploaderLoadingIndicator, @NonNull PhotoView galleryUploaderMedia,
      @NonNull ImageView galleryUploaderPlayButton,
      @NonNull RecyclerView galleryUploaderRecyclerOverview, @NonNull VideoView galleryUploaderVideo,
      @NonNull RelativeLayout rootView) {
    this.rootView_ = rootView_;
    this.galleryUploaderAddButton = galleryUploaderAddButton;
    this.galleryUploaderCaption = galleryUploaderCaption;
    this.galleryUploaderLoadingIndicator = galleryUploaderLoadingIndicator;
    this.galleryUploaderMedia = galleryUploaderMedia;
    this.galleryUploaderPlayButton = galleryUploaderPlayButton;
    this.galleryUploaderRecyclerOverview = galleryUploaderRecyclerOverview;
    this.galleryUploaderVideo = galleryUploaderVideo;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static FragmentGalleryUploaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryUploaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching, so the parent only supplies layout params
    // and the addView below does the attaching. A caller passing true must also pass a non-null
    // parent, because addView runs on it directly.
    View root = inflater.inflate(R.layout.fragment_gallery_uploader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryUploaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so breaking out of this block leaves id naming the
    // first missing view. Lookups run in the order written and stop at the first failure.
    missingId: {
      id = R.id.gallery_uploader_add_button;
      ImageButton galleryUploaderAddButton = rootView.findViewById(id);
      if (galleryUploaderAddButton == null) {
        break missingId;
      }

      id = R.id.gallery_uploader_caption;
      EditText galleryUploaderCaption = rootView.findViewById(id);
      if (galleryUploaderCaption == null) {
        break missingId;
      }

      id = R.id.gallery_uploader_loading_indicator;
      ProgressBar galleryUploaderLoadingIndicator = rootView.findViewById(id);
      if (galleryUploaderLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.gallery_uploader_media;
      PhotoView galleryUploaderMedia = rootView.findViewById(id);
      if (galleryUploaderMedia == null) {
        break missingId;
      }

      id = R.id.gallery_uploader_play_button;
      ImageView galleryUploaderPlayButton = rootView.findViewById(id);
      if (galleryUploaderPlayButton == null) {
        break missingId;
      }

      id = R.id.gallery_uploader_recycler_overview;
      RecyclerView galleryUploaderRecyclerOverview = rootView.findViewById(id);
      if (galleryUploaderRecyclerOverview == null) {
        break missingId;
      }

      id = R.id.gallery_uploader_video;
      VideoView galleryUploaderVideo = rootView.findViewById(id);
      if (galleryUploaderVideo == null) {
        break missingId;
      }

      // This cast runs only after all seven children have been found. It throws ClassCastException
      // if the root is not a RelativeLayout.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      return new FragmentGalleryUploaderBinding((RelativeLayout) rootView,
          galleryUploaderAddButton, galleryUploaderCaption, galleryUploaderLoadingIndicator,
          galleryUploaderMedia, galleryUploaderPlayButton, galleryUploaderRecyclerOverview,
          galleryUploaderVideo, rootView_);
    }
    // Reached only through a break. getResourceName turns the stored id into a package:type/entry
    // string, so the message ends in id/gallery_uploader_video when the last lookup is the one
    // that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
