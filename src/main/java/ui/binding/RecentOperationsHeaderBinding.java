/*
 * Binds item_recent_operations_header. inflate builds it, and bind locates its title and the
 * recent operations text. bind returns a binding only when both exist and otherwise throws with
 * the missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.altatro.mydss.v2.R;

/**
 * Views of item_recent_operations_header: a header row with its title and a line below it.
 */
public final class RecentOperationsHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvRecentOperations;

    private RecentOperationsHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull TextView tvRecentOperations) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.tvRecentOperations = tvRecentOperations;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecentOperationsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached, so layout params come from parent. Attaching is done
        // explicitly and requires a non-null parent.
        View root = inflater.inflate(R.layout.item_recent_operations_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecentOperationsHeaderBinding bind(@NonNull View rootView) {
        int id;
        // A break carries control past the return, with id still set to the lookup that failed.
        // The code after the block runs only in that case.
        missingId: {
            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }
            // Reached only if tvTitle was found, so a layout missing both views reports tvTitle.
            id = R.id.tvRecentOperations;
            TextView tvRecentOperations = ViewBindings.findChildViewById(rootView, id);
            if (tvRecentOperations == null) {
                break missingId;
            }
            // The root is cast to LinearLayout; another root type throws ClassCastException.
            return new RecentOperationsHeaderBinding((LinearLayout) rootView, tvTitle, tvRecentOperations);
        }
        // getResourceName yields the full package:id/name string, for example one ending in
        // id/tvRecentOperations.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
