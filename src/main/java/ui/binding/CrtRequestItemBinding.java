/*
 * Binds R.layout.item_crt_request, a LinearLayout row with a separator view and three text views.
 * inflate produces the tree and passes it to bind. bind resolves every child by ID in order and
 * returns a holder only when all four exist.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class CrtRequestItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound as a plain View, so the layout can use any view type for the separator.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView subTitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Filled from the view with ID tvWarningSignWait; the constructor stores its warningSignWait
   * argument here.
   */
  @NonNull
  public final TextView warningText;

  private CrtRequestItemBinding(@NonNull final LinearLayout rootView,
      @NonNull final View separator, @NonNull final TextView subTitleText,
      @NonNull final TextView titleText, @NonNull final TextView warningSignWait) {
    this.rootView = rootView;
    this.separator = separator;
    this.subTitleText = subTitleText;
    this.titleText = titleText;
    this.warningText = warningSignWait;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrtRequestItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent true calls addView on parent, so a null parent is allowed only when not
    // attaching.
    final View root = inflater.inflate(R.layout.item_crt_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrtRequestItemBinding bind(@NonNull final View rootView) {
    int id;
    // Each null lookup breaks out with id still set to that lookup's ID. For instance, a missing
    // tvSubTitle stops after the separator and reports tvSubTitle.
    missingId: {
      id = R.id.certificatesSeparator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView subTitleText = ViewBindings.findChildViewById(rootView, id);
      if (subTitleText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tvWarningSignWait;
      TextView warningSignWait = ViewBindings.findChildViewById(rootView, id);
      if (warningSignWait == null) {
        break missingId;
      }

      return new CrtRequestItemBinding((LinearLayout) rootView, separator, subTitleText, titleText,
          warningSignWait);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
