/*
 * Wraps the inflated approve-device layout, whose root is a LinearLayout, and keeps its confirm
 * button, found once by id in the constructor.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.altatro.mydss.v2.R;

/**
 * View holder for fragment_approve_device: the panel of an account whose device waits for approval.
 */
public final class ApproveDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final Button btnConfirm;

  private ApproveDeviceBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.btnConfirm = rootView.findViewById(R.id.btnConfirm);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApproveDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root, which the cast below relies
    // on; when attachToParent is true the root is added to parent afterwards, so parent must then
    // be non-null.
    View root = inflater.inflate(R.layout.fragment_approve_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ApproveDeviceBinding((LinearLayout) root);
  }
}
