/*
 * Wraps the inflated request-rejected layout, whose root is a LinearLayout, keeping its
 * user-expiry block, user description, release-user control typed as TextView and
 * create-certificate button, each found once by id.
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
import ru.altatro.mydss.v2.R;

/**
 * View holder for fragment_certificate_rejected: the request-rejected panel.
 */
public final class CertificateRejectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final LinearLayout llUserWillExpire;
  @NonNull
  public final TextView tvUserDesc;
  @NonNull
  public final TextView btnReleaseUser;
  @NonNull
  public final Button btnCreateCertificate;

  /**
   * Lookups search every descendant of rootView by id, so nested views are found too, and each
   * runs only once per binding.
   */
  private CertificateRejectedBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.llUserWillExpire = rootView.findViewById(R.id.llUserWillExpire);
    this.tvUserDesc = rootView.findViewById(R.id.tvUserDesc);
    this.btnReleaseUser = rootView.findViewById(R.id.btnReleaseUser);
    this.btnCreateCertificate = rootView.findViewById(R.id.btnCreateCertificate);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificateRejectedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Unattached inflation returns the layout root that the cast needs; attaching follows only
    // when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_certificate_rejected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new CertificateRejectedBinding((LinearLayout) root);
  }
}
