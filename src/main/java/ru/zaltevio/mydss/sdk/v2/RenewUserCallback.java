/*
 * First step of renewal, run when the replacement user has been registered. It gives the new user
 * the requested name, picks the name to store it under and stores it, continuing with
 * ListDevicesCallback. Registration errors go straight to the caller.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.List;
import java.util.UUID;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

class RenewUserCallback implements DSSUserCallback {
    final String newName;
    final String password;
    final DSSUser oldUser;
    final String deviceName;
    final DSSUserCallback callback;

    RenewUserCallback(String newName, String password, DSSUser oldUser,
                      String deviceName, DSSUserCallback callback) {
        this.newName = newName;
        this.password = password;
        this.oldUser = oldUser;
        this.deviceName = deviceName;
        this.callback = callback;
    }

    private static boolean hasSameName(DSSUser original, DSSUser any) {
        return any.name.equals(original.name);
    }

    @Override
    public void success(DSSUser user) {
        // The duplicate lookup below compares stored users against this requested name.
        user.name = newName;
        String storedName;
        List<DSSUser> users = SyraVoManager.listStorage();
        DSSUser duplicateName = users.stream()
                .filter(othUser -> hasSameName(user, othUser)).findFirst().orElse(null);
        // Example: renewing with a null name makes newName the old user's own name, which the old
        // user still holds, so the clone is stored under a random UUID. completeRenewal later
        // renames it because storedName differs from newName.
        if (duplicateName != null) {
            storedName = UUID.randomUUID().toString();
        } else {
            storedName = newName;
        }
        // The password overload of store is used, so the clone is saved locally and then confirmed
        // with the server.
        SyraVoManagerNonQual.store(user, storedName, password, new ListDevicesCallback(this, storedName));
    }

    @Override
    public void error(DSSError error) {
        CallbackInvoker.finishWithError(callback, error);
    }

    @Override
    public void error(DSSNetworkError error) {
        CallbackInvoker.finishWithError(callback, error);
    }
}
