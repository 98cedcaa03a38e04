/*
 * Binds R.layout.fragment_certificate_expire, a LinearLayout screen with a create button, a
 * release-user text view, a confirmation layout, two status images, a ConstraintLayout section and
 * three text views. inflate builds the tree and calls bind. bind resolves all nine children by ID
 * before constructing the holder. No field is left null, because any missing child aborts with an
 * exception naming it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class CertificateExpireBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button createButton;

  /**
   * Declared as a TextView although its ID is btnReleaseUser, and the lookup is typed the same
   * way. A Button element in the layout satisfies this, since Button extends TextView.
   */
  @NonNull
  public final TextView releaseUserText;

  @NonNull
  public final LinearLayout confirmCreationLayout;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final ImageView userStatusImage;

  /**
   * The only child bound as a ConstraintLayout; changing that element's type in the layout breaks
   * the typed lookup in bind.
   */
  @NonNull
  public final ConstraintLayout userWillExpireLayout;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView title2Text;

  @NonNull
  public final TextView userDescriptionText;

  private CertificateExpireBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button createButton, @NonNull final TextView releaseUserText,
      @NonNull final LinearLayout confirmCreationLayout, @NonNull final ImageView statusImage,
      @NonNull final ImageView userStatusImage,
      @NonNull final ConstraintLayout userWillExpireLayout,
      @NonNull final TextView descriptionText, @NonNull final TextView title2Text,
      @NonNull final TextView userDescriptionText) {
    this.rootView = rootView;
    this.createButton = createButton;
    this.releaseUserText = releaseUserText;
    this.confirmCreationLayout = confirmCreationLayout;
    this.statusImage = statusImage;
    this.userStatusImage = userStatusImage;
    this.userWillExpireLayout = userWillExpireLayout;
    this.descriptionText = descriptionText;
    this.title2Text = title2Text;
    this.userDescriptionText = userDescriptionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificateExpireBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent is used for layout params only. A requested attach is done with addView afterwards,
    // so attachToParent true needs a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_certificate_expire, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CertificateExpireBinding bind(@NonNull final View rootView) {
    int id;
    // The nine lookups run top to bottom, and the first null breaks out with id holding that
    // view's ID. For example, a layout lacking ivUserStatus reports that ID and never reaches
    // llUserWillExpire or the text views.
    missingId: {
      id = R.id.btnCreateCertificate;
      Button createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.btnReleaseUser;
      TextView releaseUserText = ViewBindings.findChildViewById(rootView, id);
      if (releaseUserText == null) {
        break missingId;
      }

      id = R.id.confirmCreation;
      LinearLayout confirmCreationLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmCreationLayout == null) {
        break missingId;
      }

      id = R.id.ivStatus;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.ivUserStatus;
      ImageView userStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (userStatusImage == null) {
        break missingId;
      }

      id = R.id.llUserWillExpire;
      ConstraintLayout userWillExpireLayout = ViewBindings.findChildViewById(rootView, id);
      if (userWillExpireLayout == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.tvTitle2;
      TextView title2Text = ViewBindings.findChildViewById(rootView, id);
      if (title2Text == null) {
        break missingId;
      }

      id = R.id.tvUserDesc;
      TextView userDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (userDescriptionText == null) {
        break missingId;
      }

      // The root cast assumes a LinearLayout at the top of the layout. The holder stores it
      // privately and exposes it through getRoot.
      return new CertificateExpireBinding((LinearLayout) rootView, createButton, releaseUserText,
          confirmCreationLayout, statusImage, userStatusImage, userWillExpireLayout,
          descriptionText, title2Text, userDescriptionText);
    }
    // Reached only via a break; getResourceName turns the last attempted ID into its resource name
    // for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
