/*
 * Binds R.layout.item_deeplink_callback: inflate creates the single Button and bind wraps it
 * without any child lookup.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.altatro.mydss.v2.R;

/**
 * The layout's root is the Button itself, so rootView and btnCallback always refer to the same object.
 */
public final class DeeplinkCallbackItemBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button btnCallback;

  private DeeplinkCallbackItemBinding(@NonNull final Button rootView,
      @NonNull final Button button) {
    this.rootView = rootView;
    this.btnCallback = button;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static DeeplinkCallbackItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent supplies layout params for the Button. Attaching is left to the addView below,
    // which needs a non-null parent.
    final View root = inflater.inflate(R.layout.item_deeplink_callback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeeplinkCallbackItemBinding bind(@NonNull final View rootView) {
    // A null argument fails here with a named NullPointerException rather than later in the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Button throws ClassCastException here.
    final Button button = (Button) rootView;

    return new DeeplinkCallbackItemBinding((Button) rootView, button);
  }
}
