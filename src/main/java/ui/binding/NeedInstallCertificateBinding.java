/*
 * Binds R.layout.fragment_need_install_certificate, a LinearLayout with an install button, a
 * status image and description and title text views. inflate builds the tree and passes it to
 * bind. bind resolves the four children by ID and either returns a holder with every field set or
 * throws for the first child not found.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class NeedInstallCertificateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button installCertificateButton;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView titleText;

  private NeedInstallCertificateBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button installCertificateButton, @NonNull final ImageView statusImage,
      @NonNull final TextView descriptionText, @NonNull final TextView titleText) {
    this.rootView = rootView;
    this.installCertificateButton = installCertificateButton;
    this.statusImage = statusImage;
    this.descriptionText = descriptionText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NeedInstallCertificateBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent false at inflation keeps attaching manual while parent still provides layout
    // params. Attaching requires a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_need_install_certificate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NeedInstallCertificateBinding bind(@NonNull final View rootView) {
    int id;
    // In this labelled block each failed lookup breaks out with id holding the ID just searched,
    // so the throw after the block names exactly one missing view.
    missingId: {
      id = R.id.btnInstallCertificate;
      Button installCertificateButton = ViewBindings.findChildViewById(rootView, id);
      if (installCertificateButton == null) {
        break missingId;
      }

      id = R.id.ivStatus;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // Example: if only tvTitle2 is missing, the first three lookups succeed and the exception
      // names tvTitle2.
      id = R.id.tvTitle2;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new NeedInstallCertificateBinding((LinearLayout) rootView, installCertificateButton,
          statusImage, descriptionText, titleText);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
