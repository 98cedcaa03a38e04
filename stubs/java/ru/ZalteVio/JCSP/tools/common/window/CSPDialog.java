// Stand-in for the GOST CSP library's base of its message windows (the maker's library is not served): a dialog
// fragment that holds the provider's message, shows itself only when ifMustBeShown allows, and closes with a code.
package ru.ZalteVio.JCSP.tools.common.window;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.ZalteVio.JCSP.CSPInternalConfig;

public abstract class CSPDialog extends DialogFragment {
    /** Guards the times of licence messages, shared by all windows. */
    protected static final Object TIME_LOCK = new Object();
    /** Seconds during which a further licence message is not shown. */
    protected static final int TIMEOUT_LICENSE_EXPIRED = 24 * 60 * 60;
    /** When the last licence message was built and when the last one shown was (ms). */
    protected static long lastExpiredLicenseAppearance;
    protected static long startTime;

    private final int titleId;
    protected final String userMessage;
    protected final boolean cancelEnabled;
    protected boolean isExpiredLicenseMsg;
    /** The code the window was closed with; defaultCode until then. */
    private int result;

    /** titleId: a string resource, or -1 for the application's label. */
    protected CSPDialog(int titleId, String message, int defaultCode, boolean cancelEnabled) {
        this.titleId = titleId;
        this.userMessage = message;
        this.result = defaultCode;
        this.cancelEnabled = cancelEnabled;
        setCancelable(cancelEnabled);
    }

    /** Answers the window as a person would. */
    public abstract void fill();

    protected boolean ifMustBeShown() {
        return true;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (ifMustBeShown()) super.show(manager, tag);
    }

    protected String getDialogTitle() {
        Context context = CSPInternalConfig.getApplicationContext();
        if (titleId != -1) return context.getString(titleId);
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    protected void endDialog(int code, Object data) {
        result = code;
        dismissAllowingStateLoss();
    }
}
