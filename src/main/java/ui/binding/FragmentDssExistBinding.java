/*
 * Binds a ConstraintLayout layout with a logo card and image, a second card, a separator, a
 * toolbar and four text views. bind looks up nine children in a fixed order and throws on the
 * first missing one, naming it. inflate builds the view from fragment_dss_exist, attaches it if
 * asked, and binds it. All fields are final and set once in the private constructor.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

import ru.altatro.mydss.v2.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDssExistBinding implements ViewBinding {
    public final MaterialCardView cardLogo;
    public final CardView cardView;
    public final ImageView ivLogo;
    private final ConstraintLayout rootView;
    public final View separator;
    public final TextView dssName;
    public final Toolbar toolbar;
    public final TextView tvGetNewCert;
    public final TextView tvGetNewCertToOther;
    public final TextView tvTitle;
    
    /**
     * Parameters are positional, and several share a type. The four TextView arguments map in
     * order to dssName, tvGetNewCert, tvGetNewCertToOther and tvTitle, so swapping two of them
     * still compiles but binds the wrong text.
     */
    private FragmentDssExistBinding(ConstraintLayout constraintLayout, 
                                    MaterialCardView materialCardView, 
                                    CardView cardView, 
                                    ImageView imageView, 
                                    View view, 
                                    Toolbar toolbar, 
                                    TextView textView, 
                                    TextView textView2, 
                                    TextView textView3, 
                                    TextView textView4) {
        this.rootView = constraintLayout;
        this.cardLogo = materialCardView;
        this.cardView = cardView;
        this.ivLogo = imageView;
        this.separator = view;
        this.toolbar = toolbar;
        this.dssName = textView;
        this.tvGetNewCert = textView2;
        this.tvGetNewCertToOther = textView3;
        this.tvTitle = textView4;
    }
    
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
    
    public static FragmentDssExistBinding bind(View view) {
        int i = R.id.cardLogo;
        MaterialCardView materialCardView = (MaterialCardView) ViewBindings.findChildViewById(view, R.id.cardLogo);
        if (materialCardView != null) {
            i = R.id.cardView;
            CardView cardView = (CardView) ViewBindings.findChildViewById(view, R.id.cardView);
            if (cardView != null) {
                i = R.id.ivLogo;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.ivLogo);
                if (imageView != null) {
                    i = R.id.separator;
                    // The separator is kept as a plain View with no cast, so any view type with
                    // this ID is accepted.
                    View childViewById = ViewBindings.findChildViewById(view, R.id.separator);
                    if (childViewById != null) {
                        i = R.id.toolbar;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                        if (toolbar != null) {
                            // The ID tv_dss_name fills the field dssName; the ID and the field
                            // name differ.
                            i = R.id.tv_dss_name;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_dss_name);
                            if (textView != null) {
                                i = R.id.tvGetNewCert;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.tvGetNewCert);
                                if (textView2 != null) {
                                    i = R.id.tvGetNewCertToOther;
                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.tvGetNewCertToOther);
                                    if (textView3 != null) {
                                        i = R.id.tvTitle;
                                        TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.tvTitle);
                                        if (textView4 != null) {
                                            // The root cast runs last, after all nine lookups. A
                                            // root that is not a ConstraintLayout throws
                                            // ClassCastException rather than the
                                            // NullPointerException below.
                                            return new FragmentDssExistBinding((ConstraintLayout) view, materialCardView, cardView, imageView, childViewById, toolbar, textView, textView2, textView3, textView4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // i carries the ID of the failed lookup. For example, with tvGetNewCert absent, the
        // message names that resource and the last two lookups are skipped.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
    
    /**
     * With z false the parent only supplies layout parameters; with z true it must be non-null for
     * addView.
     */
    public static FragmentDssExistBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_dss_exist, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
