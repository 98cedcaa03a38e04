/*
 * Binds a ConstraintLayout item with two images, a button and two text views. bind checks five
 * children by ID in order and casts the root. inflate builds the view from item_backup, adds it to
 * the parent if asked, and binds it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.altatro.mydss.v2.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemBackupBinding implements ViewBinding {
    public final ImageView imageView;
    public final ImageView ivClose;
    private final ConstraintLayout rootView;
    public final Button tvCreate;
    public final TextView tvDesc;
    public final TextView tvTitle2;
    
    /**
     * The two ImageView arguments map in order to imageView and ivClose, and the two TextView
     * arguments to tvDesc and tvTitle2. Swapping either pair compiles but binds the wrong view.
     */
    private ItemBackupBinding(ConstraintLayout constraintLayout, 
                              ImageView imageView, 
                              ImageView imageView2, 
                              Button button, 
                              TextView textView, 
                              TextView textView2) {
        this.rootView = constraintLayout;
        this.imageView = imageView;
        this.ivClose = imageView2;
        this.tvCreate = button;
        this.tvDesc = textView;
        this.tvTitle2 = textView2;
    }
    
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
    
    public static ItemBackupBinding bind(View view) {
        int i = R.id.imageView;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.imageView);
        if (imageView != null) {
            i = R.id.ivClose;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.ivClose);
            if (imageView2 != null) {
                i = R.id.tvCreate;
                // The ID tvCreate resolves to a Button, and the cast requires one, so a plain
                // TextView with this ID would throw ClassCastException.
                Button button = (Button) ViewBindings.findChildViewById(view, R.id.tvCreate);
                if (button != null) {
                    i = R.id.tvDesc;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tvDesc);
                    if (textView != null) {
                        i = R.id.tvTitle2;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.tvTitle2);
                        if (textView2 != null) {
                            return new ItemBackupBinding((ConstraintLayout) view, imageView, imageView2, button, textView, textView2);
                        }
                    }
                }
            }
        }
        // Reached for any missing child, with i naming the first one that was null; for example,
        // it is R.id.tvDesc when only that view is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
    
    /**
     * The item is always inflated with attachToRoot false so that bind receives the item view
     * itself. When z is true, the item is then appended as the parent's last child.
     */
    public static ItemBackupBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.item_backup, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
