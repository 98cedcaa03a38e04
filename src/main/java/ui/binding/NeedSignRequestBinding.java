/*
 * Binds R.layout.fragment_need_sign_request, a LinearLayout root with a sign-request button, a
 * status image and description and title text views. inflate creates the tree and delegates to
 * bind. bind resolves the four children by ID in order, producing a fully populated holder or an
 * exception naming the first missing view.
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

public final class NeedSignRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button signRequestButton;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView titleText;

  private NeedSignRequestBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button signRequestButton, @NonNull final ImageView statusImage,
      @NonNull final TextView descriptionText, @NonNull final TextView titleText) {
    this.rootView = rootView;
    this.signRequestButton = signRequestButton;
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
  public static NeedSignRequestBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Layout params come from parent even though attachment is deferred to addView. That call runs
    // only when requested and then needs a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_need_sign_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NeedSignRequestBinding bind(@NonNull final View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it at the failing ID. A layout without
    // ivStatus, for example, reports ivStatus and skips tvDesc and tvTitle2.
    missingId: {
      id = R.id.btnSignCertificateRequest;
      Button signRequestButton = ViewBindings.findChildViewById(rootView, id);
      if (signRequestButton == null) {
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

      id = R.id.tvTitle2;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the cast requires a LinearLayout root.
      return new NeedSignRequestBinding((LinearLayout) rootView, signRequestButton, statusImage,
          descriptionText, titleText);
    }
    // getResourceName converts the numeric ID into a readable resource name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
