/*
 * Screen opened by the coordinator's showExternalCertificates, built on an NFC-capable base
 * activity. After the base class handles each view model state, state -20 makes the view model
 * mark the certificate as loaded.
 */
package ru.zaltevio.mydss.sdk.v2;

public class __ui_activities_DSSExternalCertificatesActivity extends NfcActivity<__ui_viewmodels_DSSExternalCertificatesModel> {
    @Override
    protected void onViewModelStateReceived(int i) {
        super.onViewModelStateReceived(i);
        if (i == -20) {
            this.viewModel.certificateLoaded();
        }
    }

    @Override
    protected Class<__ui_viewmodels_DSSExternalCertificatesModel> getViewModelClass() {
        return __ui_viewmodels_DSSExternalCertificatesModel.class;
    }
}
