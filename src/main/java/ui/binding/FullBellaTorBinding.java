/*
 * Binds fragment_full_dss_info, a LinearLayout root with fourteen views found directly plus one
 * included layout wrapped in its own DeeplinkCallbackItemBinding. inflate builds the tree and
 * passes the root to bind, which walks the ids in a fixed order and breaks out at the first
 * missing one. The included layout's root is handed to DeeplinkCallbackItemBinding.bind in the
 * middle of that walk. That call therefore runs before ivClose and the later ids are looked up.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

/**
 * Holds the views of fragment_full_dss_info. Instances are built only through
 * inflate or bind, so every public field is non-null once an object exists.
 */
public final class FullBellaTorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView despite the btn prefix, as is btnRenewUser; any TextView subclass in the
   * layout satisfies the lookup in bind.
   */
  @NonNull
  public final TextView btnReleaseCertificate;

  @NonNull
  public final TextView btnRenewUser;

  @NonNull
  public final LinearLayout confirmCreation;

  /**
   * A nested binding object built from the included layout's root, not a View.
   */
  @NonNull
  public final DeeplinkCallbackItemBinding itemDeeplinkCallback;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final ImageView ivStatusCommon;

  @NonNull
  public final ImageView ivUserStatus;

  /**
   * llCertWarning and llUserWillExpire are ConstraintLayouts despite the ll prefix; the lookups in
   * bind use the same type.
   */
  @NonNull
  public final ConstraintLayout llCertWarning;

  @NonNull
  public final ConstraintLayout llUserWillExpire;

  @NonNull
  public final RecyclerView rvFullInfo;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvLink;

  @NonNull
  public final TextView tvTitleCommon;

  @NonNull
  public final TextView tvUserDesc;

  /**
   * Private, with sixteen parameters whose order must match the call at the end of bind. Several
   * parameters share a type, so swapped arguments would still compile and silently bind the wrong
   * views.
   */
  private FullBellaTorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnReleaseCertificate, @NonNull TextView btnRenewUser,
      @NonNull LinearLayout confirmCreation,
      @NonNull DeeplinkCallbackItemBinding itemDeeplinkCallback, @NonNull ImageView ivClose,
      @NonNull ImageView ivStatus, @NonNull ImageView ivStatusCommon,
      @NonNull ImageView ivUserStatus, @NonNull ConstraintLayout llCertWarning,
      @NonNull ConstraintLayout llUserWillExpire, @NonNull RecyclerView rvFullInfo,
      @NonNull TextView tvDesc, @NonNull TextView tvLink, @NonNull TextView tvTitleCommon,
      @NonNull TextView tvUserDesc) {
    this.rootView = rootView;
    this.btnReleaseCertificate = btnReleaseCertificate;
    this.btnRenewUser = btnRenewUser;
    this.confirmCreation = confirmCreation;
    this.itemDeeplinkCallback = itemDeeplinkCallback;
    this.ivClose = ivClose;
    this.ivStatus = ivStatus;
    this.ivStatusCommon = ivStatusCommon;
    this.ivUserStatus = ivUserStatus;
    this.llCertWarning = llCertWarning;
    this.llUserWillExpire = llUserWillExpire;
    this.rvFullInfo = rvFullInfo;
    this.tvDesc = tvDesc;
    this.tvLink = tvLink;
    this.tvTitleCommon = tvTitleCommon;
    this.tvUserDesc = tvUserDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachment off keeps root as the layout's own LinearLayout for the cast in
   * bind; when attachToParent is true, addView attaches it and parent must be non-null.
   */
  @NonNull
  public static FullBellaTorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_full_dss_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullBellaTorBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.btnReleaseCertificate;
      TextView btnReleaseCertificate = ViewBindings.findChildViewById(rootView, id);
      if (btnReleaseCertificate == null) {
        break missingId;
      }

      id = R.id.btnRenewUser;
      TextView btnRenewUser = ViewBindings.findChildViewById(rootView, id);
      if (btnRenewUser == null) {
        break missingId;
      }

      id = R.id.confirmCreation;
      LinearLayout confirmCreation = ViewBindings.findChildViewById(rootView, id);
      if (confirmCreation == null) {
        break missingId;
      }

      // The include is found as a plain View, since at this step only its presence is tested; its
      // id is the only snake_case one in this file.
      id = R.id.item_deeplink_callback;
      View itemDeeplinkCallback = ViewBindings.findChildViewById(rootView, id);
      if (itemDeeplinkCallback == null) {
        break missingId;
      }
      // Only the include's own root is checked here. Views inside it are left to
      // DeeplinkCallbackItemBinding.bind, so a failure there is not reported by this method's message.
      DeeplinkCallbackItemBinding binditemDeeplinkCallback = DeeplinkCallbackItemBinding.bind(itemDeeplinkCallback);

      // Lookups resume here only after the nested bind has returned; if it threw, none of the ids
      // from ivClose onward are checked.
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivStatus;
      ImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.ivStatusCommon;
      ImageView ivStatusCommon = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusCommon == null) {
        break missingId;
      }

      id = R.id.ivUserStatus;
      ImageView ivUserStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivUserStatus == null) {
        break missingId;
      }

      id = R.id.llCertWarning;
      ConstraintLayout llCertWarning = ViewBindings.findChildViewById(rootView, id);
      if (llCertWarning == null) {
        break missingId;
      }

      id = R.id.llUserWillExpire;
      ConstraintLayout llUserWillExpire = ViewBindings.findChildViewById(rootView, id);
      if (llUserWillExpire == null) {
        break missingId;
      }

      id = R.id.rvFullInfo;
      RecyclerView rvFullInfo = ViewBindings.findChildViewById(rootView, id);
      if (rvFullInfo == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvLink;
      TextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      id = R.id.tvTitleCommon;
      TextView tvTitleCommon = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCommon == null) {
        break missingId;
      }

      id = R.id.tvUserDesc;
      TextView tvUserDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvUserDesc == null) {
        break missingId;
      }

      // Argument order mirrors the constructor. The nested binding takes the place of the raw
      // include View, and the LinearLayout cast of rootView happens here, after every lookup.
      return new FullBellaTorBinding((LinearLayout) rootView, btnReleaseCertificate,
          btnRenewUser, confirmCreation, binditemDeeplinkCallback, ivClose, ivStatus, ivStatusCommon,
          ivUserStatus, llCertWarning, llUserWillExpire, rvFullInfo, tvDesc, tvLink,
          tvTitleCommon, tvUserDesc);
    }
    // Reached only by a break: for example, with only tvLink missing, id equals R.id.tvLink and
    // the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
