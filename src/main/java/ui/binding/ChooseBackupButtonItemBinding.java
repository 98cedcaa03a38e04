/*
 * Inflates item_choose_backup_button, whose root is itself a ChooseBackupButton, and exposes that
 * one view as both root and button.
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
 * View holder for item_choose_backup_button.
 */
public final class ChooseBackupButtonItemBinding implements ViewBinding {
  @NonNull
  private final ru.altatro.mydss.v2.environment.custom.ChooseBackupButton rootView;
  @NonNull
  public final ru.altatro.mydss.v2.environment.custom.ChooseBackupButton button;

  private ChooseBackupButtonItemBinding(@NonNull ru.altatro.mydss.v2.environment.custom.ChooseBackupButton rootView) {
    this.rootView = rootView;
    // The layout's root is the button, so both fields name the same object.
    this.button = rootView;
  }

  @Override
  @NonNull
  public ru.altatro.mydss.v2.environment.custom.ChooseBackupButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseBackupButtonItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_choose_backup_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // No bind step or child lookup runs here. The cast alone requires the layout's root to be a
    // ChooseBackupButton and throws ClassCastException otherwise.
    return new ChooseBackupButtonItemBinding((ru.altatro.mydss.v2.environment.custom.ChooseBackupButton) root);
  }
}
