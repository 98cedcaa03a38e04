/*
 * Handles a scanned QR code that announces a new device: it finds the matching device in the
 * user's list, then approves or rejects it. checkRecognizedQR stores the code, sets state -2 and
 * lists the devices. A device whose key id equals the code's kid and that needs approval is kept,
 * and the state moves to 1; any other outcome closes with an error. processDevice must run after
 * that, with setDeviceToBeApproved choosing the action first. On success the state becomes -1 and
 * the coordinator receives the action.
 */
package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public final class __ui_viewmodels_DSSAwaitingDeviceViewModel extends QrScannerViewModel {

    protected DSSQRCodeNewDevice qrCodeNewDevice;
    private DSSDevice deviceToApprove;
    /**
     * Defaults to false, so processDevice rejects unless setDeviceToBeApproved(true) was called.
     */
    private boolean approve;

    @Override
    protected void checkRecognizedQR(DSSQRCode qr) {
        if (qr instanceof DSSQRCodeNewDevice) {
            qrCodeNewDevice = (DSSQRCodeNewDevice) qr;

            setState(-2);

            DSSDevicesManager.listDevices(user, new DSSDevicesNetworkCallback() {
                @Override
                public void onTaskCreated(AsyncTask task) {
                    addTask(task);
                }

                @Override
                public void success(DSSDevice[] devices) {
                    // Only the first device with a matching key id is checked. A match that is not
                    // ApproveRequired ends with error 29, and no match at all ends with error 30.
                    for (DSSDevice device : devices) {
                        if (device.myDssKeyId.equals(qrCodeNewDevice.getKid())) {
                            if (device.status == DSSDevice.DSSDeviceStatus.ApproveRequired) {
                                deviceToApprove = device;
                                setState(1);
                            } else {
                                closeWithError(new DSSError(29));
                            }
                            return;
                        }
                    }

                    closeWithError(new DSSError(30));
                }

                @Override
                public void error(DSSNetworkError error) {
                    closeWithError(error);
                }
            });
        } else {
            // Any other QR type ends with error 18, and no network request is made.
            closeWithError(new DSSError(18));
        }
    }

    protected void setDeviceToBeApproved(boolean approve) {
        this.approve = approve;
    }

    protected void processDevice() {
        // When checkKey returns false, nothing is sent and the state is left unchanged.
        if (checkKey()) {
            setState(-2);

            if (approve) {
                approveDevice();
            } else {
                rejectDevice();
            }
        }
    }

    private void approveDevice() {
        DSSDevicesManagerNonQual.approve(user, deviceToApprove, new DSSNetworkCallback() {
            @Override
            public void error(DSSNetworkError error) {
                closeWithError(error);
            }

            @Override
            public void success() {
                setState(-1);
                __ui_Coordinator.getInstance().deliverDeviceResult(DSSDevicesManager.Action.Approve);
            }

            @Override
            public void onTaskCreated(AsyncTask task) {
                addTask(task);
            }
        });
    }

    private void rejectDevice() {
        DSSDevicesManagerNonQual.reject(user, deviceToApprove, new DSSNetworkCallback() {
            @Override
            public void error(DSSNetworkError error) {
                closeWithError(error);
            }

            @Override
            public void success() {
                setState(-1);
                __ui_Coordinator.getInstance().deliverDeviceResult(DSSDevicesManager.Action.Reject);
            }

            @Override
            public void onTaskCreated(AsyncTask task) {
                addTask(task);
            }
        });
    }

    @Override
    protected void resolveNextState() {
        // Only state 0 advances, to -21; other states stay as they are.
        if (getStateValue() == 0) {
            setState(-21);
        }
    }
}
