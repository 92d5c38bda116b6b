/*
 * Binds a media-selection list item that shows a folder name, a count and a preview image in a
 * LinearLayout root. inflate builds it from R.layout.listitem_select_media and passes it to bind.
 * bind finds the three children and throws on the first one that is absent.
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
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;

public final class ListitemSelectMediaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView selectMediaCount;

  @NonNull
  public final TextView selectMediaFolder;

  @NonNull
  public final ImageView selectMediaImage;

  /**
   * Holds the root and three children exactly as bind found them. bind ensures none of them is
   * null before calling.
   */
  private ListitemSelectMediaBinding(@NonNull LinearLayout rootView,
      @NonNull TextView selectMediaCount, @NonNull TextView selectMediaFolder,
      @NonNull ImageView selectMediaImage) {
    this.rootView = rootView;
    this.selectMediaCount = selectMediaCount;
    this.selectMediaFolder = selectMediaFolder;
    this.selectMediaImage = selectMediaImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSelectMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSelectMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only, and addView below attaches when requested. A null
    // parent with attachToParent true would fail there.
    View root = inflater.inflate(R.layout.listitem_select_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSelectMediaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go count, then folder, then image. If the count view is found but the folder view is
    // not, id holds R.id.select_media_folder when the block exits and the image is never searched.
    missingId: {
      id = R.id.select_media_count;
      TextView selectMediaCount = rootView.findViewById(id);
      if (selectMediaCount == null) {
        break missingId;
      }

      id = R.id.select_media_folder;
      TextView selectMediaFolder = rootView.findViewById(id);
      if (selectMediaFolder == null) {
        break missingId;
      }

      id = R.id.select_media_image;
      ImageView selectMediaImage = rootView.findViewById(id);
      if (selectMediaImage == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three children were found. Any other root
      // type throws ClassCastException here.
      return new ListitemSelectMediaBinding((LinearLayout) rootView, selectMediaCount,
          selectMediaFolder, selectMediaImage);
    }
    // Builds the error text from the resource name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
