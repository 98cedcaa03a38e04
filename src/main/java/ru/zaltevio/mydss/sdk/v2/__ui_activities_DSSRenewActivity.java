/*
 * Runs user renewal: after credentials are confirmed, it asks the view model, through
 * getViewModel, to renew the user.
 */
package ru.zaltevio.mydss.sdk.v2;

public class __ui_activities_DSSRenewActivity extends
        DssActivityWithUser<__ui_viewmodels_DSSRenewViewModel> {
    @Override
    protected Class<__ui_viewmodels_DSSRenewViewModel> getViewModelClass() {
        return __ui_viewmodels_DSSRenewViewModel.class;
    }

    @Override
    protected void onCorrectCredentialsProvided() {
        getViewModel().renewUser();
    }
}
