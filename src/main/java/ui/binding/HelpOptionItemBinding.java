/*
 * Wraps the views of the item_help_option layout: a MaterialCardView, an image and a description
 * text, under a LinearLayout root. inflate builds one tree and passes its root to bind, and bind
 * can also take an existing root. The three children are required and are looked up in a fixed
 * order.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class HelpOptionItemBinding implements ViewBinding {
    /**
     * There is no container alias, so the root is available only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialCardView logoCard;

    /**
     * Looked up by its own id, ivLogo. The binding does not check whether it sits inside logoCard.
     */
    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView description;

    private HelpOptionItemBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView logoCard, @NonNull ImageView logoImage, @NonNull TextView description) {
        this.rootView = rootView;
        this.logoCard = logoCard;
        this.logoImage = logoImage;
        this.description = description;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HelpOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is false the root is returned unattached, with parent used only for
        // layout parameters. When it is true, parent must be non-null.
        View root = inflater.inflate(R.layout.item_help_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HelpOptionItemBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup that is running, so a break reports the right view. For
        // example, if cardLogo is found but ivLogo is not, the message names ivLogo.
        int id;
        missingId: {
            id = R.id.cardLogo;
            MaterialCardView logoCard = ViewBindings.findChildViewById(rootView, id);
            if (logoCard == null) {
                break missingId;
            }

            id = R.id.ivLogo;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.tvDesc;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all three lookups succeed. A root of
            // another class throws ClassCastException here.
            return new HelpOptionItemBinding((LinearLayout) rootView, logoCard, logoImage,
                    description);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
