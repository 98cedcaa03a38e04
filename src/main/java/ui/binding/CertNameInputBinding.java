/*
 * Wraps a LinearLayout root that holds an edit field, its input layout and a title, found by ID
 * through bind. There is no inflate method, so the caller supplies a view that is already
 * inflated.
 */
package ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.altatro.mydss.v2.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CertNameInputBinding implements ViewBinding {
    public final TextInputEditText etCrtName;
    private final LinearLayout rootView;
    public final TextInputLayout tilCrtName;
    public final TextView tvTitle;
    
    private CertNameInputBinding(LinearLayout linearLayout, 
                                 TextInputEditText textInputEditText, 
                                 TextInputLayout textInputLayout, 
                                 TextView textView) {
        this.rootView = linearLayout;
        this.etCrtName = textInputEditText;
        this.tilCrtName = textInputLayout;
        this.tvTitle = textView;
    }
    
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
    
    /**
     * Each lookup first stores its ID in i, so when a view is missing the nested checks fall
     * through with i naming the first absent one. The root cast throws ClassCastException if the
     * view is not a LinearLayout.
     */
    public static CertNameInputBinding bind(View view) {
        int i = R.id.etCrtName;
        TextInputEditText textInputEditText = (TextInputEditText) ViewBindings.findChildViewById(view, R.id.etCrtName);
        if (textInputEditText != null) {
            i = R.id.tilCrtName;
            TextInputLayout textInputLayout = (TextInputLayout) ViewBindings.findChildViewById(view, R.id.tilCrtName);
            if (textInputLayout != null) {
                i = R.id.tvTitle;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tvTitle);
                if (textView != null) {
                    return new CertNameInputBinding((LinearLayout) view, textInputEditText, textInputLayout, textView);
                }
            }
        }
        // No partial binding is ever returned; any missing view ends here, and the message carries
        // that view's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
