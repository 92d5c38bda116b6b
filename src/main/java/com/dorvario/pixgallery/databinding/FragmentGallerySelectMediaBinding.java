/*
 * Holds typed references to the media selection layout's two views, a ProgressBar and a
 * RecyclerView. Its RelativeLayout root is exposed both by getRoot and by the public rootView
 * field. Both inflate overloads end in bind, which throws for the first missing id rather than
 * returning a partial binding.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;

public final class FragmentGallerySelectMediaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final ProgressBar gallerySelectLoading;

  @NonNull
  public final RecyclerView gallerySelectRecycler;

  @NonNull
  public final RelativeLayout rootView;

  private FragmentGallerySelectMediaBinding(@NonNull RelativeLayout rootView_,
      @NonNull ProgressBar gallerySelectLoading, @NonNull RecyclerView gallerySelectRecycler,
      @NonNull RelativeLayout rootView) {
    this.rootView_ = rootView_;
    this.gallerySelectLoading = gallerySelectLoading;
    this.gallerySelectRecycler = gallerySelectRecycler;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static FragmentGallerySelectMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGallerySelectMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params and attaching is done by addView. That call throws a
    // NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_gallery_select_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGallerySelectMediaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so if gallery_select_loading is missing the recycler is never
    // searched and the message names the loading id.
    missingId: {
      id = R.id.gallery_select_loading;
      ProgressBar gallerySelectLoading = rootView.findViewById(id);
      if (gallerySelectLoading == null) {
        break missingId;
      }

      id = R.id.gallery_select_recycler;
      RecyclerView gallerySelectRecycler = rootView.findViewById(id);
      if (gallerySelectRecycler == null) {
        break missingId;
      }

      // The same RelativeLayout is passed twice, filling both rootView_ and rootView. A root of
      // another type throws a ClassCastException.
      RelativeLayout rootLayout = (RelativeLayout) rootView;
      return new FragmentGallerySelectMediaBinding(rootLayout, gallerySelectLoading,
          gallerySelectRecycler, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
