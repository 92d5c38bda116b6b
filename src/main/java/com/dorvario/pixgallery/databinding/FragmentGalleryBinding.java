/*
 * Holds typed references to the views of the gallery layout. These are the edit-mode controls (a
 * CheckBox, a counter TextView, delete, download, report and unreport TextViews and a
 * LinearLayout) plus a RecyclerView and a SwipeRefreshLayout. Both inflate overloads end in bind,
 * which resolves nine ids in a fixed order. It either builds the binding or throws for the first
 * id it cannot find. The root RelativeLayout is exposed both through getRoot and through the
 * public rootView field.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final CheckBox galleryEditCheckbox;

  @NonNull
  public final TextView galleryEditCounter;

  @NonNull
  public final TextView galleryEditDelete;

  @NonNull
  public final TextView galleryEditDownload;

  @NonNull
  public final LinearLayout galleryEditModeView;

  @NonNull
  public final TextView galleryEditReport;

  @NonNull
  public final TextView galleryEditUnreport;

  @NonNull
  public final RecyclerView galleryRecyclerView;

  @NonNull
  public final SwipeRefreshLayout galleryRefreshLayout;

  /**
   * Alias of the root layout, set from the same reference as rootView_.
   */
  @NonNull
  public final RelativeLayout rootView;

  private FragmentGalleryBinding(@NonNull RelativeLayout rootView_,
      @NonNull CheckBox galleryEditCheckbox, @NonNull TextView galleryEditCounter,
      @NonNull TextView galleryEditDelete, @NonNull TextView galleryEditDownload,
      @NonNull LinearLayout galleryEditModeView, @NonNull TextView galleryEditReport,
      @NonNull TextView galleryEditUnreport, @NonNull RecyclerView galleryRecyclerView,
      @NonNull SwipeRefreshLayout galleryRefreshLayout, @NonNull RelativeLayout rootView) {
    this.rootView_ = rootView_;
    this.galleryEditCheckbox = galleryEditCheckbox;
    this.galleryEditCounter = galleryEditCounter;
    this.galleryEditDelete = galleryEditDelete;
    this.galleryEditDownload = galleryEditDownload;
    this.galleryEditModeView = galleryEditModeView;
    this.galleryEditReport = galleryEditReport;
    this.galleryEditUnreport = galleryEditUnreport;
    this.galleryRecyclerView = galleryRecyclerView;
    this.galleryRefreshLayout = galleryRefreshLayout;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build layout params for the root, so the root's
    // layout_ attributes from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the parent, which may be null, only supplies layout
    // params. attachToParent true with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so breaking out of this labelled block leaves it naming
    // the view that was null. Later views are not searched.
    missingId: {
      id = R.id.gallery_edit_checkbox;
      CheckBox galleryEditCheckbox = rootView.findViewById(id);
      if (galleryEditCheckbox == null) {
        break missingId;
      }

      id = R.id.gallery_edit_counter;
      TextView galleryEditCounter = rootView.findViewById(id);
      if (galleryEditCounter == null) {
        break missingId;
      }

      id = R.id.gallery_edit_delete;
      TextView galleryEditDelete = rootView.findViewById(id);
      if (galleryEditDelete == null) {
        break missingId;
      }

      id = R.id.gallery_edit_download;
      TextView galleryEditDownload = rootView.findViewById(id);
      if (galleryEditDownload == null) {
        break missingId;
      }

      id = R.id.gallery_edit_mode_view;
      LinearLayout galleryEditModeView = rootView.findViewById(id);
      if (galleryEditModeView == null) {
        break missingId;
      }

      id = R.id.gallery_edit_report;
      TextView galleryEditReport = rootView.findViewById(id);
      if (galleryEditReport == null) {
        break missingId;
      }

      id = R.id.gallery_edit_unreport;
      TextView galleryEditUnreport = rootView.findViewById(id);
      if (galleryEditUnreport == null) {
        break missingId;
      }

      id = R.id.gallery_recycler_view;
      RecyclerView galleryRecyclerView = rootView.findViewById(id);
      if (galleryRecyclerView == null) {
        break missingId;
      }

      id = R.id.gallery_refresh_layout;
      SwipeRefreshLayout galleryRefreshLayout = rootView.findViewById(id);
      if (galleryRefreshLayout == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws a ClassCastException before
      // any binding exists.
      RelativeLayout rootLayout = (RelativeLayout) rootView;
      return new FragmentGalleryBinding(rootLayout, galleryEditCheckbox,
          galleryEditCounter, galleryEditDelete, galleryEditDownload, galleryEditModeView,
          galleryEditReport, galleryEditUnreport, galleryRecyclerView, galleryRefreshLayout,
          rootLayout);
    }
    // The exception reports the resource name of the first missing id. For example, it names
    // gallery_edit_counter if the checkbox was found but the counter was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
