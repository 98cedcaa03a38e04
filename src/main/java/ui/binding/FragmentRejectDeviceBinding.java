/*
 * Holds the views of the fragment_reject_device layout: a status image, a title, a description and
 * the root LinearLayout. inflate builds the tree and passes its root to bind, and bind can also be
 * called on an existing root. bind fills the fields only if all three children are found and
 * otherwise throws, naming the first absent id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class FragmentRejectDeviceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The same object as the root, not a child found by id.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView statusIcon;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView title;

    private FragmentRejectDeviceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container, @NonNull ImageView statusIcon, @NonNull TextView description, @NonNull TextView title) {
        this.rootView = rootView;
        this.container = container;
        this.statusIcon = statusIcon;
        this.description = description;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRejectDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done by addView below, not by the inflater. A true attachToParent needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_reject_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRejectDeviceBinding bind(@NonNull View rootView) {
        // Remembers which lookup is in progress. For example, if ivStatus is found and tvDesc is
        // not, the break leaves id at tvDesc, and tvTitle2 is never searched.
        int id;
        missingId: {
            // Cast before any lookup, so a root of another class throws ClassCastException before
            // any id is checked.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.ivStatus;
            ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
            if (statusIcon == null) {
                break missingId;
            }

            id = R.id.tvDesc;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            // title comes from the view with id tvTitle2.
            id = R.id.tvTitle2;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new FragmentRejectDeviceBinding((LinearLayout) rootView, container, statusIcon,
                    description, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
