/*
 * Binds the gallery view-pager fragment layout, exposing its RelativeLayout root and a single
 * ClickableViewPager found by ID. inflate builds the tree and delegates to bind, which throws if
 * the pager is missing.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;
import com.dorvario.pixgallery.view.ClickableViewPager;

public final class FragmentGalleryViewPagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ClickableViewPager viewpager;

  /**
   * bind passes the same root view twice, so getRoot and the public rootView field return one
   * object.
   */
  private FragmentGalleryViewPagerBinding(@NonNull RelativeLayout rootView_,
      @NonNull RelativeLayout rootView, @NonNull ClickableViewPager viewpager) {
    this.rootView_ = rootView_;
    this.rootView = rootView;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static FragmentGalleryViewPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryViewPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and the addView below does the attaching. The
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_gallery_view_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryViewPagerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Unlike the other layouts, this cast runs before the child lookup. A root that is not a
      // RelativeLayout therefore fails with ClassCastException before the pager is checked.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      id = R.id.viewpager;
      ClickableViewPager viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      return new FragmentGalleryViewPagerBinding((RelativeLayout) rootView, rootView_, viewpager);
    }
    // R.id.viewpager is the only lookup in the block, so this message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
