/*
 * Binds the views of the fragment_confirm_creation layout to typed final fields, so callers reach
 * the confirm button, status image and text views without their own lookups. inflate creates the
 * view tree and passes its root to bind, and bind can also be called directly on a root that
 * already exists. An instance is built only when every required child is found.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class ConfirmCreationFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button confirmButton;

    /**
     * The same object as the root returned by getRoot, exposed under a second name.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView statusIcon;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView link;

    @NonNull
    public final TextView title;

    private ConfirmCreationFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button confirmButton, @NonNull LinearLayout container, @NonNull ImageView statusIcon, @NonNull TextView description, @NonNull TextView link, @NonNull TextView title) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.container = container;
        this.statusIcon = statusIcon;
        this.description = description;
        this.link = link;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfirmCreationFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, and addView below does the attaching instead.
        // A non-null parent still supplies layout parameters for the root, and parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_confirm_creation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConfirmCreationFragmentBinding bind(@NonNull View rootView) {
        // id is assigned before each lookup, so after any break out of the labeled block it still
        // holds the id that was not found. For example, if btnConfirm is present but ivStatus is
        // absent, the search stops at ivStatus and the message names it. Later views are not
        // searched.
        int id;
        missingId: {
            id = R.id.btnConfirm;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            // container is the root itself cast to LinearLayout, not a child lookup. A root of
            // another class throws ClassCastException here rather than the missing-view message.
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

            id = R.id.tvLink;
            TextView link = ViewBindings.findChildViewById(rootView, id);
            if (link == null) {
                break missingId;
            }

            id = R.id.tvTitle2;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ConfirmCreationFragmentBinding((LinearLayout) rootView, confirmButton,
                    container, statusIcon, description, link, title);
        }
        // Reached only through a break. The numeric id is turned into its resource name so the
        // exception says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
