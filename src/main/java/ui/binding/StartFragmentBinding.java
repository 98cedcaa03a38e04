/*
 * Binds the views of the fragment_start layout: two buttons, a logo image and two title texts,
 * under a LinearLayout root. inflate builds the tree and passes its root to bind, and bind can
 * also be given an existing root. bind searches the five children in a fixed order and builds the
 * instance only when every one is found. Otherwise it throws, naming the first missing id.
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

public final class StartFragmentBinding implements ViewBinding {
    /**
     * There is no container alias here, so the root is reached through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button startRegistrationButton;

    @NonNull
    public final ImageView logoImage;

    /**
     * Filled from the view with id tvAppInfo but declared as Button. That view must therefore be a
     * Button or a subclass, or bind throws ClassCastException.
     */
    @NonNull
    public final Button appInfoButton;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView registerAccountTitle;

    private StartFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button startRegistrationButton, @NonNull ImageView logoImage, @NonNull Button appInfoButton, @NonNull TextView title, @NonNull TextView registerAccountTitle) {
        this.rootView = rootView;
        this.startRegistrationButton = startRegistrationButton;
        this.logoImage = logoImage;
        this.appInfoButton = appInfoButton;
        this.title = title;
        this.registerAccountTitle = registerAccountTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StartFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done by hand below, so a true attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StartFragmentBinding bind(@NonNull View rootView) {
        // Set before each search so a break reports the right view. For example, if
        // btnStartRegistration and ivLogo are found but tvAppInfo is not, the message names
        // tvAppInfo, and both title lookups are skipped.
        int id;
        missingId: {
            id = R.id.btnStartRegistration;
            Button startRegistrationButton = ViewBindings.findChildViewById(rootView, id);
            if (startRegistrationButton == null) {
                break missingId;
            }

            id = R.id.ivLogo;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.tvAppInfo;
            Button appInfoButton = ViewBindings.findChildViewById(rootView, id);
            if (appInfoButton == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tvTitleRegisterAccount;
            TextView registerAccountTitle = ViewBindings.findChildViewById(rootView, id);
            if (registerAccountTitle == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after every lookup has succeeded. A root
            // of another class throws ClassCastException.
            return new StartFragmentBinding((LinearLayout) rootView, startRegistrationButton,
                    logoImage, appInfoButton, title, registerAccountTitle);
        }
        // Reached only through a break. The failed id's resource name becomes part of the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
