/*
 * Binds the certificate details screen: inflate builds it and calls bind, which finds nine
 * required children in a fixed id order, stores them after the root in one array and passes that
 * to the constructor, which casts each slot to its field type. The root is kept inside Base and
 * returned by getRoot.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

/** Binding of a certificate's details screen (fragment_certificate_info); base is the screen's frame. */
public final class CertificateInfoBinding implements ViewBinding {
  /** The screen's frame, the root container. */
  public static final class Base {
    @NonNull
    public final FrameLayout container;

    Base(@NonNull FrameLayout container) {
      this.container = container;
    }
  }

  @NonNull
  public final Base base;
  @NonNull
  public final Toolbar toolbar;
  @NonNull
  public final TextView title;
  @NonNull
  public final LinearLayout warning;
  @NonNull
  public final TextView warningHeading;
  @NonNull
  public final TextView warningText;
  @NonNull
  public final Button warningAction;
  @NonNull
  public final RecyclerView infoList;
  @NonNull
  public final Button downloadCertificate;
  @NonNull
  public final Button btnDeleteCertificate;

  /**
   * Slots are read by position: views[0] is the root, views[1] the toolbar, and so on to views[9];
   * reordering ids in bind without changing these casts puts views in the wrong fields or throws
   * ClassCastException.
   */
  private CertificateInfoBinding(View[] views) {
    base = new Base((FrameLayout) views[0]);
    toolbar = (Toolbar) views[1];
    title = (TextView) views[2];
    warning = (LinearLayout) views[3];
    warningHeading = (TextView) views[4];
    warningText = (TextView) views[5];
    warningAction = (Button) views[6];
    infoList = (RecyclerView) views[7];
    downloadCertificate = (Button) views[8];
    btnDeleteCertificate = (Button) views[9];
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return base.container;
  }

  @NonNull
  public static CertificateInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_certificate_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CertificateInfoBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.toolbar, R.id.title, R.id.warning, R.id.warningHeading, R.id.warningText, R.id.warningAction,
        R.id.infoList, R.id.downloadCertificate, R.id.btnDeleteCertificate};
    // The array has one slot more than ids, since slot 0 holds the root: nine ids give ten slots,
    // and ids[i] lands in views[i + 1], so R.id.title at ids[1] goes to views[2].
    View[] views = new View[ids.length + 1];
    views[0] = rootView;
    for (int i = 0; i < ids.length; i++) {
      views[i + 1] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i + 1] == null) {
        // The first missing id in order stops the loop and is reported by resource name, so no
        // binding is built with a null view.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ids[i]));
      }
    }
    return new CertificateInfoBinding(views);
  }
}
