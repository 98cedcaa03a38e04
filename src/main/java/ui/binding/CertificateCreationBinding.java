/*
 * Binds R.layout.fragment_certificate_creation, whose FrameLayout root holds a create button, a
 * LinearLayout, a RecyclerView of certificate items and a toolbar. inflate hands the new tree to
 * bind. bind resolves four children by ID and reuses the root as the container field, so it either
 * returns a complete binding or throws.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class CertificateCreationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button createButton;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final RecyclerView certificateItemsList;

  @NonNull
  public final Toolbar toolbar;

  private CertificateCreationBinding(@NonNull final FrameLayout rootView,
      @NonNull final Button createButton, @NonNull final FrameLayout container,
      @NonNull final LinearLayout parentLayout,
      @NonNull final RecyclerView certificateItemsList, @NonNull final Toolbar toolbar) {
    this.rootView = rootView;
    this.createButton = createButton;
    this.container = container;
    this.parentLayout = parentLayout;
    this.certificateItemsList = certificateItemsList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificateCreationBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Not attaching here keeps attachment under this method's control, while parent still supplies
    // layout params. With attachToParent true the parent must be non-null.
    final View root = inflater.inflate(R.layout.fragment_certificate_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CertificateCreationBinding bind(@NonNull final View rootView) {
    int id;
    // A failed lookup breaks out with id still set to that view's ID, which the code after the
    // block turns into a readable resource name.
    missingId: {
      id = R.id.btnCreateCertificate;
      Button createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      // The container field is the root itself rather than a looked-up child, so container and
      // getRoot() refer to the same FrameLayout.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.llParent;
      LinearLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.rvCertificateItems;
      RecyclerView certificateItemsList = ViewBindings.findChildViewById(rootView, id);
      if (certificateItemsList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new CertificateCreationBinding((FrameLayout) rootView, createButton, container,
          parentLayout, certificateItemsList, toolbar);
    }
    // getResourceName produces the package:type/entry form of the ID, so the thrown message points
    // at the exact view missing from the layout.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
