/*
 * Wraps a layout made of one TextView; inflate creates it unattached and optionally adds it to
 * parent, and bind casts the root directly, with no child lookups and no missing-view check.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.altatro.mydss.v2.R;

/**
 * Typed view references for item_title: the title text is the root itself.
 */
public final class TitleItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView contentText;

    private TitleItemBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
        // Both fields refer to the same TextView, so text set through contentText appears on the
        // root.
        this.contentText = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TitleItemBinding bind(@NonNull View rootView) {
        // A root that is not a TextView throws ClassCastException here.
        return new TitleItemBinding((TextView) rootView);
    }
}
