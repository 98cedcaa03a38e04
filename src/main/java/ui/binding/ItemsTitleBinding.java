/*
 * Resolves a list picker dialog's title and list from a view that is already inflated. There is no
 * inflate method here, so callers inflate the layout themselves and pass its root to bind.
 */
package ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

/** Binding of the list picker dialog's content (dialog_list_picker): a title above a list. */
public final class ItemsTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RecyclerView rvItems;

  private ItemsTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull RecyclerView rvItems) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.rvItems = rvItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemsTitleBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress. When either check fails, it still names the view that was
    // missing.
    int id = R.id.tvTitle;
    TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvTitle != null) {
      id = R.id.rvItems;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems != null) {
        // Built only when both tvTitle and rvItems were found. The root must be a LinearLayout for
        // the cast to succeed.
        return new ItemsTitleBinding((LinearLayout) rootView, tvTitle, rvItems);
      }
    }
    // This line is reached only if a lookup returned null. getResourceName turns the id into its
    // full resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
