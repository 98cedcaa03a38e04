/*
 * Screen opened by the coordinator's startCommonAction, built on an NFC-capable base activity with
 * the common view model. Accepted credentials make the view model proceed with the requested
 * action. After the base class handles each view model state, the state decides which fragment is
 * shown.
 */
package ru.zaltevio.mydss.sdk.v2;

public final class __ui_activities_DSSCommonActivity extends NfcActivity<__ui_viewmodels_DSSCommonViewModel> {
    @Override
    protected void onCorrectCredentialsProvided() {
        this.viewModel.proceedWithAction();
    }

    @Override
    protected void onViewModelStateReceived(int i) {
        super.onViewModelStateReceived(i);
        // States 1 and 4 both fall through to the create-password fragment, and state 2 shows the
        // profile. State 3 first removes the scanner fragment if it is the one on top, then
        // confirms the account changes; any other state is ignored.
        if (i != 1) {
            if (i == 2) {
                showFragment(new __ui_fragments_DSSProfileFragment());
                return;
            } else if (i == 3) {
                if (getCurrentFragment() instanceof __ui_fragments_DSSScannerFragment) {
                    removeCurrentFragment();
                }
                this.viewModel.confirmAccountChanges();
                return;
            } else if (i != 4) {
                return;
            }
        }
        showFragment(new __ui_fragments_DSSCreatePasswordFragment());
    }

    @Override
    protected Class<__ui_viewmodels_DSSCommonViewModel> getViewModelClass() {
        return __ui_viewmodels_DSSCommonViewModel.class;
    }
}
