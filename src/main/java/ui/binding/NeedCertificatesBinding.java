/*
 * Inflates fragment_need_certificates and collects its views, all resolved once in the
 * constructor. These are the status icon and texts, an operations list, a renewal block and an
 * included deeplink callback layout.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import ru.altatro.mydss.v2.R;

/**
 * View holder for fragment_need_certificates: the request-pending panel with the account's operations.
 */
public final class NeedCertificatesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final ImageView ivStatus;
  @NonNull
  public final TextView tvTitle2;
  @NonNull
  public final TextView tvDesc;
  @NonNull
  public final RecyclerView rvFullInfo;
  /**
   * Holds the nested binding of an included layout, not a view. The views inside the include are
   * reached through it.
   */
  @NonNull
  public final DeeplinkCallbackItemBinding itemDeeplinkCallback;
  @NonNull
  public final LinearLayout llUserWillExpire;
  @NonNull
  public final TextView tvUserDesc;
  @NonNull
  public final TextView btnRenewUser;

  /**
   * Plain findViewById stores null for any id not in the layout, and no error is raised here.
   */
  private NeedCertificatesBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.ivStatus = rootView.findViewById(R.id.ivStatus);
    this.tvTitle2 = rootView.findViewById(R.id.tvTitle2);
    this.tvDesc = rootView.findViewById(R.id.tvDesc);
    this.rvFullInfo = rootView.findViewById(R.id.rvFullInfo);
    // The include's root is looked up by its snake_case id and passed to
    // DeeplinkCallbackItemBinding.bind, which resolves the views inside it.
    this.itemDeeplinkCallback = DeeplinkCallbackItemBinding.bind(rootView.findViewById(R.id.item_deeplink_callback));
    this.llUserWillExpire = rootView.findViewById(R.id.llUserWillExpire);
    this.tvUserDesc = rootView.findViewById(R.id.tvUserDesc);
    this.btnRenewUser = rootView.findViewById(R.id.btnRenewUser);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NeedCertificatesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout params only. A true attachToParent with a null parent makes addView
    // throw.
    View root = inflater.inflate(R.layout.fragment_need_certificates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new NeedCertificatesBinding((LinearLayout) root);
  }
}
