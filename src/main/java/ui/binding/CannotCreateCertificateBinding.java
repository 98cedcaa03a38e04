/*
 * Binds the certificates-list row whose whole layout is one TextView, so the root is the only view
 * held and bind just casts it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.altatro.mydss.v2.R;

/** Binding of the certificates list's row that says no certificate can be requested (item_cannot_create_certificate). */
public final class CannotCreateCertificateBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private CannotCreateCertificateBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CannotCreateCertificateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Unattached inflation returns the TextView itself for bind; when attachToParent is true the
    // row is added to parent afterwards, which must then be non-null.
    View root = inflater.inflate(R.layout.item_cannot_create_certificate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CannotCreateCertificateBinding bind(@NonNull View rootView) {
    // There are no child lookups; a root of any other type throws ClassCastException here.
    return new CannotCreateCertificateBinding((TextView) rootView);
  }
}
