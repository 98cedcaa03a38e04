/*
 * Renews the key of the user taken over from the parent view model. resolveNextState moves to
 * state -11, where the password is submitted through provideCredentials. An accepted password is
 * kept encrypted and the state moves to -12. renewUser then decrypts it and calls renew with the
 * key name and device name. The renewed user goes to the coordinator, and any failure closes the
 * flow with its error.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Intent;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

public class __ui_viewmodels_DSSRenewViewModel extends __ui_viewmodels_DSSViewModelWithUser {

    private String keyName;
    private String deviceName;

    @Override
    protected boolean initialize(Intent intent) {
        // A failed parent initialization, a missing key or device name, or an exception while
        // reading extras all return false.
        if (super.initialize(intent)) {
            try {
                keyName = intent.getStringExtra("dsssdk_extra_key_name");
                deviceName = intent.getStringExtra("dsssdk_extra_device_name");
                if (keyName == null || deviceName == null) {
                    AppLogger.logError("DSSRenewViewModel", "Missing required parameter(s)");
                    return false;
                }
                return true;
            } catch (Exception e) {
                AppLogger.logErrorException("DSSRenewViewModel", "Failed to parse given intent", e);
            }
        }
        return false;
    }

    @Override
    protected boolean needSaveEncryptedPassword() {
        return true;
    }

    @Override
    protected DSSError provideCredentials(String password) {
        // Error type 0 from submitPassword counts as acceptance. Only then is the password
        // encrypted; if that fails, error 38 is returned and the state stays unchanged.
        DSSError[] err = { SyraVoManagerNonQual.submitPassword(user, password)};
        AppLogger.logInfo("DSSRenewViewModel", "Submitted password with result " + err[0].getType());
        if (err[0].getType() == 0) {
            if (!setEncryptedPassword(password)) {
                err[0] = new DSSError(38);
            } else {
                setState(-12);
            }
        }
        return err[0];
    }

    public void renewUser() {
        // Moves to state -2 before decrypting; a password that cannot be decrypted closes with
        // error 11.
        setState(-2);
        String password = getDecryptedPasswordAsString();
        if (password == null) {
            AppLogger.logError("DSSRenewViewModel", "Failed to decrypt previously encrypted password");
            closeWithError(new DSSError(11));
            return;
        }
        SyraVoManagerNonQual.renew(user, keyName, deviceName, password, new DSSUserCallback() {
            @Override
            public void error(DSSError dssError) {
                closeWithError(dssError);
            }

            @Override
            public void onTaskCreated(AsyncTask task) {
                addTask(task);
            }

            @Override
            public void success(DSSUser dssUser) {
                // Sets state -1 before handing the renewed user to the coordinator.
                setState(-1);
                __ui_Coordinator.getInstance().deliverRenewResult(dssUser);
            }

            @Override
            public void error(DSSNetworkError dssNetworkError) {
                closeWithError(dssNetworkError);
            }
        });
    }

    @Override
    protected void resolveNextState() {
        // Only from the initial state 0 does the flow move to password entry in state -11.
        if (getStateValue() == 0) {
            setState(-11);
        }
    }
}
