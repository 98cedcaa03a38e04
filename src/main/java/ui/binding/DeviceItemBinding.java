/*
 * Binds R.layout.item_device, a ConstraintLayout root with a process button and text views for
 * current-device, hint and name. inflate builds the tree and hands it to bind. bind finds the four
 * children by ID and returns a complete holder, or throws naming the first one missing.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class DeviceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button deviceProcessButton;

  @NonNull
  public final TextView currentDeviceText;

  @NonNull
  public final TextView deviceProcessHintText;

  @NonNull
  public final TextView nameText;

  private DeviceItemBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final Button deviceProcessButton, @NonNull final TextView currentDevice,
      @NonNull final TextView deviceProcessHint, @NonNull final TextView name) {
    this.rootView = rootView;
    this.deviceProcessButton = deviceProcessButton;
    this.currentDeviceText = currentDevice;
    this.deviceProcessHintText = deviceProcessHint;
    this.nameText = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating against parent without attaching keeps the parent's layout params. addView then
    // attaches only on request and requires a non-null parent.
    final View root = inflater.inflate(R.layout.item_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceItemBinding bind(@NonNull final View rootView) {
    int id;
    // Lookup order is button, current-device text, hint, then name, and id tracks the current one.
    // So a missing tvDeviceProcessHint breaks out with that ID, and name is never searched.
    missingId: {
      id = R.id.btnDeviceProcess;
      Button deviceProcessButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceProcessButton == null) {
        break missingId;
      }

      id = R.id.tvCurrentDevice;
      TextView currentDevice = ViewBindings.findChildViewById(rootView, id);
      if (currentDevice == null) {
        break missingId;
      }

      id = R.id.tvDeviceProcessHint;
      TextView deviceProcessHint = ViewBindings.findChildViewById(rootView, id);
      if (deviceProcessHint == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Casting assumes the layout root is a ConstraintLayout.
      return new DeviceItemBinding((ConstraintLayout) rootView, deviceProcessButton, currentDevice,
          deviceProcessHint, name);
    }
    // Only a break reaches this point, and id then names the absent view in the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
