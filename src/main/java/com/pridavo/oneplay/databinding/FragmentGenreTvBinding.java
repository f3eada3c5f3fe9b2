/*
 * Holds typed references to the fragment_genre_tv layout: a ConstraintLayout root with a genre
 * title, a VerticalGridView and an included loading section. bind looks up the three ids in order,
 * wraps the loading section in its own LayoutIsLoadingTvBinding, and throws naming the first id it
 * cannot find. inflate builds the tree, optionally attaches it to the parent, and then binds it.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentGenreTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is a nested binding rather than a view. bind passes the found is_loading view to
   * LayoutIsLoadingTvBinding.bind and stores the result.
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final TextView tvGenreName;

  @NonNull
  public final VerticalGridView vgvGenre;

  private FragmentGenreTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutIsLoadingTvBinding isLoading, @NonNull TextView tvGenreName,
      @NonNull VerticalGridView vgvGenre) {
    this.rootView = rootView;
    this.isLoading = isLoading;
    this.tvGenreName = tvGenreName;
    this.vgvGenre = vgvGenre;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGenreTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGenreTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, since attachToRoot is false. Attaching happens below
    // under the caller's flag.
    View root = inflater.inflate(R.layout.fragment_genre_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGenreTvBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.is_loading;
      // Found as a plain View because only the nested binding needs its concrete type. The null
      // check must run before the nested bind call so that call never receives null.
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.tv_genre_name;
      TextView tvGenreName = ViewBindings.findChildViewById(rootView, id);
      if (tvGenreName == null) {
        break missingId;
      }

      id = R.id.vgv_genre;
      VerticalGridView vgvGenre = ViewBindings.findChildViewById(rootView, id);
      if (vgvGenre == null) {
        break missingId;
      }

      // Passes the nested binding, not the raw is_loading view, and the root cast requires the
      // tree's root to be a ConstraintLayout.
      return new FragmentGenreTvBinding((ConstraintLayout) rootView, binding_isLoading,
          tvGenreName, vgvGenre);
    }
    // id holds whichever of is_loading, tv_genre_name or vgv_genre failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
