/*
 * Wraps the fragment_support_options layout, a LinearLayout root with a common-questions section,
 * a RecyclerView of options, a toolbar and three text views, in an object holding typed references
 * to them. inflate builds the tree and hands it to bind. bind checks the children in a fixed
 * order, treats the root as contentLayout, and throws a NullPointerException naming the first
 * absent id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ru.altatro.mydss.v2.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SupportOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutCommonQuestions;

  /**
   * The same object as rootView, since bind fills both from the root.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView rvSupportOptions;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvNoProfiles;

  @NonNull
  public final TextView tvTitle;

  private SupportOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutCommonQuestions, @NonNull LinearLayout contentLayout,
      @NonNull RecyclerView rvSupportOptions, @NonNull Toolbar toolbar, @NonNull TextView tvDesc,
      @NonNull TextView tvNoProfiles, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.layoutCommonQuestions = layoutCommonQuestions;
    this.contentLayout = contentLayout;
    this.rvSupportOptions = rvSupportOptions;
    this.toolbar = toolbar;
    this.tvDesc = tvDesc;
    this.tvNoProfiles = tvNoProfiles;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SupportOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here. addView below attaches on request and fails on
    // a null parent.
    View root = inflater.inflate(R.layout.fragment_support_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SupportOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which id is reported. If layoutCommonQuestions and tvTitle are both
      // missing, the message names layoutCommonQuestions because the block exits at the first
      // failure.
      id = R.id.layoutCommonQuestions;
      LinearLayout layoutCommonQuestions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutCommonQuestions == null) {
        break missingId;
      }

      // Taken by cast because child lookup searches below the root. If the root is not a
      // LinearLayout, ClassCastException is thrown here, after layoutCommonQuestions was found and
      // before the remaining lookups.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.rvSupportOptions;
      RecyclerView rvSupportOptions = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvSupportOptions == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvNoProfiles;
      TextView tvNoProfiles = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoProfiles == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast again here, which yields the same object already held as contentLayout.
      return new SupportOptionsBinding((LinearLayout) rootView, layoutCommonQuestions, contentLayout,
          rvSupportOptions, toolbar, tvDesc, tvNoProfiles, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
