/*
 * Binds a ScrollView root holding a message and a title text view. There is no inflate method, so
 * callers inflate the layout themselves and pass the root to bind.
 */
package ui.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import ru.altatro.mydss.v2.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MessageBinding implements ViewBinding {
    private final ScrollView rootView;
    public final AppCompatTextView tvMessage;
    public final AppCompatTextView tvTitle;
    
    private MessageBinding(ScrollView scrollView, AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2) {
        this.rootView = scrollView;
        this.tvMessage = appCompatTextView;
        this.tvTitle = appCompatTextView2;
    }
    
    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }
    
    /**
     * tvMessage is checked before tvTitle, so with both missing the message names tvMessage. The
     * ScrollView cast runs only after both views are found.
     */
    public static MessageBinding bind(View view) {
        int i = R.id.tvMessage;
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.tvMessage);
        if (appCompatTextView != null) {
            i = R.id.tvTitle;
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.tvTitle);
            if (appCompatTextView2 != null) {
                return new MessageBinding((ScrollView) view, appCompatTextView, appCompatTextView2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
