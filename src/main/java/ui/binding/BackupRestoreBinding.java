/*
 * Wraps the inflated backup-restore layout, whose root is a LinearLayout, holding its toolbar,
 * empty-state text, item list and read-file button, each found once by id in the constructor.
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
 * View holder for fragment_backup_restore.
 */
public final class BackupRestoreBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;
  @NonNull
  public final android.widget.TextView tvEmpty;
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvItems;
  @NonNull
  public final android.widget.Button btnReadFile;

  private BackupRestoreBinding(@NonNull android.widget.LinearLayout rootView) {
    this.rootView = rootView;
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.tvEmpty = rootView.findViewById(R.id.tvEmpty);
    this.rvItems = rootView.findViewById(R.id.rvItems);
    this.btnReadFile = rootView.findViewById(R.id.btnReadFile);
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only way to create the binding: with no bind method, an already inflated view
   * cannot be wrapped.
   */
  @NonNull
  public static BackupRestoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached makes the call return the layout root, not parent, so the LinearLayout
    // cast holds; the optional addView then attaches it and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_backup_restore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new BackupRestoreBinding((android.widget.LinearLayout) root);
  }
}
