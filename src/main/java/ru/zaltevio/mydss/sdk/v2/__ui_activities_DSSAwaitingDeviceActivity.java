/*
 * Awaiting-device screen, built on a scanner-capable base activity with its own view model. Once
 * credentials are accepted it asks the view model to process the device. When the view model
 * reports state 1, after the base class has handled that state, it shows the profile fragment.
 */
package ru.zaltevio.mydss.sdk.v2;

public final class __ui_activities_DSSAwaitingDeviceActivity extends DssActivityWithScanner<__ui_viewmodels_DSSAwaitingDeviceViewModel> {
    @Override
    protected void onCorrectCredentialsProvided() {
        this.viewModel.processDevice();
    }

    @Override
    protected void onViewModelStateReceived(int i) {
        super.onViewModelStateReceived(i);
        if (i == 1) {
            showFragment(new __ui_fragments_DSSProfileFragment());
        }
    }

    @Override
    protected Class<__ui_viewmodels_DSSAwaitingDeviceViewModel> getViewModelClass() {
        return __ui_viewmodels_DSSAwaitingDeviceViewModel.class;
    }
}
