/*
 * Keeps typed references to a layout's toolbar, pull-to-refresh container and list so callers skip
 * repeated lookups. inflate creates the view tree without attaching it, optionally adds it to the
 * parent, then passes it to bind. bind checks the three children in order and either returns the
 * holder or throws naming the first absent id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.altatro.mydss.v2.R;

/**
 * Views of fragment_operations_history_list: the operations history, pulled down to refresh.
 */
public final class SyviDorListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final RecyclerView rvSyviDor;

    private SyviDorListBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RecyclerView rvSyviDor) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.rvSyviDor = rvSyviDor;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SyviDorListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view as the layout root, which bind needs; a
        // null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.fragment_operations_history_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SyviDorListBinding bind(@NonNull View rootView) {
        int id;
        // After any break, id still holds the id of the view whose lookup returned null.
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.swipeRefreshLayout;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }
            id = R.id.rvSyviDor;
            RecyclerView rvSyviDor = ViewBindings.findChildViewById(rootView, id);
            if (rvSyviDor == null) {
                break missingId;
            }
            // Reached only when all three lookups succeeded; a root that is not a LinearLayout
            // throws ClassCastException.
            return new SyviDorListBinding((LinearLayout) rootView, toolbar, swipeRefreshLayout, rvSyviDor);
        }
        // The numeric id is resolved to its resource name so the NullPointerException message
        // identifies the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
