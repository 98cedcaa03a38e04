/*
 * Binds R.layout.item_create_certificate, a LinearLayout root holding a create button plus
 * description and title text views. inflate builds the tree and calls bind. bind looks the three
 * children up by ID and reuses the root as contentLayout, returning a fully populated holder or
 * throwing.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class CreateCertificateItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button createButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView titleText;

  private CreateCertificateItemBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button createButton, @NonNull final LinearLayout contentLayout,
      @NonNull final TextView descriptionText, @NonNull final TextView titleText) {
    this.rootView = rootView;
    this.createButton = createButton;
    this.contentLayout = contentLayout;
    this.descriptionText = descriptionText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateCertificateItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent informs layout params while attachment stays manual; attachToParent true with a null
    // parent fails at addView.
    final View root = inflater.inflate(R.layout.item_create_certificate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateCertificateItemBinding bind(@NonNull final View rootView) {
    int id;
    // id is reassigned before every lookup, so a break leaves it naming the child that was not
    // found.
    missingId: {
      id = R.id.btnCreateCertificate;
      Button createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      // contentLayout is the root itself, not a child, so it and getRoot() are the same
      // LinearLayout. The cast fails for any other root type.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.tvDesc;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.tvTitle2;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new CreateCertificateItemBinding((LinearLayout) rootView, createButton, contentLayout,
          descriptionText, titleText);
    }
    // Example: a layout missing tvTitle2 passes the first two lookups, breaks with id equal to
    // R.id.tvTitle2, and throws with that resource name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
