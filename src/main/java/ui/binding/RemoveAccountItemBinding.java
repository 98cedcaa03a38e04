/*
 * Inflates item_remove_account, a FrameLayout holding one delete button, and keeps that button in
 * a field.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.altatro.mydss.v2.R;

/**
 * View holder for item_remove_account.
 */
public final class RemoveAccountItemBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;
  @NonNull
  public final android.widget.Button btnDeleteFromDevice;

  private RemoveAccountItemBinding(@NonNull android.widget.FrameLayout rootView) {
    this.rootView = rootView;
    // The button is found with findViewById and not checked, so the field is null if the layout
    // lacks that id.
    this.btnDeleteFromDevice = rootView.findViewById(R.id.btnDeleteFromDevice);
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoveAccountItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_remove_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast requires the layout root to be a FrameLayout, or it throws ClassCastException.
    return new RemoveAccountItemBinding((android.widget.FrameLayout) root);
  }
}
