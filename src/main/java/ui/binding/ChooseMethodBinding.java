/*
 * Gives typed access to the fragment_choose_method layout: a LinearLayout root holding four
 * buttons, a toolbar and a title text. inflate produces the tree and passes its root to bind. bind
 * looks up the six children in a fixed order and constructs the binding only when all are found.
 * Otherwise it throws with the name of the first id that failed.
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

public final class ChooseMethodBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBindDevice;

  @NonNull
  public final Button btnRegisterOnline;

  @NonNull
  public final Button btnRegisterQr;

  @NonNull
  public final Button btnRestoreBackup;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; its only caller is bind, after all six lookups return non-null.
   */
  private ChooseMethodBinding(@NonNull LinearLayout rootView, @NonNull Button btnBindDevice,
      @NonNull Button btnRegisterOnline, @NonNull Button btnRegisterQr,
      @NonNull Button btnRestoreBackup, @NonNull Toolbar toolbar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBindDevice = btnBindDevice;
    this.btnRegisterOnline = btnRegisterOnline;
    this.btnRegisterQr = btnRegisterQr;
    this.btnRestoreBackup = btnRestoreBackup;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToParent false keeps the return value the layout root, which bind then
   * casts, and the addView below does the attaching. A true flag with a null parent fails at
   * addView.
   */
  @NonNull
  public static ChooseMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_choose_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseMethodBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    missingId: {
      // The order of these checks decides which id is reported: with both btnRegisterQr and
      // tvTitle absent, the exception names btnRegisterQr.
      id = R.id.btnBindDevice;
      Button btnBindDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnBindDevice == null) {
        break missingId;
      }

      id = R.id.btnRegisterOnline;
      Button btnRegisterOnline = ViewBindings.findChildViewById(rootView, id);
      if (btnRegisterOnline == null) {
        break missingId;
      }

      id = R.id.btnRegisterQr;
      Button btnRegisterQr = ViewBindings.findChildViewById(rootView, id);
      if (btnRegisterQr == null) {
        break missingId;
      }

      id = R.id.btnRestoreBackup;
      Button btnRestoreBackup = ViewBindings.findChildViewById(rootView, id);
      if (btnRestoreBackup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast happens last, so a rootView that is not a LinearLayout passes every lookup and
      // only then fails with ClassCastException.
      return new ChooseMethodBinding((LinearLayout) rootView, btnBindDevice, btnRegisterOnline,
          btnRegisterQr, btnRestoreBackup, toolbar, tvTitle);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
