/*
 * Binds a LinearLayout layout holding a toolbar and a WebView. inflate builds it from
 * fragment_webview, and bind checks both children, throwing a NullPointerException that names the
 * first missing ID.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import ru.altatro.mydss.v2.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentWebviewBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final WebView webView;
    
    private FragmentWebviewBinding(LinearLayout linearLayout, Toolbar toolbar, WebView webView) {
        this.rootView = linearLayout;
        this.toolbar = toolbar;
        this.webView = webView;
    }
    
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
    
    /**
     * The toolbar is looked up first, so when both views are missing the message names toolbar.
     * The cast of the root to LinearLayout happens only after both are found.
     */
    public static FragmentWebviewBinding bind(View view) {
        int i = R.id.toolbar;
        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
        if (toolbar != null) {
            i = R.id.webView;
            WebView webView = (WebView) ViewBindings.findChildViewById(view, R.id.webView);
            if (webView != null) {
                return new FragmentWebviewBinding((LinearLayout) view, toolbar, webView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
    
    /**
     * The view is inflated unattached so the returned binding wraps the new view; a true z
     * requires a non-null viewGroup.
     */
    public static FragmentWebviewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_webview, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
