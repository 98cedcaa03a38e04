/*
 * Binds fragment_other_actions: a ConstraintLayout root holding a toolbar and four text views.
 * inflate produces the tree and passes its root to bind. bind resolves the five ids in declaration
 * order and builds the binding only when all are present. Otherwise it throws with the failing
 * id's resource name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class OtherActionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvOtherActions;

  @NonNull
  public final TextView tvSignDoc;

  @NonNull
  public final TextView tvToolbarTitle;

  /**
   * Private; only bind calls it, after all five lookups succeed, so none of the public fields is
   * null.
   */
  private OtherActionsBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
      @NonNull TextView tvHeader, @NonNull TextView tvOtherActions, @NonNull TextView tvSignDoc,
      @NonNull TextView tvToolbarTitle) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tvHeader = tvHeader;
    this.tvOtherActions = tvOtherActions;
    this.tvSignDoc = tvSignDoc;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachment off returns the layout's own root for bind to cast; a true
   * attachToParent attaches it by addView and needs a non-null parent.
   */
  @NonNull
  public static OtherActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_other_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtherActionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    missingId: {
      // toolbar is checked first, so if it and tvSignDoc are both missing, only toolbar is
      // reported.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvOtherActions;
      TextView tvOtherActions = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherActions == null) {
        break missingId;
      }

      id = R.id.tvSignDoc;
      TextView tvSignDoc = ViewBindings.findChildViewById(rootView, id);
      if (tvSignDoc == null) {
        break missingId;
      }

      // Last lookup: getting past it means tvToolbarTitle and the four views before it all
      // resolved.
      id = R.id.tvToolbarTitle;
      TextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is the final check; a root of another type passes the lookups
      // and fails here with ClassCastException.
      return new OtherActionsBinding((ConstraintLayout) rootView, toolbar, tvHeader, tvOtherActions,
          tvSignDoc, tvToolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
