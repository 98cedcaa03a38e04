/*
 * Wraps the fragment_devices layout, whose root is a SwipeRefreshLayout, in an object holding
 * typed references to its QR image, progress layout, device list, toolbar, text views and a
 * ConstraintLayout group. inflate builds the tree and hands it to bind. bind resolves the children
 * in a fixed order, takes the swipe layout from the root itself, and throws a NullPointerException
 * naming the first id it cannot find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.altatro.mydss.v2.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DevicesBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ConstraintLayout group1;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final RecyclerView rvDevices;

  /**
   * Holds the same object as rootView, so refresh handling and getRoot act on one view.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNewDeviceQR;

  @NonNull
  public final TextView tvPressToZoom;

  @NonNull
  public final TextView tvText;

  private DevicesBinding(@NonNull SwipeRefreshLayout rootView, @NonNull ConstraintLayout group1,
      @NonNull ImageView ivQrCode, @NonNull LinearLayout layoutProgress,
      @NonNull RecyclerView rvDevices, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull Toolbar toolbar, @NonNull TextView tvNewDeviceQR, @NonNull TextView tvPressToZoom,
      @NonNull TextView tvText) {
    this.rootView = rootView;
    this.group1 = group1;
    this.ivQrCode = ivQrCode;
    this.layoutProgress = layoutProgress;
    this.rvDevices = rvDevices;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.tvNewDeviceQR = tvNewDeviceQR;
    this.tvPressToZoom = tvPressToZoom;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the layout params here. Attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevicesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order, starting with group1, so when several views are missing only
      // the first one is reported.
      id = R.id.group1;
      ConstraintLayout group1 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (group1 == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      LinearLayout layoutProgress = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.rvDevices;
      RecyclerView rvDevices = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      // The swipe layout is the root, not a child. The lookup helper searches beneath the root, so
      // the swipe layout is taken by a cast instead, and that cast throws ClassCastException if
      // the root has another type.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvNewDeviceQR;
      TextView tvNewDeviceQR = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNewDeviceQR == null) {
        break missingId;
      }

      id = R.id.tvPressToZoom;
      TextView tvPressToZoom = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPressToZoom == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // swipeRefresh fills both the root slot and the swipeRefresh field.
      return new DevicesBinding(swipeRefresh, group1, ivQrCode, layoutProgress,
          rvDevices, swipeRefresh, toolbar, tvNewDeviceQR, tvPressToZoom, tvText);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message shows a
    // readable name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
