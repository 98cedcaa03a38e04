/*
 * Binds R.layout.fragment_no_internet, whose root LinearLayout is the only bound view, exposed
 * both through getRoot and as contentLayout.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.altatro.mydss.v2.R;

public final class NoInternetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  private NoInternetBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent true adds the root to parent by hand, so parent must then be non-null.
    final View root = inflater.inflate(R.layout.fragment_no_internet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoInternetBinding bind(@NonNull final View rootView) {
    // The explicit null check makes a null argument fail with a named NullPointerException instead
    // of in the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup: contentLayout is the root cast to LinearLayout, and any other root
    // type throws ClassCastException.
    final LinearLayout contentLayout = (LinearLayout) rootView;

    return new NoInternetBinding((LinearLayout) rootView, contentLayout);
  }
}
