/*
 * Inflates one list picker row and exposes its single TextView under two names, root and itemText.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/** Binding of a list picker row (dialog_list_picker_item): the row is its text. */
public final class DialogListPickerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView itemText;

  private DialogListPickerItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
    // The row has no children to look up, so itemText is the root itself.
    this.itemText = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListPickerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(ru.altatro.mydss.v2.R.layout.dialog_list_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast requires the layout's root to be a TextView; a different root type throws
    // ClassCastException here.
    return new DialogListPickerItemBinding((TextView) root);
  }
}
