/*
 * Holds typed references to the views of a LinearLayout layout: a select button, a logo card and
 * image, a toolbar and three text views. inflate builds the view from fragment_dss_info and bind
 * looks up the seven children by ID in a fixed order. Either path yields a binding whose fields
 * are all non-null, or it throws.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.material.card.MaterialCardView;

import ru.altatro.mydss.v2.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentBellaTorBinding implements ViewBinding {
    public final Button btnSelect;
    public final MaterialCardView cardLogo;
    public final ImageView ivLogo;
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView tvDesc;
    public final TextView tvLink;
    public final TextView tvTitle;
    
    private FragmentBellaTorBinding(LinearLayout linearLayout, Button button, MaterialCardView materialCardView, ImageView imageView, Toolbar toolbar, TextView textView, TextView textView2, TextView textView3) {
        this.rootView = linearLayout;
        this.btnSelect = button;
        this.cardLogo = materialCardView;
        this.ivLogo = imageView;
        this.toolbar = toolbar;
        this.tvDesc = textView;
        this.tvLink = textView2;
        this.tvTitle = textView3;
    }
    
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
    
    /**
     * Lookups run in field order and stop at the first null. i holds the ID of the lookup just
     * tried, so the error names exactly that view. For example, if ivLogo is absent, i is
     * R.id.ivLogo and the toolbar and text views are never searched.
     */
    public static FragmentBellaTorBinding bind(View view) {
        int i = R.id.btnSelect;
        Button button = (Button) ViewBindings.findChildViewById(view, R.id.btnSelect);
        if (button != null) {
            i = R.id.cardLogo;
            MaterialCardView materialCardView = (MaterialCardView) ViewBindings.findChildViewById(view, R.id.cardLogo);
            if (materialCardView != null) {
                i = R.id.ivLogo;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.ivLogo);
                if (imageView != null) {
                    i = R.id.toolbar;
                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                    if (toolbar != null) {
                        i = R.id.tvDesc;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tvDesc);
                        if (textView != null) {
                            i = R.id.tvLink;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.tvLink);
                            if (textView2 != null) {
                                i = R.id.tvTitle;
                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.tvTitle);
                                if (textView3 != null) {
                                    return new FragmentBellaTorBinding((LinearLayout) view, button, materialCardView, imageView, toolbar, textView, textView2, textView3);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
    
    /**
     * The view is inflated with attachToRoot false and added by hand, so inflate returns the new
     * view rather than the parent, and bind runs on it. When z is true, viewGroup must be non-null
     * or addView fails. When z is false, viewGroup only supplies layout parameters and may be
     * null.
     */
    public static FragmentBellaTorBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_dss_info, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
