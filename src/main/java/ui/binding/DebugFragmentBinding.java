/*
 * Collects typed references to the views of the fragment_debug layout: a toolbar, a title, a
 * support button, and two clickable ConstraintLayouts, each paired with a CheckBox. inflate
 * creates the tree and passes its root to bind, and bind can also wrap an existing root. Each of
 * the seven children is required, so one absent child fails the whole bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class DebugFragmentBinding implements ViewBinding {
    /**
     * No container field exists here, so the root is reached only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button supportButton;

    /**
     * Declared as a ConstraintLayout, so the view with id btnTestLocalBackup must be a
     * ConstraintLayout, or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final ConstraintLayout testLocalBackupButton;

    @NonNull
    public final ConstraintLayout testServersButton;

    /**
     * The CheckBox for the local-backup test, looked up separately from its ConstraintLayout
     * above.
     */
    @NonNull
    public final CheckBox testLocalBackupCheck;

    @NonNull
    public final CheckBox testServersCheck;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView title;

    private DebugFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button supportButton, @NonNull ConstraintLayout testLocalBackupButton, @NonNull ConstraintLayout testServersButton, @NonNull CheckBox testLocalBackupCheck, @NonNull CheckBox testServersCheck, @NonNull Toolbar toolbar, @NonNull TextView title) {
        this.rootView = rootView;
        this.supportButton = supportButton;
        this.testLocalBackupButton = testLocalBackupButton;
        this.testServersButton = testServersButton;
        this.testLocalBackupCheck = testLocalBackupCheck;
        this.testServersCheck = testServersCheck;
        this.toolbar = toolbar;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DebugFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, then added to parent only when attachToParent is true. In that case
        // parent must not be null.
        View root = inflater.inflate(R.layout.fragment_debug, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DebugFragmentBinding bind(@NonNull View rootView) {
        // Set just before each lookup, so a break leaves it at the first id that was not found.
        // For example, if btnSupport and btnTestLocalBackup exist but btnTestServers does not, the
        // message names btnTestServers, and the two checkboxes are not searched.
        int id;
        missingId: {
            id = R.id.btnSupport;
            Button supportButton = ViewBindings.findChildViewById(rootView, id);
            if (supportButton == null) {
                break missingId;
            }

            id = R.id.btnTestLocalBackup;
            ConstraintLayout testLocalBackupButton = ViewBindings.findChildViewById(rootView, id);
            if (testLocalBackupButton == null) {
                break missingId;
            }

            id = R.id.btnTestServers;
            ConstraintLayout testServersButton = ViewBindings.findChildViewById(rootView, id);
            if (testServersButton == null) {
                break missingId;
            }

            id = R.id.chTestLocalBackup;
            CheckBox testLocalBackupCheck = ViewBindings.findChildViewById(rootView, id);
            if (testLocalBackupCheck == null) {
                break missingId;
            }

            id = R.id.chTestServers;
            CheckBox testServersCheck = ViewBindings.findChildViewById(rootView, id);
            if (testServersCheck == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is cast only here. A root that is not a LinearLayout throws
            // ClassCastException after all seven lookups have succeeded.
            return new DebugFragmentBinding((LinearLayout) rootView, supportButton,
                    testLocalBackupButton, testServersButton, testLocalBackupCheck, testServersCheck,
                    toolbar, title);
        }
        // Reached only by a break. The failed id's resource name goes into the
        // NullPointerException text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
