/*
 * Binds the views of the item_history layout, whose root is a ConstraintLayout: a separator view
 * and two text views. inflate creates the tree and hands its root to bind, and bind can also work
 * on an existing root. All three children are required, and the first one not found stops the bind
 * with a NullPointerException naming its id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class HistoryItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The root itself, typed as ConstraintLayout like the value getRoot returns.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * Typed as plain View, so the view with id historySeparator may be of any class without a cast
     * failure.
     */
    @NonNull
    public final View separator;

    @NonNull
    public final TextView recentOperations;

    @NonNull
    public final TextView title;

    private HistoryItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container, @NonNull View separator, @NonNull TextView recentOperations, @NonNull TextView title) {
        this.rootView = rootView;
        this.container = container;
        this.separator = separator;
        this.recentOperations = recentOperations;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done here rather than by the inflater, and only when requested. parent
        // must then be non-null.
        View root = inflater.inflate(R.layout.item_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HistoryItemBinding bind(@NonNull View rootView) {
        // Set before each lookup. For example, if historySeparator is found but tvRecentOperations
        // is not, the break leaves id at tvRecentOperations, and tvTitle is not searched.
        int id;
        missingId: {
            // Cast before any lookup. A root that is not a ConstraintLayout throws
            // ClassCastException instead of the missing-view message.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.historySeparator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.tvRecentOperations;
            TextView recentOperations = ViewBindings.findChildViewById(rootView, id);
            if (recentOperations == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new HistoryItemBinding((ConstraintLayout) rootView, container, separator,
                    recentOperations, title);
        }
        // Only reached by a break. The id's resource name makes the message name the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
