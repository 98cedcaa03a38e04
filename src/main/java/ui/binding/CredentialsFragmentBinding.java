/*
 * Gives typed access to the views of the fragment_credentials layout: a toolbar, a title, a
 * forward button, and two text-input fields, each paired with its surrounding input layout.
 * inflate builds the tree and passes its root to bind, and bind can also be called on an existing
 * root. bind checks each required child in a fixed order, so a constructed instance has all eight
 * fields filled. Any absent child stops the search with a NullPointerException naming its id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class CredentialsFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button forwardButton;

    /**
     * The editable field itself, separate from accountNameLayout, which is the TextInputLayout
     * wrapped around it.
     */
    @NonNull
    public final TextInputEditText accountNameInput;

    @NonNull
    public final TextInputEditText deviceNameInput;

    /**
     * Refers to the root LinearLayout, the same object getRoot returns.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextInputLayout accountNameLayout;

    @NonNull
    public final TextInputLayout deviceNameLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView title;

    private CredentialsFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button forwardButton, @NonNull TextInputEditText accountNameInput, @NonNull TextInputEditText deviceNameInput, @NonNull LinearLayout container, @NonNull TextInputLayout accountNameLayout, @NonNull TextInputLayout deviceNameLayout, @NonNull Toolbar toolbar, @NonNull TextView title) {
        this.rootView = rootView;
        this.forwardButton = forwardButton;
        this.accountNameInput = accountNameInput;
        this.deviceNameInput = deviceNameInput;
        this.container = container;
        this.accountNameLayout = accountNameLayout;
        this.deviceNameLayout = deviceNameLayout;
        this.toolbar = toolbar;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CredentialsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is never left to the inflater. When attachToParent is true the root is added
        // below, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_credentials, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CredentialsFragmentBinding bind(@NonNull View rootView) {
        // Carries the id of the current lookup out of the labeled block. For example, if
        // btnForward, etAccName and etDeviceName are found but tilAccName is not, id is still
        // tilAccName when the break happens, and the message names it.
        int id;
        missingId: {
            id = R.id.btnForward;
            Button forwardButton = ViewBindings.findChildViewById(rootView, id);
            if (forwardButton == null) {
                break missingId;
            }

            id = R.id.etAccName;
            TextInputEditText accountNameInput = ViewBindings.findChildViewById(rootView, id);
            if (accountNameInput == null) {
                break missingId;
            }

            id = R.id.etDeviceName;
            TextInputEditText deviceNameInput = ViewBindings.findChildViewById(rootView, id);
            if (deviceNameInput == null) {
                break missingId;
            }

            // Taken from the root by a cast rather than a lookup, in the middle of the child
            // searches. A non-LinearLayout root throws ClassCastException here, after the first
            // three lookups have already succeeded.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.tilAccName;
            TextInputLayout accountNameLayout = ViewBindings.findChildViewById(rootView, id);
            if (accountNameLayout == null) {
                break missingId;
            }

            id = R.id.tilDeviceName;
            TextInputLayout deviceNameLayout = ViewBindings.findChildViewById(rootView, id);
            if (deviceNameLayout == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // The view with id toolbar must be an android.widget.Toolbar. The result of
            // findChildViewById is cast to the declared type, so a view of an unrelated class
            // throws ClassCastException.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new CredentialsFragmentBinding((LinearLayout) rootView, forwardButton,
                    accountNameInput, deviceNameInput, container, accountNameLayout,
                    deviceNameLayout, toolbar, title);
        }
        // Reached only through a break. The failed id is turned into its resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
