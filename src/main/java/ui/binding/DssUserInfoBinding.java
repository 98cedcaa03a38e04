/*
 * Inflates fragment_dss_user_info and keeps references to its title, container and buttons. Each
 * view is found once in the constructor, so callers need not repeat lookups.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.altatro.mydss.v2.R;

/**
 * View holder for fragment_dss_user_info: the account's name, its buttons and the container of its state panel.
 */
public final class DssUserInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final TextView tvTitle;
  @NonNull
  public final FrameLayout flContainer;
  @NonNull
  public final Button btnDevices;
  @NonNull
  public final Button btnSettings;
  @NonNull
  public final Button btnOtherActions;
  public final Button btnCertificates;

  /**
   * The lookups use plain findViewById with no check. An id absent from the layout leaves its
   * field null instead of throwing, as the bind methods in the other bindings do.
   */
  private DssUserInfoBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.tvTitle = rootView.findViewById(R.id.tvTitle);
    this.flContainer = rootView.findViewById(R.id.flContainer);
    this.btnDevices = rootView.findViewById(R.id.btnDevices);
    this.btnSettings = rootView.findViewById(R.id.btnSettings);
    this.btnOtherActions = rootView.findViewById(R.id.btnOtherActions);
    this.btnCertificates = rootView.findViewById(R.id.btnCertificates);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DssUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated detached, so parent only provides layout params. With attachToParent
    // true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_dss_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root must be a LinearLayout or the cast throws ClassCastException.
    return new DssUserInfoBinding((LinearLayout) root);
  }
}
