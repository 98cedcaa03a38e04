/*
 * Holds typed references to the views of one inflated layout, so callers reach the toolbar, title
 * text, share icon and list without looking them up again. inflate builds the view tree
 * unattached, adds it to the parent itself when asked, and hands it to bind. bind looks up each
 * required child by id in a fixed order and builds the holder only when all four are found.
 * Otherwise it throws at bind time rather than at first use.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * Views of fragment_operations_history_document: a document of a history record, with its share button.
 */
public final class SyviDorDocumentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvToolbarTitle;

    @NonNull
    public final ImageView ivShareDocument;

    @NonNull
    public final RecyclerView rvSyviDorDocument;

    private SyviDorDocumentBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView tvToolbarTitle, @NonNull ImageView ivShareDocument, @NonNull RecyclerView rvSyviDorDocument) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvToolbarTitle = tvToolbarTitle;
        this.ivShareDocument = ivShareDocument;
        this.rvSyviDorDocument = rvSyviDorDocument;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SyviDorDocumentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the view afterwards means bind receives the inflated root
        // rather than the parent. When attachToParent is true, parent must not be null or addView
        // throws.
        View root = inflater.inflate(R.layout.fragment_operations_history_document, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SyviDorDocumentBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so after a break it names the view that was not
        // found.
        int id;
        // Breaking out of this labeled block skips the return and falls through to the throw
        // below.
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
            id = R.id.ivShareDocument;
            ImageView ivShareDocument = ViewBindings.findChildViewById(rootView, id);
            if (ivShareDocument == null) {
                break missingId;
            }
            id = R.id.rvSyviDorDocument;
            RecyclerView rvSyviDorDocument = ViewBindings.findChildViewById(rootView, id);
            if (rvSyviDorDocument == null) {
                break missingId;
            }
            // The cast expects the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new SyviDorDocumentBinding((LinearLayout) rootView, toolbar, tvToolbarTitle, ivShareDocument, rvSyviDorDocument);
        }
        // getResourceName turns the numeric id into its readable package:type/name form, so the
        // exception names the first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
