/*
 * Binds the five child views of a chooser item under a given root view; bind checks each one in a
 * fixed order and fails with the first missing id's resource name, so a built binding always holds
 * all five.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

/**
 * Holds the views of layout_choose_button, a merge layout inflated into the view that binds it (ChooseButton), so the
 * root is that view. All five child views are required.
 */
public final class CertificateActionItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvRefresh;

  @NonNull
  public final TextView tvText;

  private CertificateActionItemBinding(@NonNull View rootView, @NonNull ImageView ivChange,
      @NonNull ImageView ivDelete, @NonNull TextView tvDescription, @NonNull TextView tvRefresh,
      @NonNull TextView tvText) {
    this.rootView = rootView;
    this.ivChange = ivChange;
    this.ivDelete = ivDelete;
    this.tvDescription = tvDescription;
    this.tvRefresh = tvRefresh;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificateActionItemBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, on break, it still names the view that was not found.
    int id;
    // Leaving this labelled block by break skips the return and reaches the error path below; the
    // block never falls through, because it ends in a return.
    missingId: {
      id = R.id.ivChange;
      ImageView ivChange = ViewBindings.findChildViewById(rootView, id);
      if (ivChange == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvRefresh;
      TextView tvRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvRefresh == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      return new CertificateActionItemBinding(rootView, ivChange, ivDelete, tvDescription, tvRefresh, tvText);
    }
    // getResourceName yields the package:type/entry form, so a missing tvRefresh reads as Missing
    // required view with ID: <package>:id/tvRefresh, after ivChange, ivDelete and tvDescription
    // were all found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
