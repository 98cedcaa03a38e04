/*
 * Binds the alias screen's layout. inflate builds it, and bind resolves the toolbar, title and
 * return text by id, refusing to build a binding if any of them is missing.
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
 * Binding of fragment_alias (the alias screen): the user's alias and the way back to the users list.
 */
public final class FragmentAliasBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView tvTitle;
    public final TextView tvReturnToMainScreen;

    private FragmentAliasBinding(LinearLayout rootView, Toolbar toolbar, TextView tvTitle, TextView tvReturnToMainScreen) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.tvTitle = tvTitle;
        this.tvReturnToMainScreen = tvReturnToMainScreen;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentAliasBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_alias, parent, false);
        // Attaching happens after inflating detached. parent must be non-null when attachToParent
        // is true.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentAliasBinding bind(View view) {
        // All three lookups run before any check, unlike the bind methods in the other bindings,
        // which stop at the first miss.
        Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
        TextView tvTitle = ViewBindings.findChildViewById(view, R.id.tvTitle);
        TextView tvReturnToMainScreen = ViewBindings.findChildViewById(view, R.id.tvReturnToMainScreen);
        // One combined check means the message cannot say which of the three views was absent.
        if (toolbar == null || tvTitle == null || tvReturnToMainScreen == null) {
            throw new NullPointerException("Missing required view in fragment_alias");
        }
        // The root is cast to LinearLayout, so another root type throws ClassCastException.
        return new FragmentAliasBinding((LinearLayout) view, toolbar, tvTitle, tvReturnToMainScreen);
    }
}
