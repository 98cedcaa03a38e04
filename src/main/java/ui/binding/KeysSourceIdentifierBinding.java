/*
 * Gives typed access to the keys source choice screen, a toolbar over a RecyclerView of sources.
 * inflate builds fragment_keys_source_identifier and passes its root to bind. bind checks both
 * children in order and throws on the first one absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

/**
 * Binding for the keys source choice layout: a toolbar over the list of sources.
 */
public final class KeysSourceIdentifierBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView recyclerKeysSources;

  private KeysSourceIdentifierBinding(@NonNull final LinearLayout rootView,
      @NonNull final Toolbar toolbar, @NonNull final RecyclerView recyclerKeysSources) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.recyclerKeysSources = recyclerKeysSources;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeysSourceIdentifierBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with parent but false applies the parent's layout params without adding the view.
    // The check below attaches the view only on request, and then it needs a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_keys_source_identifier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeysSourceIdentifierBinding bind(@NonNull final View rootView) {
    int id;
    // Breaking out keeps id on the failed lookup. If toolbar is missing, recyclerKeysSources is
    // never searched and the message names toolbar.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.recyclerKeysSources;
      RecyclerView recyclerKeysSources = ViewBindings.findChildViewById(rootView, id);
      if (recyclerKeysSources == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new KeysSourceIdentifierBinding((LinearLayout) rootView, toolbar, recyclerKeysSources);
    }
    // Turns the numeric id into its package:id/name form for the exception text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
