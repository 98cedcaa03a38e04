/*
 * Walks through security warnings in a fixed order: developer mode, root, no antivirus, then spy
 * apps, shown as states 1 to 4. The warning flags are read from the intent. skipWarning clears the
 * current flag, saves the do-not-ask choices and calls resolveNextState again. Once no flag is
 * left, the state becomes -1 and the coordinator receives the initialization result. blockSDK
 * instead picks a blocking message for states 2 to 4, moves to state 5 and reports error 27.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.Intent;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

public final class __ui_viewmodels_DSSSecurityWarningsViewModel extends DssViewModel {

    private boolean developerMode;
    private boolean rootWarning;
    private boolean noAntivirus;
    private boolean spyApps;
    private String blockingReason;

    protected void blockSDK(Context context) {
        // A reason is chosen only for states 2 to 4; in any other state blockingReason keeps its
        // earlier value, which is null at first.
        if (getStateValue() == 2) {
            blockingReason = getString(R.string.dsssdk_message_blocked_due_root_detected);
        } else if (getStateValue() == 3) {
            blockingReason = getString(R.string.dsssdk_message_blocked_due_no_antivirus);
        } else if (getStateValue() == 4) {
            blockingReason = getString(R.string.dsssdk_message_blocked_due_spy_apps);
        }
        setState(5);
        notifyAboutError(new DSSError(context, 27));
    }

    protected String getBlockingReason() {
        return blockingReason;
    }

    @Override
    protected boolean initialize(Intent intent) {
        // Extras that are absent default to false, so an empty intent leads straight to the
        // initialization result.
        if (intent == null)
            return false;
        developerMode = intent.getBooleanExtra("dsssdk_extra_is_development_mode", false);
        rootWarning = intent.getBooleanExtra("dsssdk_extra_is_root_warning", false);
        noAntivirus = intent.getBooleanExtra("dsssdk_extra_no_antivirus", false);
        spyApps = intent.getBooleanExtra("dsssdk_extra_spy_apps", false);
        return true;
    }

    @Override
    protected void resolveNextState() {
        // Earlier flags take priority, so the root warning appears only after developer mode has
        // been skipped.
        if (developerMode) {
            setState(1);
        } else if (rootWarning) {
            setState(2);
        } else if (noAntivirus) {
            setState(3);
        } else if (spyApps) {
            setState(4);
        } else {
            setState(-1);
            __ui_Coordinator.getInstance().deliverInitializationResult();
        }
    }

    protected void skipWarning(boolean doNotAsk) {
        // Each slot matches a warning state minus one. Only the slot of the current warning can be
        // set, and slot 0 is never set. For example, skipping the spy-apps warning with doNotAsk
        // saves false, false, false, true.
        boolean[] prefs = new boolean[4];

        if (getStateValue() == 1) {
            developerMode = false;
        } else if (getStateValue() == 2) {
            rootWarning = false;
            prefs[1] = doNotAsk;
        } else if (getStateValue() == 3) {
            noAntivirus = false;
            prefs[2] = doNotAsk;
        } else if (getStateValue() == 4) {
            spyApps = false;
            prefs[3] = doNotAsk;
        }

        _MyDssCore core = _MyDssCore.getInstance();
        // Without a core instance the choices are not saved and the state becomes -1 without
        // delivering the initialization result.
        if (core != null) {
            core.saveDoNotAskPreferences(prefs);
            resolveNextState();
        } else {
            AppLogger.logError("DSSSecurityWarningsViewModel", "Lost SDK instance");
            setState(-1);
        }
    }

}
