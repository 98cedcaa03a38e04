/*
 * Wraps the fragment_user_expire layout, a LinearLayout root with a status image and two text
 * views, in an object holding typed references to them. bind takes the root itself as
 * contentLayout, looks up the three children in order, and throws a NullPointerException naming
 * the first id it cannot find.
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

import ru.altatro.mydss.v2.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UserExpireBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle2;

  private UserExpireBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull ImageView ivStatus, @NonNull TextView tvDesc, @NonNull TextView tvTitle2) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.ivStatus = ivStatus;
    this.tvDesc = tvDesc;
    this.tvTitle2 = tvTitle2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserExpireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params; with attachToParent true it must be non-null for the
    // addView below.
    View root = inflater.inflate(R.layout.fragment_user_expire, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserExpireBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is taken by cast, not lookup, since child lookup searches only beneath it. A root
      // that is not a LinearLayout throws ClassCastException before any child is checked.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.ivStatus;
      ImageView ivStatus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTitle2;
      TextView tvTitle2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle2 == null) {
        break missingId;
      }

      // contentLayout fills both the root slot and the contentLayout field, so getRoot and
      // contentLayout return one object.
      return new UserExpireBinding(contentLayout, contentLayout, ivStatus, tvDesc, tvTitle2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
