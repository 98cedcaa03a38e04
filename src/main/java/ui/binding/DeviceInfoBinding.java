/*
 * Wraps the fragment_device_info layout, a FrameLayout root with a delete button, a RecyclerView
 * of info items, a toolbar and a title, in an object holding typed references to them. inflate
 * creates the tree and delegates to bind, which looks up the four children in turn and throws on
 * the first one that is absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ru.altatro.mydss.v2.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DeviceInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnDeleteDevice;

  @NonNull
  public final RecyclerView rvDeviceInfoItems;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  private DeviceInfoBinding(@NonNull FrameLayout rootView, @NonNull Button btnDeleteDevice,
      @NonNull RecyclerView rvDeviceInfoItems, @NonNull Toolbar toolbar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDeleteDevice = btnDeleteDevice;
    this.rvDeviceInfoItems = rvDeviceInfoItems;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching still uses the parent for layout params. addView then attaches
    // only on request, so a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.fragment_device_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceInfoBinding bind(@NonNull View rootView) {
    int id;
    // For example, if the button and list resolve but the toolbar does not, id holds R.id.toolbar
    // at the break, so the exception message carries the toolbar's resource name.
    missingId: {
      id = R.id.btnDeleteDevice;
      Button btnDeleteDevice = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteDevice == null) {
        break missingId;
      }

      id = R.id.rvDeviceInfoItems;
      RecyclerView rvDeviceInfoItems = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceInfoItems == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException even after every child was found.
      return new DeviceInfoBinding((FrameLayout) rootView, btnDeleteDevice, rvDeviceInfoItems,
          toolbar, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
