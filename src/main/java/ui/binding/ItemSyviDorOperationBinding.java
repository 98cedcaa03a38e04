/*
 * Binds a ConstraintLayout item with a status image and two text views, and the root also serves
 * as operationRoot. inflate builds the view from item_operations_history_operation and binds it.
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

public final class ItemSyviDorOperationBinding implements ViewBinding {
    public final ConstraintLayout operationRoot;
    private final ConstraintLayout rootView;
    public final ImageView ivStatus;
    public final TextView tvRecentOperations;
    public final TextView tvTitle;
    
    /**
     * Arguments are positional: the two TextView arguments map to tvRecentOperations and then
     * tvTitle, so swapping them compiles but shows text in the wrong view.
     */
    private ItemSyviDorOperationBinding(ConstraintLayout constraintLayout, 
                                                  ConstraintLayout constraintLayout2, 
                                                  ImageView imageView, 
                                                  TextView textView, 
                                                  TextView textView2) {
        this.rootView = constraintLayout;
        this.operationRoot = constraintLayout2;
        this.ivStatus = imageView;
        this.tvRecentOperations = textView;
        this.tvTitle = textView2;
    }
    
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
    
    public static ItemSyviDorOperationBinding bind(View view) {
        // The root is cast before any lookup, so a view that is not a ConstraintLayout throws
        // ClassCastException even when every child exists.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        // i is set to each ID before its lookup, so the final exception names the first missing
        // child; for example, R.id.tvRecentOperations when only that view is absent.
        int i = R.id.ivStatus;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.ivStatus);
        if (imageView != null) {
            i = R.id.tvRecentOperations;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tvRecentOperations);
            if (textView != null) {
                i = R.id.tvTitle;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.tvTitle);
                if (textView2 != null) {
                    // The root is passed twice, so operationRoot and getRoot() return the same
                    // object.
                    return new ItemSyviDorOperationBinding(constraintLayout, constraintLayout, imageView, textView, textView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
    
    /**
     * The view is inflated unattached so the binding wraps the item itself; a true z needs a
     * non-null viewGroup.
     */
    public static ItemSyviDorOperationBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.item_operations_history_operation, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
