/*
 * Holds typed references to the views of the comments layout: a LinearLayout root, a send
 * TextView, an input EditText with its CardView, a RecyclerView and a SwipeRefreshLayout. Both
 * inflate overloads end in bind. bind looks up each view by id and builds the binding only when
 * all five are found.
 */
package com.dorvario.pixgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.dorvario.pixgallery.R;

public final class FragmentCommentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commentSend;

  @NonNull
  public final EditText commentUserWrite;

  @NonNull
  public final CardView commentUserWriteView;

  @NonNull
  public final RecyclerView commentsRecycler;

  @NonNull
  public final SwipeRefreshLayout commentsRecyclerRefreshView;

  private FragmentCommentsBinding(@NonNull LinearLayout rootView, @NonNull TextView commentSend,
      @NonNull EditText commentUserWrite, @NonNull CardView commentUserWriteView,
      @NonNull RecyclerView commentsRecycler,
      @NonNull SwipeRefreshLayout commentsRecyclerRefreshView) {
    this.rootView = rootView;
    this.commentSend = commentSend;
    this.commentUserWrite = commentUserWrite;
    this.commentUserWriteView = commentUserWriteView;
    this.commentsRecycler = commentsRecycler;
    this.commentsRecyclerRefreshView = commentsRecyclerRefreshView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so parent only supplies layout params. Attaching
    // is done by addView below, and passing true with a null parent throws a NullPointerException
    // there.
    View root = inflater.inflate(R.layout.fragment_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommentsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching. When a view is null, the break leaves the block
    // with id naming the first missing view, and the code after the block turns it into an
    // exception message.
    missingId: {
      id = R.id.comment_send;
      TextView commentSend = rootView.findViewById(id);
      if (commentSend == null) {
        break missingId;
      }

      id = R.id.comment_user_write;
      EditText commentUserWrite = rootView.findViewById(id);
      if (commentUserWrite == null) {
        break missingId;
      }

      id = R.id.comment_user_write_view;
      CardView commentUserWriteView = rootView.findViewById(id);
      if (commentUserWriteView == null) {
        break missingId;
      }

      id = R.id.comments_recycler;
      RecyclerView commentsRecycler = rootView.findViewById(id);
      if (commentsRecycler == null) {
        break missingId;
      }

      id = R.id.comments_recycler_refresh_view;
      SwipeRefreshLayout commentsRecyclerRefreshView = rootView.findViewById(id);
      if (commentsRecyclerRefreshView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new FragmentCommentsBinding((LinearLayout) rootView, commentSend, commentUserWrite,
          commentUserWriteView, commentsRecycler, commentsRecyclerRefreshView);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
