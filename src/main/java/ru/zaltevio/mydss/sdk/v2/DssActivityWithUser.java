package ru.zaltevio.mydss.sdk.v2;

import androidx.fragment.app.Fragment;

/**
 * A class for sharing functionality of activities that had a user provide
 * credentials (pin/password).
 *
 * @param <VIEW_MODEL> Type of view model used in the activity.
 */
abstract class DssActivityWithUser<VIEW_MODEL extends __ui_viewmodels_DSSViewModelWithUser>
        extends SingleFragmentActivity<VIEW_MODEL>
{
    /**
     * For overriding in subclasses.
     */
    protected void onCorrectCredentialsProvided() {
        AppLogger.logWarn(
                "DSSActivityWithUser",
                "Default implementation of onCorrectCredentialsProvided() " +
                        "does nothing"
        );
    }

    @Override
    protected void onViewModelStateReceived(int state) {
        Fragment currentFragment = getCurrentFragment();
        switch (state) {
            case -14:
                // If the current screen is password input start animating it,
                // otherwise ignore the state, not interrupting current
                // operations.
                if (currentFragment instanceof __ui_fragments_DSSCredentialsFragment)
                    ((__ui_fragments_DSSCredentialsFragment) currentFragment).checkDenyInput();
                break;

            case -13:
                // If the current screen is password input, offer to register
                // the fingerprint again.
                if (currentFragment instanceof __ui_fragments_DSSCredentialsFragment)
                    ((__ui_fragments_DSSCredentialsFragment) currentFragment).registerFingerprint(
                            getString(R.string.dsssdk_title_readd_fingerprint),
                            getString(R.string.dsssdk_message_readd_fingerprint),
                            getString(R.string.dsssdk_action_keep_password)
                    );
                break;

            case -12:
                removeCurrentFragment();
                onCorrectCredentialsProvided();
                break;

            case -11:
                // Show credentials input, replacing the password creation
                // screen if it is the current one.
                if (currentFragment instanceof __ui_fragments_DSSCreatePasswordFragment) {
                    showFragment(new __ui_fragments_DSSCredentialsFragment());
                } else {
                    showFragmentAboveExisting(new __ui_fragments_DSSCredentialsFragment());
                }
                break;
        }
    }
}
