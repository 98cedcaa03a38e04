/*
 * Binds fragment_puk: a ConstraintLayout root with a back button, a toolbar and four text views.
 * inflate creates the tree and hands its root to bind. bind resolves the six ids in order and
 * constructs the binding only when each is found. A missing one ends in a NullPointerException
 * carrying its resource name.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class PukBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAttention;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final TextView tvPuk;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, called only from bind with every view already resolved.
   */
  private PukBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
      @NonNull Toolbar toolbar, @NonNull TextView tvAttention, @NonNull TextView tvCopy,
      @NonNull TextView tvPuk, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.toolbar = toolbar;
    this.tvAttention = tvAttention;
    this.tvCopy = tvCopy;
    this.tvPuk = tvPuk;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is told not to attach so root is the layout's own root; with attachToParent true
   * it is added by addView, which needs a non-null parent.
   */
  @NonNull
  public static PukBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_puk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PukBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    missingId: {
      // btnBack is first in the chain, so a layout lacking it reports btnBack whatever the state
      // of the other five.
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAttention;
      TextView tvAttention = ViewBindings.findChildViewById(rootView, id);
      if (tvAttention == null) {
        break missingId;
      }

      id = R.id.tvCopy;
      TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvCopy == null) {
        break missingId;
      }

      id = R.id.tvPuk;
      TextView tvPuk = ViewBindings.findChildViewById(rootView, id);
      if (tvPuk == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only if all six lookups returned views; the ConstraintLayout cast here then fails
      // with ClassCastException for any other root type.
      return new PukBinding((ConstraintLayout) rootView, btnBack, toolbar, tvAttention, tvCopy,
          tvPuk, tvTitle);
    }
    // id holds the failing lookup's id; getResourceName gives it in package:type/entry form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
