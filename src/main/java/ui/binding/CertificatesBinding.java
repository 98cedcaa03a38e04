/*
 * Gives typed access to the views of the fragment_certificates layout, whose root is a
 * SwipeRefreshLayout. inflate builds the view tree and hands its root to bind. bind finds each
 * required child by id and only then constructs the object. A missing child ends in a
 * NullPointerException naming that id, so no partly filled binding is returned.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class CertificatesBinding implements ViewBinding {
  /**
   * Holds the same object as swipeRefreshLayout, because bind passes the one cast root for both
   * constructor arguments.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final Button btnCreateCertificate;

  @NonNull
  public final RecyclerView rvCertificates;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private CertificatesBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull Button btnCreateCertificate, @NonNull RecyclerView rvCertificates,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnCreateCertificate = btnCreateCertificate;
    this.rvCertificates = rvCertificates;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachment off so the returned View is the layout's own root rather than parent,
   * while parent still supplies layout params. Passing true needs a non-null parent, because
   * addView is then called on it.
   */
  @NonNull
  public static CertificatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_certificates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CertificatesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.btnCreateCertificate;
      Button btnCreateCertificate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateCertificate == null) {
        break missingId;
      }

      id = R.id.rvCertificates;
      RecyclerView rvCertificates = ViewBindings.findChildViewById(rootView, id);
      if (rvCertificates == null) {
        break missingId;
      }

      // The root itself is the swipe layout, so it is cast rather than looked up; a rootView of
      // another type fails here with ClassCastException before toolbar is checked.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new CertificatesBinding((SwipeRefreshLayout) rootView, btnCreateCertificate,
          rvCertificates, swipeRefreshLayout, toolbar);
    }
    // Reached only by a break. With both rvCertificates and toolbar missing, id is still
    // R.id.rvCertificates, because toolbar is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
