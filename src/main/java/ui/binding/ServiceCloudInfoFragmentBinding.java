/*
 * Gives typed access to the views of the fragment_service_cloud_info layout: a logo card with its
 * image, a RecyclerView, a toolbar and a title, under a LinearLayout root. inflate builds the tree
 * and passes its root to bind, and bind can also wrap an existing root. Each of the five children
 * is required, and they are checked in a fixed order.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class ServiceCloudInfoFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialCardView logoCard;

    @NonNull
    public final ImageView logoImage;

    /**
     * Only the RecyclerView is bound here. No adapter or layout manager is set in this class.
     */
    @NonNull
    public final RecyclerView items;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView title;

    private ServiceCloudInfoFragmentBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView logoCard, @NonNull ImageView logoImage, @NonNull RecyclerView items, @NonNull Toolbar toolbar, @NonNull TextView title) {
        this.rootView = rootView;
        this.logoCard = logoCard;
        this.logoImage = logoImage;
        this.items = items;
        this.toolbar = toolbar;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ServiceCloudInfoFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches. When attachToParent is true, addView does it, and parent
        // must not be null.
        View root = inflater.inflate(R.layout.fragment_service_cloud_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ServiceCloudInfoFragmentBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that after a break it names the view that was missing.
        // For example, if cardLogo, ivLogo and rvItems are all present but toolbar is not, the
        // message names toolbar, and tvTitle is never searched.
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

            id = R.id.rvItems;
            RecyclerView items = ViewBindings.findChildViewById(rootView, id);
            if (items == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // The result is cast to android.widget.Toolbar, so a view of another class with this
            // id throws ClassCastException.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all five lookups succeed. A root of
            // another class throws ClassCastException here.
            return new ServiceCloudInfoFragmentBinding((LinearLayout) rootView, logoCard, logoImage,
                    items, toolbar, title);
        }
        // Only reached by a break. The resource name of the failed id appears in the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
