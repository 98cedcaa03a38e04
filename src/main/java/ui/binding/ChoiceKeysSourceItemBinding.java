/*
 * Wraps an inflated item_choice_keys_source row so callers reach its icon and label as typed
 * fields instead of repeated lookups. inflate builds the view tree from the layout and hands it to
 * bind. bind finds each child by id, in order, and either returns a binding holding all three
 * views or throws, naming the first id it could not find.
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

/**
 * Binding for one keys source row: an icon and its label.
 */
public final class ChoiceKeysSourceItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconKeysSourceIdentifier;

  @NonNull
  public final TextView keysSourceIdentifier;

  private ChoiceKeysSourceItemBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView iconKeysSourceIdentifier, @NonNull final TextView keysSourceIdentifier) {
    this.rootView = rootView;
    this.iconKeysSourceIdentifier = iconKeysSourceIdentifier;
    this.keysSourceIdentifier = keysSourceIdentifier;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoiceKeysSourceItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing parent with false lets the parent supply layout params without attaching the view.
    // The view is attached below only when asked, and then parent must be non-null or addView
    // throws.
    final View root = inflater.inflate(R.layout.item_choice_keys_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChoiceKeysSourceItemBinding bind(@NonNull final View rootView) {
    int id;
    // A break leaves id on the view that was not found. The block ends in a return, so the lines
    // after it run only for a missing view.
    missingId: {
      id = R.id.iconKeysSourceIdentifier;
      ImageView iconKeysSourceIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (iconKeysSourceIdentifier == null) {
        break missingId;
      }

      id = R.id.keysSourceIdentifier;
      TextView keysSourceIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (keysSourceIdentifier == null) {
        break missingId;
      }

      return new ChoiceKeysSourceItemBinding((LinearLayout) rootView, iconKeysSourceIdentifier,
          keysSourceIdentifier);
    }
    // getResourceName turns the numeric id into its package:id/name form, so the message names the
    // view, for example one ending in id/keysSourceIdentifier.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
