/*
 * Holds the views of the fragment_scan_qr layout: a DecoratedBarcodeView, a toolbar and a message
 * text, under a LinearLayout root. inflate creates the tree and passes its root to bind, and bind
 * can also take an existing root. All three children are required, and the first one not found
 * stops the bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.altatro.mydss.v2.R;

public final class ScanQrFragmentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The barcode view is only looked up here. Nothing in this class starts or stops it.
     */
    @NonNull
    public final DecoratedBarcodeView scanner;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView qrMessage;

    private ScanQrFragmentBinding(@NonNull LinearLayout rootView, @NonNull DecoratedBarcodeView scanner, @NonNull Toolbar toolbar, @NonNull TextView qrMessage) {
        this.rootView = rootView;
        this.scanner = scanner;
        this.toolbar = toolbar;
        this.qrMessage = qrMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScanQrFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and then attached by hand when asked. That path needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_scan_qr, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScanQrFragmentBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress. For example, if scanner and toolbar are found
        // but txtQrMessage is not, the message names txtQrMessage.
        int id;
        missingId: {
            id = R.id.scanner;
            DecoratedBarcodeView scanner = ViewBindings.findChildViewById(rootView, id);
            if (scanner == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // The view with id toolbar must be an android.widget.Toolbar, or the assignment throws
            // ClassCastException.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.txtQrMessage;
            TextView qrMessage = ViewBindings.findChildViewById(rootView, id);
            if (qrMessage == null) {
                break missingId;
            }

            return new ScanQrFragmentBinding((LinearLayout) rootView, scanner, toolbar, qrMessage);
        }
        // Reached only through a break. The failed id's resource name goes into the thrown
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
