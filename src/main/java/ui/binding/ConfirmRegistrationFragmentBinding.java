/*
 * Looks up and holds the views of the fragment_confirm_registration layout: a status image, four
 * text views and the root LinearLayout. inflate builds the tree and hands its root to bind, which
 * can also take an existing root. bind checks children in a fixed order and fails on the first
 * absent one, so a returned instance always has every field set.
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

public final class ConfirmRegistrationFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The root view again, not a separate child.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView statusIcon;

    @NonNull
    public final TextView alias;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView link;

    @NonNull
    public final TextView title;

    private ConfirmRegistrationFragmentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container, @NonNull ImageView statusIcon, @NonNull TextView alias, @NonNull TextView description, @NonNull TextView link, @NonNull TextView title) {
        this.rootView = rootView;
        this.container = container;
        this.statusIcon = statusIcon;
        this.alias = alias;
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
    public static ConfirmRegistrationFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and then added by hand only if asked, so parent must be non-null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_confirm_registration, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConfirmRegistrationFragmentBinding bind(@NonNull View rootView) {
        // Holds the id being searched for, so the code after the labeled block knows which lookup
        // failed. For example, if ivStatus and tvAlias are found but tvDesc is not, the break
        // leaves id at tvDesc, and tvLink and tvTitle2 are never looked up.
        int id;
        missingId: {
            // The cast comes before any id is assigned. A root that is not a LinearLayout throws
            // ClassCastException instead of reaching the missing-view path.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.ivStatus;
            ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
            if (statusIcon == null) {
                break missingId;
            }

            id = R.id.tvAlias;
            TextView alias = ViewBindings.findChildViewById(rootView, id);
            if (alias == null) {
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

            // The title field is filled from the view with id tvTitle2.
            id = R.id.tvTitle2;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ConfirmRegistrationFragmentBinding((LinearLayout) rootView, container,
                    statusIcon, alias, description, link, title);
        }
        // Only runs after a break. The resource name of the failed id is put into the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
