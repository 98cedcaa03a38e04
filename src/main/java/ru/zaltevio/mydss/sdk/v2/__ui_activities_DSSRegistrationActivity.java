/*
 * Runs user registration: once credentials are confirmed it calls registerUser. View-model state 1
 * shows the password-creation fragment and state 2 the awaiting-device fragment.
 */
package ru.zaltevio.mydss.sdk.v2;

public final class __ui_activities_DSSRegistrationActivity extends
        DssActivityWithScanner<__ui_viewmodels_DSSRegistrationViewModel> {
    @Override
    protected Class<__ui_viewmodels_DSSRegistrationViewModel> getViewModelClass() {
        return __ui_viewmodels_DSSRegistrationViewModel.class;
    }

    @Override
    protected void onCorrectCredentialsProvided() {
        viewModel.registerUser();
    }

    @Override
    protected void onViewModelStateReceived(int state) {
        super.onViewModelStateReceived(state);
        // Any other state is left to the base class handler called just above.
        switch (state) {
            case 1:
                showFragment(new __ui_fragments_DSSCreatePasswordFragment());
                break;
            case 2:
                showFragment(new __ui_fragments_DSSAwaitingDeviceFragment());
                break;
            default:
                break;
        }
    }
}
