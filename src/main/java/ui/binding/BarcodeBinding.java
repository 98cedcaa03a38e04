/*
 * Binds the views of R.layout.fragment_barcode. inflate builds the view tree and hands it to bind.
 * bind looks up the QR image and the toolbar and wraps them, with the LinearLayout root, in a
 * holder whose fields never change. A layout missing either child makes bind throw rather than
 * return a partial binding.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class BarcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView qrCodeImage;

  @NonNull
  public final Toolbar toolbar;

  private BarcodeBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView qrCodeImage, @NonNull final Toolbar toolbar) {
    this.rootView = rootView;
    this.qrCodeImage = qrCodeImage;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params. Attaching is
    // done by hand below, so attachToParent true requires a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeBinding bind(@NonNull final View rootView) {
    int id;
    // id always holds the most recent lookup, so a break out of the labelled block reports the
    // view that was missing.
    missingId: {
      id = R.id.ivQrCode;
      ImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new BarcodeBinding((LinearLayout) rootView, qrCodeImage, toolbar);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
