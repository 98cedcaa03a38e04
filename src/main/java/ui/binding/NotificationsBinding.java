/*
 * Binds R.layout.fragment_notifications, a LinearLayout root with a button, a toolbar and
 * description, notification-status and title text views. inflate builds the tree and hands it to
 * bind. bind resolves the five children by ID in order and returns a complete holder, or throws
 * naming the first child it could not find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class NotificationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * This is android.widget.Toolbar; the layout's toolbar must be this class or a subclass for the
   * lookup in bind to succeed.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView notificationStatusText;

  @NonNull
  public final TextView titleText;

  private NotificationsBinding(@NonNull final LinearLayout rootView, @NonNull final Button button,
      @NonNull final Toolbar toolbar, @NonNull final TextView descriptionText,
      @NonNull final TextView notificationStatusText, @NonNull final TextView titleText) {
    this.rootView = rootView;
    this.button = button;
    this.toolbar = toolbar;
    this.descriptionText = descriptionText;
    this.notificationStatusText = notificationStatusText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing parent with attachToRoot false gives correct layout params. Attaching is done
    // afterwards only on request and needs a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsBinding bind(@NonNull final View rootView) {
    int id;
    // Five lookups run in field order. A missing tvNotificationStatus, for example, breaks out
    // with id set to its ID after button, toolbar and description were found, and tvTitle is
    // skipped.
    missingId: {
      id = R.id.btn;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.tvNotificationStatus;
      TextView notificationStatusText = ViewBindings.findChildViewById(rootView, id);
      if (notificationStatusText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new NotificationsBinding((LinearLayout) rootView, button, toolbar, descriptionText,
          notificationStatusText, titleText);
    }
    // Reached only through a break; the message carries the resource name of the last ID tried.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
