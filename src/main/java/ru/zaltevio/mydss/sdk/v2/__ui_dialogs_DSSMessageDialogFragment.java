/*
 * Displays the message held in the view model's live message value as a dialog whose title,
 * description and two action buttons each appear only when the message supplies them. mapViews
 * binds the five views and reports whether all were found. initializeViews reads the message once,
 * sets visibility, text and click listeners, and themes the views only when an appearance is set
 * and the SDK layout is used. A click on either button dismisses the dialog, runs that button's
 * callback and then clears the live message to null.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the current UI message with an optional title, description and up to two actions.
 */
public final class __ui_dialogs_DSSMessageDialogFragment extends
        DssDialogFragment<DssViewModel> {
    /**
     * Outer container of the dialog, themed as a modal in the SDK layout.
     */
    private ScrollView scrollView;
    private TextView titleText;
    private TextView descriptionText;
    private TextView primaryButton;
    private TextView secondaryButton;

    @Override
    protected void initializeViews() {
        // Read once here. The click lambdas capture this instance, so they run its callbacks even
        // if the live value changes later.
        final DialogMessageBuilder message = viewModel.getMessage().getValue();

        // With nothing to show, the dialog dismisses at once instead of staying empty.
        if (message == null) {
            AppLogger.logError("DSSMessageDialogFragment", "No message available to show");
            tryDismiss();
            // Returning here leaves every view as the reset left it while the dismiss is
            // requested.
            return;
        }

        Appearance appearance = _MyDssCore.getAppearance();
        if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
            appearance.applyTheme(scrollView, appearance.views.modal);
        }

        // Only null hides the title; an empty string still shows an empty label.
        if (message.getTitle() != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(message.getTitle());
            if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(titleText, appearance.labels.modalTitle);
            }
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (message.getDescription() != null) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(message.getDescription());
            if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(descriptionText, appearance.labels.modalDescription);
            }
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        // A button shows only when its action is set; its text is taken as is and not checked.
        if (message.getPrimaryActionCallback() != null) {
            // The two buttons are checked independently, so either one can show alone.
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(message.getPrimaryActionText());
            primaryButton.setOnClickListener(v -> onPrimaryClick(message, v));
            if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(primaryButton, appearance.buttons.primary);
            }
        } else {
            primaryButton.setVisibility(View.GONE);
        }

        // With neither callback set, both buttons are gone and the dialog has no action of its
        // own.
        if (message.getSecondaryActionCallback() != null) {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(message.getSecondaryActionText());
            secondaryButton.setOnClickListener(v -> onSecondaryClick(message, v));
            if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(secondaryButton, appearance.buttons.secondary);
            }
        } else {
            secondaryButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean mapViews() {
        try {
            // A view of another class under one of these ids throws ClassCastException, and
            // mapping then ends with false.
            scrollView = rootView.findViewById(R.id.dsssdk_layout_message);
            titleText = rootView.findViewById(R.id.dsssdk_label_message_title);
            descriptionText = rootView.findViewById(R.id.dsssdk_label_message_description);
            primaryButton = rootView.findViewById(R.id.dsssdk_button_primary_action);
            secondaryButton = rootView.findViewById(R.id.dsssdk_button_secondary_action);
        } catch (ClassCastException e) {
            AppLogger.logErrorException("DSSMessageDialogFragment", "Error custom mapping view", e);
            return false;
        }
        return isMappingAllSdkViews(scrollView, titleText, descriptionText, primaryButton,
                secondaryButton);
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        // Only visibility is reset; texts and click listeners keep whatever they last held until
        // initializeViews sets them again.
        titleText.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses first, then runs the action. If the action throws, the line after it does not run.
     */
    private void onPrimaryClick(DialogMessageBuilder message, View view) {
        tryDismiss();
        message.getPrimaryActionCallback().run();
        // Clearing the value means a later initializeViews would find null and dismiss at once.
        viewModel.getMessage().setValue(null);
    }

    /**
     * Same order as the primary action: dismiss, run, then the message line.
     */
    private void onSecondaryClick(DialogMessageBuilder message, View view) {
        tryDismiss();
        message.getSecondaryActionCallback().run();
        // Cleared to null just as after the primary action.
        viewModel.getMessage().setValue(null);
    }

    @Override
    protected View getRootView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout_ attributes are not resolved against a
        // container.
        return inflater.inflate(layoutMapper.getDialogs().getMessageDialogLayoutId(), null);
    }
}
