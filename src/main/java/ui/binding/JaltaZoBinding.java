/*
 * Binds fragment_choose_dss: a ConstraintLayout root with a RecyclerView and a toolbar. inflate
 * creates the tree and forwards its root to bind. bind requires both children and throws a
 * NullPointerException naming the first absent id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class JaltaZoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvDss;

  @NonNull
  public final Toolbar toolbar;

  private JaltaZoBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView rvDss,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.rvDss = rvDss;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater never attaches, so root is the layout root that bind casts; when attachToParent
   * is true, addView attaches it and parent must be non-null.
   */
  @NonNull
  public static JaltaZoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_choose_dss, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JaltaZoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    missingId: {
      // rvDss is checked before toolbar, so with both absent the message names rvDss.
      id = R.id.rvDss;
      RecyclerView rvDss = ViewBindings.findChildViewById(rootView, id);
      if (rvDss == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after both lookups pass; another root type fails here
      // with ClassCastException.
      return new JaltaZoBinding((ConstraintLayout) rootView, rvDss, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
