/*
 * Wraps the item_learn_detail_req layout, a LinearLayout holding a description and a link text
 * view, in an object with typed references to them. bind treats the root as the content layout and
 * looks up the two text views, throwing a NullPointerException that names the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.altatro.mydss.v2.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LearnDetailReqItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvLink;

  private LearnDetailReqItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull TextView tvDesc, @NonNull TextView tvLink) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.tvDesc = tvDesc;
    this.tvLink = tvLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LearnDetailReqItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; when attachToParent is true it must be non-null for
    // the addView below.
    View root = inflater.inflate(R.layout.item_learn_detail_req, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LearnDetailReqItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // contentLayout is the root itself, taken by cast because child lookup does not match the
      // root. A root that is not a LinearLayout throws ClassCastException before any lookup.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.tvDesc;
      TextView tvDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvLink;
      TextView tvLink = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      // The same view fills both rootView and contentLayout.
      return new LearnDetailReqItemBinding(contentLayout, contentLayout, tvDesc, tvLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
