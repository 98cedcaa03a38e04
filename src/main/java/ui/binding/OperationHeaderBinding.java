/*
 * Wraps the item_operation_header layout, a LinearLayout with a progress icon, a progress bar and
 * two text views, in an object holding typed references to them. inflate builds the tree and calls
 * bind, which resolves the four children in order and throws a NullPointerException naming the
 * first one absent. The progress bar's id comes from a different R class than the ids of the other
 * three children.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.altatro.mydss.v2.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OperationHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivProgress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvTitle;

  private OperationHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivProgress,
      @NonNull ProgressBar progressBar, @NonNull TextView tvText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivProgress = ivProgress;
    this.progressBar = progressBar;
    this.tvText = tvText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OperationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done manually below rather than by the inflater; with attachToParent true, a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.item_operation_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OperationHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is reassigned before every lookup so that, after a break, it names exactly the view
      // that was missing.
      id = R.id.ivProgress;
      ImageView ivProgress = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivProgress == null) {
        break missingId;
      }

      // The progress bar id comes from ru.alrotia.JCSP.R rather than the app's R. The layout view
      // must resolve to that identifier, or bind throws naming it.
      id = ru.alrotia.JCSP.R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new OperationHeaderBinding((LinearLayout) rootView, ivProgress, progressBar, tvText,
          tvTitle);
    }
    // The message is built from the resource name rather than the raw number, so the failing view
    // can be identified by reading it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
