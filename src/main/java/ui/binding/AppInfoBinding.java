/*
 * Binds the app info screen: inflate creates the view tree and hands it to bind, which looks up
 * the framework toolbar and two text views and builds the binding only when all three exist.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

/**
 * Binding of fragment_app_info (the app info screen).
 */
public final class AppInfoBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView tvVersion;
    public final TextView tvSupport;

    private AppInfoBinding(LinearLayout rootView, Toolbar toolbar, TextView tvVersion, TextView tvSupport) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvVersion = tvVersion;
        this.tvSupport = tvSupport;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AppInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout root rather than parent, so bind
        // receives the root; attaching follows when asked, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_app_info, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static AppInfoBinding bind(View view) {
        Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
        TextView tvVersion = ViewBindings.findChildViewById(view, R.id.tvVersion);
        TextView tvSupport = ViewBindings.findChildViewById(view, R.id.tvSupport);
        // One check covers all three lookups, so the message does not say which view is missing; a
        // root that is not a LinearLayout fails at the cast below.
        if (toolbar == null || tvVersion == null || tvSupport == null) {
            throw new NullPointerException("Missing required view in fragment_app_info");
        }
        return new AppInfoBinding((LinearLayout) view, toolbar, tvVersion, tvSupport);
    }
}
