/*
 * Binds item_external_certificate: a LinearLayout root with a use button, a CardView and three
 * text views. inflate yields the tree and passes its root to bind. bind resolves the five ids in
 * order and stops at the first null. Only a full set reaches the private constructor; otherwise
 * the failing id's resource name goes into a NullPointerException.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class ExternalCertificateItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnUseCertificate;

  @NonNull
  public final CardView cardViewExternalCerts;

  @NonNull
  public final TextView tvCn;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvExpires;

  /**
   * Private; bind is its only caller, and it reaches it only once every lookup has returned a
   * view.
   */
  private ExternalCertificateItemBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnUseCertificate, @NonNull CardView cardViewExternalCerts,
      @NonNull TextView tvCn, @NonNull TextView tvDesc, @NonNull TextView tvExpires) {
    this.rootView = rootView;
    this.btnUseCertificate = btnUseCertificate;
    this.cardViewExternalCerts = cardViewExternalCerts;
    this.tvCn = tvCn;
    this.tvDesc = tvDesc;
    this.tvExpires = tvExpires;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater never attaches, so root is the layout root that bind casts; with attachToParent
   * true the root is added by hand, and parent must then be non-null.
   */
  @NonNull
  public static ExternalCertificateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_external_certificate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternalCertificateItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    missingId: {
      // These resource ids use snake_case names such as btn_use_certificate and tv_cn while the
      // fields are camelCase; an error message shows the snake_case resource name.
      id = R.id.btn_use_certificate;
      Button btnUseCertificate = ViewBindings.findChildViewById(rootView, id);
      if (btnUseCertificate == null) {
        break missingId;
      }

      id = R.id.card_view_external_certs;
      CardView cardViewExternalCerts = ViewBindings.findChildViewById(rootView, id);
      if (cardViewExternalCerts == null) {
        break missingId;
      }

      id = R.id.tv_cn;
      TextView tvCn = ViewBindings.findChildViewById(rootView, id);
      if (tvCn == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_expires;
      TextView tvExpires = ViewBindings.findChildViewById(rootView, id);
      if (tvExpires == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the LinearLayout cast here is the last check
      // and fails with ClassCastException for another root type.
      return new ExternalCertificateItemBinding((LinearLayout) rootView, btnUseCertificate,
          cardViewExternalCerts, tvCn, tvDesc, tvExpires);
    }
    // id holds the id of the lookup that broke out; getResourceName turns it into
    // package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
