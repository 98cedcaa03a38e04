/*
 * Wraps the item_operation layout, whose root is a CardView, in an object holding typed references
 * to an arrow image, an info LinearLayout and two text views for a document count and an expiry.
 * inflate builds the tree and passes its root to bind. bind resolves the children in order, reuses
 * the root as cardView, and throws a NullPointerException naming the first id it cannot find.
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
import androidx.cardview.widget.CardView;

import ru.altatro.mydss.v2.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OperationItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final LinearLayout infoOperation;

  /**
   * Refers to the same CardView as rootView.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView tvCountDocuments;

  @NonNull
  public final TextView tvExpiresAt;

  private OperationItemBinding(@NonNull CardView rootView, @NonNull ImageView arrow,
      @NonNull LinearLayout infoOperation, @NonNull CardView cardView,
      @NonNull TextView tvCountDocuments, @NonNull TextView tvExpiresAt) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.infoOperation = infoOperation;
    this.cardView = cardView;
    this.tvCountDocuments = tvCountDocuments;
    this.tvExpiresAt = tvExpiresAt;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static OperationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, which requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OperationItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.arrow;
      ImageView arrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      // The field infoOperation is filled from the view whose id is info_operation.
      id = R.id.info_operation;
      LinearLayout infoOperation = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (infoOperation == null) {
        break missingId;
      }

      // The card is the root, so it is obtained by cast rather than by child lookup. This cast
      // runs only after arrow and info_operation were found, so a wrong root type fails after
      // those two checks.
      CardView cardView = (CardView) rootView;

      id = R.id.tvCountDocuments;
      TextView tvCountDocuments = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCountDocuments == null) {
        break missingId;
      }

      id = R.id.tvExpiresAt;
      TextView tvExpiresAt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvExpiresAt == null) {
        break missingId;
      }

      // cardView is passed both as the root and as the cardView field.
      return new OperationItemBinding(cardView, arrow, infoOperation, cardView,
          tvCountDocuments, tvExpiresAt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
