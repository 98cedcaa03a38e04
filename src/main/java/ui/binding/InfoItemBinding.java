/*
 * Holds the views of the item_info layout: a separator, a description and a text view, under a
 * LinearLayout root that is also exposed as container. inflate builds the tree and passes its root
 * to bind, and bind may also be called on an existing root. bind fills all fields or throws on the
 * first child it cannot find.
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

public final class InfoItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    /**
     * Declared as View, so any view class with id separator will match.
     */
    @NonNull
    public final View separator;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView text;

    private InfoItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container, @NonNull View separator, @NonNull TextView description, @NonNull TextView text) {
        this.rootView = rootView;
        this.container = container;
        this.separator = separator;
        this.description = description;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InfoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Added to parent by hand only when attachToParent is true, which requires a non-null
        // parent. Otherwise the root stays detached.
        View root = inflater.inflate(R.layout.item_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InfoItemBinding bind(@NonNull View rootView) {
        // Tracks the current lookup. For example, if separator exists but tvDescription does not,
        // the break leaves id at tvDescription, and tvText is never searched.
        int id;
        missingId: {
            // The root cast happens first. A non-LinearLayout root throws ClassCastException
            // before any child is checked.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.tvDescription;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.tvText;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            return new InfoItemBinding((LinearLayout) rootView, container, separator, description,
                    text);
        }
        // Reached only through a break. The failed id's name goes into the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
