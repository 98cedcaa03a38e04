/*
 * Inflates fragment_error and gathers its status icon, second title, description and link text
 * into fields. Each is looked up once when the binding is built.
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

import ru.altatro.mydss.v2.R;

/**
 * View holder for fragment_error: the panel of an account whose state could not be checked.
 */
public final class ErrorFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final ImageView ivStatus;
  @NonNull
  public final TextView tvTitle2;
  @NonNull
  public final TextView tvDesc;
  @NonNull
  public final TextView tvLink;

  /**
   * No presence check is made here. findViewById returns null for an absent id, and that null is
   * stored as is.
   */
  private ErrorFragmentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.ivStatus = rootView.findViewById(R.id.ivStatus);
    this.tvTitle2 = rootView.findViewById(R.id.tvTitle2);
    this.tvDesc = rootView.findViewById(R.id.tvDesc);
    this.tvLink = rootView.findViewById(R.id.tvLink);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false defers attaching, so the parent gives only layout params. A true
    // attachToParent with a null parent throws in addView.
    View root = inflater.inflate(R.layout.fragment_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast fixes the layout root as a LinearLayout.
    return new ErrorFragmentBinding((LinearLayout) root);
  }
}
