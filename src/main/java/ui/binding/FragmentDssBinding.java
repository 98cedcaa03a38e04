/*
 * Binds a layout whose root is a SwipeRefreshLayout holding an add-account button, a list, a
 * title, a toolbar and an app-info button. bind resolves five children by ID and casts the root.
 * inflate builds the view from fragment_dss and then binds it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.altatro.mydss.v2.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDssBinding implements ViewBinding {
    public final Button appInfo;
    public final Button btnAddAccount;
    public final RecyclerView rvSyraVo;
    private final SwipeRefreshLayout rootView;
    public final SwipeRefreshLayout swipeRefresh;
    public final TextView titleMyDss;
    public final Toolbar toolbar;
    
    /**
     * Arguments are matched by position, not by name: the second is btnAddAccount and the last is
     * appInfo. Both are Buttons, so swapping them at the call site compiles but binds the wrong
     * button.
     */
    private FragmentDssBinding(SwipeRefreshLayout swipeRefreshLayout,
                               Button button, 
                               RecyclerView rvSyraVo,
                               SwipeRefreshLayout swipeRefresh,
                               TextView titleMyDss,
                               Toolbar toolbar, Button appInfo) {
        this.rootView = swipeRefreshLayout;
        this.btnAddAccount = button;
        this.rvSyraVo = rvSyraVo;
        this.swipeRefresh = swipeRefresh;
        this.titleMyDss = titleMyDss;
        this.toolbar = toolbar;
        this.appInfo = appInfo;
    }
    
    @Override
    public SwipeRefreshLayout getRoot() {
        return this.rootView;
    }
    
    public static FragmentDssBinding bind(View view) {
        int i = R.id.btnAddAccount;
        Button button = (Button) ViewBindings.findChildViewById(view, R.id.btnAddAccount);
        if (button != null) {
            i = R.id.rvSyraVo;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.rvSyraVo);
            if (recyclerView != null) {
                // The root cast comes after two successful lookups, so a root of another type
                // throws ClassCastException only once the button and the list have been found.
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view;
                i = R.id.titleMyDSS;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.titleMyDSS);
                if (textView != null) {
                    i = R.id.toolbar;
                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                    if (toolbar != null) {
                        i = R.id.tvAppInfo;
                        // The ID tvAppInfo resolves to a Button, which is stored in appInfo.
                        Button button2 = (Button) ViewBindings.findChildViewById(view, R.id.tvAppInfo);
                        if (button2 != null) {
                            // The same SwipeRefreshLayout goes in as both root and swipeRefresh,
                            // so getRoot() and swipeRefresh are one object.
                            return new FragmentDssBinding(swipeRefreshLayout, button, recyclerView, swipeRefreshLayout, textView, toolbar, button2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
    
    /**
     * The view is inflated unattached so the binding wraps the new view; a true z needs a non-null
     * viewGroup for addView.
     */
    public static FragmentDssBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_dss, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
