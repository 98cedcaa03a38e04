/*
 * Wraps R.layout.fragment_blocked in a holder that exposes its restart and app-info buttons and
 * two text views under a ConstraintLayout root. inflate builds the tree and delegates to bind.
 * bind resolves each child by ID in a fixed order and either returns a complete binding or throws.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class BlockedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button restartButton;

  @NonNull
  public final Button appInfoButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView titleDescriptionText;

  private BlockedBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final Button restartButton, @NonNull final Button appInfoButton,
      @NonNull final TextView title, @NonNull final TextView titleDescription) {
    this.rootView = rootView;
    this.restartButton = restartButton;
    this.appInfoButton = appInfoButton;
    this.titleText = title;
    this.titleDescriptionText = titleDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockedBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent is passed only for layout params. addView is called by hand, so a null parent with
    // attachToParent true fails there.
    final View root = inflater.inflate(R.layout.fragment_blocked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockedBinding bind(@NonNull final View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. If tvAppInfo is absent, id still
    // equals R.id.tvAppInfo at the break, so the message names it and the two title lookups never
    // run.
    missingId: {
      id = R.id.btnRestart;
      Button restartButton = ViewBindings.findChildViewById(rootView, id);
      if (restartButton == null) {
        break missingId;
      }

      id = R.id.tvAppInfo;
      Button appInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (appInfoButton == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvTitleDescription;
      TextView titleDescription = ViewBindings.findChildViewById(rootView, id);
      if (titleDescription == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new BlockedBinding((ConstraintLayout) rootView, restartButton, appInfoButton, title,
          titleDescription);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
