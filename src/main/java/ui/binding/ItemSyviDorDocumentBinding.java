/*
 * Binds a ConstraintLayout list item with an arrow image, a separator and a title. The root itself
 * serves as historyRoot instead of being looked up. inflate builds the view from
 * item_operations_history_document and binds it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.altatro.mydss.v2.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemSyviDorDocumentBinding implements ViewBinding {
    public final ImageView arrow;
    public final ConstraintLayout historyRoot;
    public final View historySeparator;
    private final ConstraintLayout rootView;
    public final TextView tvTitle;
    
    private ItemSyviDorDocumentBinding(ConstraintLayout constraintLayout, 
                                                 ImageView imageView, 
                                                 ConstraintLayout constraintLayout2, 
                                                 View view, 
                                                 TextView textView) {
        this.rootView = constraintLayout;
        this.arrow = imageView;
        this.historyRoot = constraintLayout2;
        this.historySeparator = view;
        this.tvTitle = textView;
    }
    
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
    
    public static ItemSyviDorDocumentBinding bind(View view) {
        int i = R.id.arrow;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.arrow);
        if (imageView != null) {
            // The cast runs after the arrow is found but before the separator lookup. A root of
            // another type therefore throws ClassCastException here rather than a missing-view
            // error.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            i = R.id.historySeparator;
            // The separator is stored uncast as a View, so any view type with this ID passes.
            View childViewById = ViewBindings.findChildViewById(view, R.id.historySeparator);
            if (childViewById != null) {
                i = R.id.tvTitle;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tvTitle);
                if (textView != null) {
                    // The same ConstraintLayout is passed as both root and historyRoot, so the two
                    // fields always refer to one object.
                    return new ItemSyviDorDocumentBinding(constraintLayout, imageView, constraintLayout, childViewById, textView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
    
    /**
     * The view is inflated unattached so bind gets the item itself; a true z needs a non-null
     * viewGroup for addView.
     */
    public static ItemSyviDorDocumentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.item_operations_history_document, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
