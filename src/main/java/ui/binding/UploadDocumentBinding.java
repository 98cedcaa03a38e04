/*
 * Wraps the fragment_upload_document layout, a LinearLayout root, in an object holding typed
 * references to two ChooseButton pickers, a forward button, a share view, a logo, two progress
 * bars, a toolbar and two text views. inflate builds the tree and passes its root to bind. bind
 * looks up all ten children in a fixed order, each with its own id, and stops at the first missing
 * one with a NullPointerException that names it. Only after all ten are found is the root cast and
 * the binding built.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.altatro.mydss.v2.R;
import ru.altatro.mydss.v2.environment.custom.ChooseButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UploadDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the app's ChooseButton, so the layout view with this id must be that class or the
   * cast in bind throws ClassCastException.
   */
  @NonNull
  public final ChooseButton btnChooseCertificate;

  @NonNull
  public final ChooseButton btnChooseProcessingTemplate;

  @NonNull
  public final Button btnForward;

  /**
   * Held as a TextView, not a Button, so only TextView members are available on it without a
   * further cast.
   */
  @NonNull
  public final TextView btnShare;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Resolved through the app's R class, unlike progressBar, so the two bars are found by ids from
   * different sources.
   */
  @NonNull
  public final ProgressBar progressBarChoose;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  private UploadDocumentBinding(@NonNull LinearLayout rootView,
      @NonNull ChooseButton btnChooseCertificate,
      @NonNull ChooseButton btnChooseProcessingTemplate, @NonNull Button btnForward,
      @NonNull TextView btnShare, @NonNull ImageView ivLogo, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressBarChoose, @NonNull Toolbar toolbar, @NonNull TextView tvStatus,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnChooseCertificate = btnChooseCertificate;
    this.btnChooseProcessingTemplate = btnChooseProcessingTemplate;
    this.btnForward = btnForward;
    this.btnShare = btnShare;
    this.ivLogo = ivLogo;
    this.progressBar = progressBar;
    this.progressBarChoose = progressBarChoose;
    this.toolbar = toolbar;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_upload_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadDocumentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Every lookup sets id first, so a break leaves it on the missing view. For example, if
      // every view up to ivLogo resolves but the first progress bar does not, the message names
      // that progress bar.
      id = R.id.btnChooseCertificate;
      ChooseButton btnChooseCertificate = (ChooseButton) ViewBindings.findChildViewById(rootView, id);
      if (btnChooseCertificate == null) {
        break missingId;
      }

      id = R.id.btnChooseProcessingTemplate;
      ChooseButton btnChooseProcessingTemplate = (ChooseButton) ViewBindings.findChildViewById(rootView, id);
      if (btnChooseProcessingTemplate == null) {
        break missingId;
      }

      id = R.id.btnForward;
      Button btnForward = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btnShare;
      TextView btnShare = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      // This id comes from ru.alrotia.JCSP.R, not the app's R. The layout's progress bar must
      // resolve to that identifier for the lookup to succeed. If it does not, the message names
      // that resource.
      id = ru.alrotia.JCSP.R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarChoose;
      ProgressBar progressBarChoose = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBarChoose == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException even though
      // every child was found.
      return new UploadDocumentBinding((LinearLayout) rootView, btnChooseCertificate,
          btnChooseProcessingTemplate, btnForward, btnShare, ivLogo, progressBar, progressBarChoose,
          toolbar, tvStatus, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
