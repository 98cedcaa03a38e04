/*
 * Binds the two views of the item_input_text layout, an edit text and the TextInputLayout holding
 * it, under a FrameLayout root. inflate builds the tree and passes its root to bind, and bind can
 * also take an existing root. bind returns only when both children are found.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class InputTextItemBinding implements ViewBinding {
    /**
     * Typed as FrameLayout, so bind requires the root to be one, and getRoot returns that type.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextInputEditText editText;

    @NonNull
    public final TextInputLayout inputLayout;

    private InputTextItemBinding(@NonNull FrameLayout rootView, @NonNull TextInputEditText editText, @NonNull TextInputLayout inputLayout) {
        this.rootView = rootView;
        this.editText = editText;
        this.inputLayout = inputLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InputTextItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is attached only through addView below, so parent must be non-null if
        // attachToParent is true.
        View root = inflater.inflate(R.layout.item_input_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InputTextItemBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so the failed id survives a break. editText is searched
        // first, so if both views are missing, the message names editText.
        int id;
        missingId: {
            id = R.id.editText;
            TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.textInputLayout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            // The FrameLayout cast is applied only here, after both lookups succeed. A root of
            // another class throws ClassCastException.
            return new InputTextItemBinding((FrameLayout) rootView, editText, inputLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
