/*
 * Builds a row from dss_user_item and finds each child once in the constructor. This gives callers
 * typed fields for the logo card and image, the title, the status text, two expiry blocks with
 * their texts, and the progress bar.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import ru.altatro.mydss.v2.R;

/**
 * View holder for dss_user_item, a row of the users list.
 */
public final class DssUserItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final MaterialCardView cardLogo;
  @NonNull
  public final ImageView ivLogo;
  @NonNull
  public final TextView tvTitle;
  @NonNull
  public final TextView tvStatus;
  @NonNull
  public final LinearLayout llCertsExpires;
  @NonNull
  public final TextView tvCertsExpiresStatus;
  @NonNull
  public final LinearLayout llUserExpires;
  @NonNull
  public final TextView tvUserExpiresStatus;
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Every lookup is an unchecked findViewById on the root. A missing id yields a null field and
   * raises no error until that field is used.
   */
  private DssUserItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // findViewById searches the whole subtree below the root. If an id appears twice in the
    // layout, it returns the first match it reaches.
    this.cardLogo = rootView.findViewById(R.id.cardLogo);
    this.ivLogo = rootView.findViewById(R.id.ivLogo);
    this.tvTitle = rootView.findViewById(R.id.tvTitle);
    this.tvStatus = rootView.findViewById(R.id.tvStatus);
    this.llCertsExpires = rootView.findViewById(R.id.llCertsExpires);
    this.tvCertsExpiresStatus = rootView.findViewById(R.id.tvCertsExpiresStatus);
    this.llUserExpires = rootView.findViewById(R.id.llUserExpires);
    this.tvUserExpiresStatus = rootView.findViewById(R.id.tvUserExpiresStatus);
    this.progressBar = rootView.findViewById(R.id.progressBar);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DssUserItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is honoured by hand after inflating detached. When it is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.dss_user_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException.
    return new DssUserItemBinding((LinearLayout) root);
  }
}
