/*
 * Shows security warnings and blocks the user when needed. The layout is inflated and themed in
 * onCreateDSSActivity, and view-model states then switch it between two modes. States 1–4 hide the
 * label and Back button and put up a non-cancelable warning dialog. State 5 shows the blocking
 * reason with a themed Back button.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

public final class __ui_activities_DSSSecurityWarningsActivity extends
        BaseDssActivity<__ui_viewmodels_DSSSecurityWarningsViewModel> {
    private TextView blockingReasonLabel;
    private AppCompatTextView backButton;

    @Override
    public Class<__ui_viewmodels_DSSSecurityWarningsViewModel> getViewModelClass() {
        return __ui_viewmodels_DSSSecurityWarningsViewModel.class;
    }

    /**
     * Method-reference target for the Back button, so a click behaves exactly like the system Back
     * key.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreateDSSActivity() {
        View mainView = getLayoutInflater()
                .inflate(R.layout.dsssdk_activity_security_warnings, null, false);
        blockingReasonLabel = mainView.findViewById(R.id.dsssdk_label_blocking_reason);
        backButton = mainView.findViewById(R.id.dsssdk_button_back);

        // Theming is skipped when no appearance is configured, leaving the layout's own styles.
        Appearance appearance = _MyDssCore.getAppearance();
        if (appearance != null) {
            appearance.applyTheme(mainView, appearance.views.main);
        }

        backButton.setOnClickListener(this::onBackClick);
        setContentView(mainView);
    }

    @Override
    protected void onViewModelStateReceived(int state) {
        // This handler does not call the base handler, so only the cases below react to states.
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
                blockingReasonLabel.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                DialogFragment dialogFragment = new __ui_dialogs_DSSSecurityWarningDialogFragment();
                // Not cancelable, so Back or an outside touch cannot dismiss the warning; it has
                // to be dismissed from inside the dialog.
                dialogFragment.setCancelable(false);
                fragmentManager.beginTransaction().add(dialogFragment, "dialog_security_warning_fragment_tag")
                        .commit();
                break;
            // Blocked mode: the reason from the view model is shown, and the Back button is the
            // only action left.
            case 5:
                blockingReasonLabel.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                blockingReasonLabel.setText(viewModel.getBlockingReason());

                if (_MyDssCore.getAppearance() != null) {
                    _MyDssCore.getAppearance()
                            .applyTheme(blockingReasonLabel,
                                    _MyDssCore.getAppearance().labels.modalDescription);
                    _MyDssCore.getAppearance()
                            .applyTheme(backButton, _MyDssCore.getAppearance().buttons.primary);
                }
                break;
            default:
                break;
        }
    }
}
