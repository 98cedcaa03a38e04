/*
 * Binds a certificate row: inflate creates it and calls bind, which looks up four required
 * children in a fixed id order and passes them, cast by position, with the LinearLayout root to
 * the constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

/** Binding of a certificate row of the certificates list (item_certificate). */
public final class CertificateItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWarning;

  @NonNull
  public final ImageView ivRestore;

  @NonNull
  public final ImageView ivPlace;

  private CertificateItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull TextView tvWarning,
      @NonNull ImageView ivRestore, @NonNull ImageView ivPlace) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvWarning = tvWarning;
    this.ivRestore = ivRestore;
    this.ivPlace = ivPlace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificateItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, inflate returns the row root for bind; the later addView needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_certificate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CertificateItemBinding bind(@NonNull View rootView) {
    // This order fixes the positions the constructor call reads: tvTitle at 0, tvWarning at 1,
    // ivRestore at 2, ivPlace at 3; changing one side alone mismatches the casts.
    int[] ids = {R.id.tvTitle, R.id.tvWarning, R.id.ivRestore, R.id.ivPlace};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // The first absent id stops binding with its resource name, so no binding ever holds a
        // null child.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ids[i]));
      }
    }
    return new CertificateItemBinding((LinearLayout) rootView, (TextView) views[0], (TextView) views[1],
        (ImageView) views[2], (ImageView) views[3]);
  }
}
