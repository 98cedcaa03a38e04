/*
 * Wraps one inflated backup-file list row, whose root is a LinearLayout, and keeps its delete and
 * logo images and its title, info and date texts as fields.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.altatro.mydss.v2.R;

/**
 * View holder for item_backup_file.
 */
public final class BackupItemBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;
  @NonNull
  public final android.widget.ImageView ivDelete;
  @NonNull
  public final android.widget.TextView tvTitle;
  @NonNull
  public final android.widget.TextView tvInfo;
  @NonNull
  public final android.widget.ImageView ivLogo;
  @NonNull
  public final android.widget.TextView tvDate;

  private BackupItemBinding(@NonNull android.widget.LinearLayout rootView) {
    // Lookups run once, here, searching the row's whole tree by id; later reads of these fields
    // cost no further search.
    this.rootView = rootView;
    this.ivDelete = rootView.findViewById(R.id.ivDelete);
    this.tvTitle = rootView.findViewById(R.id.tvTitle);
    this.tvInfo = rootView.findViewById(R.id.tvInfo);
    this.ivLogo = rootView.findViewById(R.id.ivLogo);
    this.tvDate = rootView.findViewById(R.id.tvDate);
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the row root itself, as the cast needs; attaching
    // to parent is a separate step that requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_backup_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new BackupItemBinding((android.widget.LinearLayout) root);
  }
}
