/*
 * Binds R.layout.item_choose_button, whose root is itself a ChooseButton. The holder exposes that
 * single view both as the root and as chooseButton, with no child lookups.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.altatro.mydss.v2.R;
import ru.altatro.mydss.v2.environment.custom.ChooseButton;

public final class ChooseButtonItemBinding implements ViewBinding {
  @NonNull
  private final ChooseButton rootView;

  @NonNull
  public final ChooseButton chooseButton;

  private ChooseButtonItemBinding(@NonNull final ChooseButton rootView,
      @NonNull final ChooseButton chooseButton) {
    this.rootView = rootView;
    this.chooseButton = chooseButton;
  }

  @Override
  @NonNull
  public ChooseButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseButtonItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.item_choose_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseButtonItemBinding bind(@NonNull final View rootView) {
    // The explicit check gives a null argument a named NullPointerException before the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The whole layout is the button, so a cast replaces findChildViewById; a different root type
    // throws ClassCastException.
    final ChooseButton chooseButton = (ChooseButton) rootView;

    return new ChooseButtonItemBinding((ChooseButton) rootView, chooseButton);
  }
}
