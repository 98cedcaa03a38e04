/*
 * Binds R.layout.fragment_nfc_attention, a ConstraintLayout screen with an OK button, a toolbar
 * and message and title text views. inflate builds the tree and calls bind. bind resolves the four
 * children by ID and returns a complete holder, or throws for the first one missing.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class NfcAttentionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button okButton;

  /**
   * This is android.widget.Toolbar, so the layout's toolbar element must be that class or a
   * subclass for the typed lookup to succeed.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  private NfcAttentionBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final Button okButton, @NonNull final Toolbar toolbar,
      @NonNull final TextView messageText, @NonNull final TextView titleText) {
    this.rootView = rootView;
    this.okButton = okButton;
    this.toolbar = toolbar;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NfcAttentionBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent gives layout params only. A requested attach happens through addView and needs a
    // non-null parent.
    final View root = inflater.inflate(R.layout.fragment_nfc_attention, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NfcAttentionBinding bind(@NonNull final View rootView) {
    int id;
    // For instance, if tvMessage is absent, the button and toolbar lookups succeed, the break
    // leaves id at R.id.tvMessage, and tvTitle is never searched.
    missingId: {
      id = R.id.btnOk;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new NfcAttentionBinding((ConstraintLayout) rootView, okButton, toolbar, messageText,
          titleText);
    }
    // getResourceName turns that ID into its resource name for the exception text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
