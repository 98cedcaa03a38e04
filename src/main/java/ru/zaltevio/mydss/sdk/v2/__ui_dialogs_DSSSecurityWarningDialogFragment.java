/*
 * Shows a modal security warning whose title, message and buttons depend on the integer state held
 * by the view model. mapViews binds the six SDK views from the inflated root, and initializeViews
 * then uses those fields. initializeViews fills in text and visibility for the current state and
 * wires the buttons. "No" dismisses the dialog and blocks the SDK, while "Yes" dismisses it and
 * passes on the checkbox choice. Any state without a case only dismisses the dialog. The theme
 * from the shared appearance is applied only when no custom layout mapper is in use.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;

public final class __ui_dialogs_DSSSecurityWarningDialogFragment
        extends DssDialogFragment<__ui_viewmodels_DSSSecurityWarningsViewModel> {

    private ConstraintLayout layout;
    private TextView titleLabel;
    private TextView messageLabel;
    private TextView yesButton;
    private TextView noButton;
    /**
     * Read only in onYesClick. In state 1 it is hidden but is still read there.
     */
    private CheckBox doNotAskAgainBox;

    // region Events
    private void onNoClick(View view) {
        tryDismiss();
        viewModel.blockSDK(requireContext());
    }

    private void onYesClick(View view) {
        tryDismiss();
        // In state 1 the checkbox is GONE, so whatever it last held is passed to skipWarning.
        viewModel.skipWarning(doNotAskAgainBox.isChecked());
    }
    // endregion

    @Override
    protected View getRootView(LayoutInflater inflater) {
        // Inflated with a null parent, so layout params declared on the layout's root element are
        // not resolved against a container.
        return inflater.inflate(layoutMapper.getDialogs().getSecurityWarningDialogLayoutId(), null);
    }

    private static final String TAG = "DSSSecurityWarningDialogFragment";

    @Override
    protected void initializeViews() {
        AppLogger.logDebug(TAG, "Working with state " + viewModel.getStateValue());

        // Press callbacks.
        noButton.setOnClickListener(this::onNoClick);
        yesButton.setOnClickListener(this::onYesClick);

        // States 2, 3 and 4 share a two-button layout with the checkbox. State 1 shows one
        // acknowledgement button. Every other value goes to the default branch and dismisses.
        switch (viewModel.getStateValue()) {
            case 2:
            case 3:
            case 4:
                doNotAskAgainBox.setVisibility(View.VISIBLE);
                noButton.setVisibility(View.VISIBLE);
                noButton.setText(R.string.dsssdk_action_no);
                yesButton.setVisibility(View.VISIBLE);
                yesButton.setText(R.string.dsssdk_action_yes);
                // Only the title and message differ between 2, 3 and 4, so they are chosen here
                // after the shared setup.
                if (viewModel.getStateValue() == 2) {
                    // Root detected.
                    titleLabel.setText(R.string.dsssdk_title_root_detected);
                    messageLabel.setText(R.string.dsssdk_message_root_detected);
                } else if (viewModel.getStateValue() == 3) {
                    titleLabel.setText(R.string.dsssdk_title_no_antivirus);
                    messageLabel.setText(R.string.dsssdk_message_no_antivirus);
                } else if (viewModel.getStateValue() == 4) {
                    titleLabel.setText(R.string.dsssdk_title_spy_apps_detected);
                    // Each map entry becomes a line "\nN. value - key", numbered from 1 in HashMap
                    // iteration order, not insertion order. For example, two entries give "\n1. A
                    // - p1\n2. B - p2". An empty map adds nothing to the message.
                    HashMap<String, String> spyApps = _MyDssCore.getInstance().getSpyApps();
                    StringBuilder spyPackages = new StringBuilder();
                    int spyAppNumber = 1;
                    for (String s : spyApps.keySet()) {
                        spyPackages.append("\n").append(spyAppNumber).append(". ")
                                .append(spyApps.get(s)).append(" - ").append(s);
                        spyAppNumber++;
                    }
                    // The built list is placed into the localized template by String.format, so
                    // the template needs a matching placeholder.
                    String tmp = String.format(getString(R.string.dsssdk_message_spy_apps_detected),
                            spyPackages.toString());
                    messageLabel.setText(tmp);
                }
                break;
            // yesButton's visibility is not set in this branch, so it keeps whatever it had before
            // (resetSdkViewsToDefaultParams sets it VISIBLE).
            case 1:
                // Development mode enabled.
                doNotAskAgainBox.setVisibility(View.GONE);
                noButton.setVisibility(View.GONE);
                titleLabel.setText(R.string.dsssdk_title_development_mode);
                messageLabel.setText(R.string.dsssdk_message_development_mode);
                yesButton.setText(R.string.dsssdk_action_ok);
                break;
            // After dismissing, control still reaches the theming block below.
            default:
                tryDismiss();
                break;
        }

        // For the appearance, if any.
        Appearance appearance = _MyDssCore.getAppearance();
        // A custom layout mapper means the host styles its own layouts, so the SDK theme is
        // skipped.
        if (appearance != null &&!layoutMapper.isLayoutMapperUsed()) {
            appearance.applyTheme(layout, appearance.views.modal);
            appearance.applyTheme(titleLabel, appearance.labels.modalTitle);
            appearance.applyTheme(messageLabel, appearance.labels.modalDescription);
            appearance.applyTheme(yesButton, appearance.buttons.modalPrimary);
            appearance.applyTheme(noButton, appearance.buttons.modalSecondary);
            appearance.applyTheme(doNotAskAgainBox, appearance.buttons.checkBoxes);
        }
    }

    @Override
    protected boolean mapViews() {
        // findViewById casts to the field's type, so a custom layout whose view has a different
        // class throws ClassCastException here.
        try {
            layout = rootView.findViewById(R.id.dsssdk_layout_security_warning);
            titleLabel = rootView.findViewById(R.id.dsssdk_label_warning_title);
            messageLabel = rootView.findViewById(R.id.dsssdk_label_warning_message);
            yesButton = rootView.findViewById(R.id.dsssdk_button_yes);
            noButton = rootView.findViewById(R.id.dsssdk_button_no);
            doNotAskAgainBox = rootView.findViewById(R.id.dsssdk_checkbox_do_not_ask_again);
        } catch (ClassCastException e) {
            AppLogger.logErrorException("DSSSecurityWarningDialogFragment",
                    "Error custom mapping view", e);
            return false;
        }

        // The result of isMappingAllSdkViews over all six views decides whether the mapping
        // succeeded.
        return isMappingAllSdkViews(layout, titleLabel, messageLabel,
                yesButton, noButton, doNotAskAgainBox);
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        // Restores the visibility that the state branches change, and resets the checkbox label to
        // the SDK string.
        titleLabel.setVisibility(View.VISIBLE);
        messageLabel.setVisibility(View.VISIBLE);
        doNotAskAgainBox.setText(R.string.dsssdk_label_do_not_ask_again);
        doNotAskAgainBox.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.VISIBLE);
        yesButton.setVisibility(View.VISIBLE);
    }
}
