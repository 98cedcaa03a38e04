/*
 * Binds fragment_operations_history_details, a screen with a toolbar, its title text and a
 * RecyclerView of rows. inflate builds the layout and passes its root to bind. bind resolves the
 * three views in order and either returns a binding with all of them or throws, naming the first
 * one missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.altatro.mydss.v2.R;

/**
 * Views of fragment_operations_history_details: one history record's rows.
 */
public final class SyviDorDetailsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvToolbarTitle;

    @NonNull
    public final RecyclerView rvSyviDorDetails;

    private SyviDorDetailsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView tvToolbarTitle, @NonNull RecyclerView rvSyviDorDetails) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvToolbarTitle = tvToolbarTitle;
        this.rvSyviDorDetails = rvSyviDorDetails;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SyviDorDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params; attaching is left to the check below.
        View root = inflater.inflate(R.layout.fragment_operations_history_details, parent, false);
        // With attachToParent true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SyviDorDetailsBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so a break leaves id pointing at the view that was
        // not found. For example, if toolbar exists but tvToolbarTitle does not, the message names
        // tvToolbarTitle and rvSyviDorDetails is never searched.
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.tvToolbarTitle;
            TextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvToolbarTitle == null) {
                break missingId;
            }
            id = R.id.rvSyviDorDetails;
            RecyclerView rvSyviDorDetails = ViewBindings.findChildViewById(rootView, id);
            if (rvSyviDorDetails == null) {
                break missingId;
            }
            // Reached only when all three lookups found their views. The root must be a
            // LinearLayout for the cast to succeed.
            return new SyviDorDetailsBinding((LinearLayout) rootView, toolbar, tvToolbarTitle, rvSyviDorDetails);
        }
        // Converts the numeric id into its package:id/name string so the exception names the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
