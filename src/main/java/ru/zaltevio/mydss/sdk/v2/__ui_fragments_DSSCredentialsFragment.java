/*
 * Collects a credential for the view model and reacts to the result; the credential can be a
 * password or PIN, an activation code, or a device PIN for keys, chosen by
 * viewModel.credentialsType in initializeViews. Entered text or digits go to
 * viewModel.provideCredentials, and any error is shown through showError. For a password or PIN
 * with a policy, showError adds a remaining-attempts hint or, from five wrong attempts on, locks
 * input and starts the view model's delay timer; checkDenyInput then refreshes the countdown or
 * unlocks. Fingerprint prompts either decrypt and submit a stored password
 * (requireFingerprintAuth) or protect one (registerFingerprint). The views all these methods touch
 * are the fields that mapViews assigns.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

public final class __ui_fragments_DSSCredentialsFragment extends __ui_fradments_DSSBasePinFragment {

    private static final String LOG_TAG = "DSSCredentialsFragment";
    /**
     * Delay for posted actions: automatic fingerprint prompts and showing the soft keyboard after
     * switching to the standard keyboard.
     */
    public static final int DELAY_BEFORE_ACTION_MS = 250;

    private AppCompatImageView fingerprintIcon;
    private AppCompatTextView forgotPasswordLabel;

    /**
     * Shared end point for the dot layout listener and the continue button. An error type of 0 is
     * treated as success and shows nothing. Type 5 is shown with a fixed invalid-password or
     * invalid-PIN text chosen by the policy; every other type is shown with its own message.
     */
    protected void passEnteredComplete(String enteredCredentials) {
        DSSError error = viewModel.provideCredentials(enteredCredentials);
        if (error.getType() != 0)  {
            if (error.getType() == 5) {
                String message = getString(viewModel.getPasswordPolicy() ==
                        _Password.PasswordPolicy.Strong ? R.string.dsssdk_net_error_invalid_pass : R.string.dsssdk_net_error_invalid_pin);
                showError(message);
            } else {
                showError(error.getMessage());
            }
        }
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        // The layout id comes from layoutMapper, so a custom layout can replace it; it is inflated
        // without attaching to the container.
        return inflater.inflate(layoutMapper
                .getFragments()
                .getCredentialsFragmentLayoutId(),
                container, false);
    }

    @Override
    protected int getEnterAnimation() {
        // Uses the configured appearance's pin-fragment animation, or the base class animation
        // when no appearance is set.
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().animations.pinFragment.animationEnter;
        } else {
            return super.getEnterAnimation();
        }
    }

    @Override
    protected int getExitAnimation() {
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().animations.pinFragment.animationExit;
        } else {
            return super.getExitAnimation();
        }
    }

    @Override
    protected void initializeViews() {
        // initialize toolbar with navigation back
        pinLength = 6;
        this.toolbar.setNavigationIcon(R.drawable.dsssdk_icon_back);
        this.toolbar.setNavigationOnClickListener(this::onBackClicked);
        // initialize layouts
        this.errorLabel.setVisibility(View.INVISIBLE);
        // Both completed dot input and the continue button go through passEnteredComplete.
        this.pinLayout.setListener(this::passEnteredComplete);
        this.hintLabel.setOnClickListener(this::onContinueClicked);
        this.keyboard.setListener(new __ui_layouts_DSSKeyboard.KeyboardListener() {
            @Override
            public void onNumericButtonClicked(int number) {
                // Any new key press hides the previous error.
                errorLabel.setVisibility(View.INVISIBLE);
                pinLayout.appendDigit(number);
            }

            @Override
            public void onDeleteButtonClicked() {
                errorLabel.setVisibility(View.INVISIBLE);
                pinLayout.deleteLastDigit();
            }

            @Override
            public void onFingerprintButtonClicked() {
                showFingerprintRequiredMessage();
            }
        });
        // Picks the input mode. PASSWORD_OR_PIN also shows the forgot-password link and may
        // restore a running lockout; the other types reuse the same views with different texts.
        switch (viewModel.credentialsType) {
            case PASSWORD_OR_PIN:
                forgotPasswordLabel.setVisibility(View.VISIBLE);
                forgotPasswordLabel.setOnClickListener(this::onForgotPasswordClicked);
                if (viewModel.getPasswordPolicy() == _Password.PasswordPolicy.Strong) {
                    prepareToInputPass();
                } else {
                    prepareToInputPins();
                }
                // Restores a lockout that is still running, for example when the screen is opened
                // again during the delay. The time values are in milliseconds: with the last wrong
                // attempt at T, a calculated period of 60 s and a corrected time of T+45000, the
                // remaining value is (T+60000-(T+45000))/1000 = 15 s, so input stays locked and
                // the label shows 00:15. If the result is 0 or negative, input stays enabled.
                if (viewModel.getPasswordPolicy() != _Password.PasswordPolicy.NoPolicy) {
                    int attempts = viewModel.getWrongNumberOfAttempts();
                    AppLogger.logInfo(LOG_TAG, "Wrong number of attempts = " + attempts);
                    if (attempts >= 5) {
                        int calculatedPeriod = viewModel.calculatePeriod(attempts);
                        AppLogger.logInfo(LOG_TAG, "Calculated period = " + calculatedPeriod);
                        int curSecUntilUnlock = (int)((viewModel.getLastWrongAttemptTime()
                                + calculatedPeriod * 1000 - _MyDssCore.getTimeSource().getCorrectedTime()) / 1000L);
                        AppLogger.logInfo(LOG_TAG, "Remaining period = " + curSecUntilUnlock);
                        if (curSecUntilUnlock > 0) {
                            // Stores the remaining seconds so checkDenyInput can continue the
                            // countdown from it.
                            viewModel.setPeriod(curSecUntilUnlock);
                            disableInputOnLockout();
                            String message = formatLockoutMessage(curSecUntilUnlock);
                            this.errorLabel.setVisibility(View.VISIBLE);
                            this.errorLabel.setText(message);
                            viewModel.startDelayTimer();
                        }

                    }
                }

                break;
            case ACTIVATION_REQUIRED:
                toolbar.setTitle(getString(R.string.dsssdk_title_activation));
                titleLabel.setText(R.string.dsssdk_label_enter_activation_code);
                // The dot count comes from viewModel.reserved, and 0 falls back to 6 dots.
                pinLayout.createPinDots(viewModel.reserved == 0 ?
                        6 : viewModel.reserved);
                pinLayout.setVisibility(View.VISIBLE);
                hintLabel.setVisibility(View.GONE);
                pinInput.setVisibility(View.GONE);
                keyboard.setVisibility(View.VISIBLE);
                fingerprintIcon.setVisibility(View.GONE);
                keyboard.hideFingerprintButton();
                break;
            case NEW_PIN_FOR_KEYS:
            case REQUIRED_PIN_FOR_KEYS:
                showDevicePinInputMode();
                break;
            default:
                break;
        }
    }

    /**
     * The watcher enables the continue button only when the text length is greater than
     * desiredMode. A value of 0 needs at least one character, and 5 needs at least six. The button
     * starts disabled until the first text change.
     */
    private void attachPasswordWatcher(int desiredMode) {
        passWatcher = new __ui_fradments_DSSBasePinFragment.PassWatcher(() -> updateContinueButtonState(desiredMode));
        pinInput.addTextChangedListener(passWatcher);
        disableContinueButtonTint();
    }

    private void updateContinueButtonState(int desiredMode) {
        // The enabled state drops the disabled tint so the theme's primary button colours apply
        // again.
        if (pinInput.getText().length() > desiredMode) {
            errorLabel.setVisibility(View.INVISIBLE);
            hintLabel.setEnabled(true);
            Appearance appearance = _MyDssCore.getAppearance();
            if (appearance != null) {
                appearance.applyTheme(hintLabel, appearance.buttons.primary);
                hintLabel.setBackgroundTintList(null);
            }
        } else {
            disableContinueButtonTint();
        }
    }

    /**
     * Disables the continue button and tints it with the primary background colour at half
     * saturation. For example, a saturation of 0.8 becomes 0.4. The tint list holds only the
     * disabled state, so it affects nothing once the button is enabled again.
     */
    private void disableContinueButtonTint() {
        hintLabel.setEnabled(false);
        Appearance appearance = _MyDssCore.getAppearance();
        if (appearance != null) {
            int backgroundColor = ContextCompat.getColor(requireContext(), appearance.buttons.primary.backgroundColor);
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColor, hsv);
            hsv[1] *= 0.5f;
            hintLabel.setBackgroundTintList(
                    new ColorStateList(
                            new int[][] {
                                    new int[]{-android.R.attr.state_enabled}
                            },
                            new int[]{ Color.HSVToColor(hsv) }
                    )
            );
        }
    }

    /**
     * Turns a period in seconds into the invalid-credential text plus an mm:ss countdown; for
     * example, 125 becomes "02:05". Locale.ENGLISH keeps the digits ASCII. Minutes are not capped,
     * so 6000 becomes "100:00".
     */
    private String formatLockoutMessage(int period) {
        int minutes = period / 60;
        int seconds = period % 60;
        return getString(viewModel.getPasswordPolicy() == _Password.PasswordPolicy.Strong ? R.string.dsssdk_net_error_invalid_pass
                : R.string.dsssdk_net_error_invalid_pin) + "\n" +
                getString(R.string.dsssdk_error_repeat_pins,
                String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds));
    }

    /**
     * A strong password locks the text field and the continue button; the other policies lock the
     * keypad and the fingerprint icon. The title is hidden while the lockout text is shown, and
     * checkDenyInput restores it.
     */
    private void disableInputOnLockout() {
        if (viewModel.getPasswordPolicy() == _Password.PasswordPolicy.Strong) {
            hintLabel.setEnabled(false);
            pinInput.setEnabled(false);
        } else {
            keyboard.setEnabled(false);
            fingerprintIcon.setClickable(false);
        }
        titleLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Forces the soft keyboard up when the password field's focus changes. requireActivity throws
     * IllegalStateException when the fragment has no activity, and that case is only logged.
     */
    private void onPasswordFocusChanged(View view, boolean hasFocus) {
        AppLogger.logInfo(LOG_TAG, "On focus change. Has focus: " + hasFocus);
        try {
            Activity activity = requireActivity();
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (IllegalStateException e) {
            AppLogger.logErrorException(LOG_TAG, "Focus not set, not set soft input mode", e); // will be thrown if we are not on Activity
        }

    }

    /**
     * Switches the screen from dots and keypad to a text field with a continue button. It is used
     * both for strong passwords and for the device-PIN standard-keyboard option.
     */
    private void showPasswordInputMode() {
        pinLength = 8;
        titleLabel.setText(R.string.dsssdk_label_enter_pas);
        hintLabel.setText(getString(R.string.dsssdk_action_continue));
        hintLabel.setVisibility(View.VISIBLE);
        pinInput.setVisibility(View.VISIBLE);
        pinLayout.setVisibility(View.GONE);
        keyboard.setVisibility(View.GONE);
        pinInput.setOnFocusChangeListener(this::onPasswordFocusChanged);
        fingerprintIcon.setOnClickListener(this::onFingerprintIconClicked);
    }

    /**
     * The device PIN uses 8 dots on the numeric keypad. The forgot-password label is reused as a
     * link to the standard keyboard. The fingerprint button appears, and prompts by itself after
     * the delay, only for REQUIRED_PIN_FOR_KEYS with fingerprint as the default.
     */
    private void showDevicePinInputMode() {
        pinLength = 8;
        titleLabel.setText(R.string.dsssdk_title_device_pin_required);
        hintLabel.setVisibility(View.GONE);
        pinInput.setVisibility(View.GONE);
        pinLayout.createPinDots(pinLength);
        pinLayout.setVisibility(View.VISIBLE);
        keyboard.setVisibility(View.VISIBLE);
        fingerprintIcon.setVisibility(View.GONE);
        forgotPasswordLabel.setVisibility(View.VISIBLE);
        forgotPasswordLabel.setText(R.string.dsssdk_label_use_standart_keyboard);
        forgotPasswordLabel.setOnClickListener(this::switchToStandardKeyboard);
        if (viewModel.credentialsType == __ui_viewmodels_DSSViewModelWithUser.CredentialsType.REQUIRED_PIN_FOR_KEYS) {
            if (viewModel.isFingerprintUsedByDefault()) {
                keyboard.showFingerprintButton();
                keyboard.postDelayed(this::promptFingerprintDelayed, DELAY_BEFORE_ACTION_MS);
            } else {
                keyboard.hideFingerprintButton();
            }
        } else {
            keyboard.hideFingerprintButton();
        }
    }

    private void onContinueClicked(View view) {
        passEnteredComplete(pinInput.getText().toString());
    }

    /**
     * Tapping the fingerprint icon starts the same prompt as the keypad's fingerprint button.
     */
    private void onFingerprintIconClicked(View view) {
        showFingerprintRequiredMessage();
    }

    /**
     * Showing the icon also schedules an automatic prompt after DELAY_BEFORE_ACTION_MS.
     */
    private void showFingerprintIcon(boolean show) {
        if (show) {
            fingerprintIcon.setVisibility(View.VISIBLE);
            fingerprintIcon.postDelayed(this::promptFingerprintAfterDelay, DELAY_BEFORE_ACTION_MS);
        } else {
            fingerprintIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the posted delay and skips the prompt if the icon field is null by then.
     */
    private void promptFingerprintAfterDelay() {
        if (fingerprintIcon != null) { // Check if the fingerprintIcon still exists
            // Show the fingerprint required message
            showFingerprintRequiredMessage();
        }
    }

    /**
     * Runs after the posted delay and skips the prompt if the keyboard field is null by then.
     */
    private void promptFingerprintDelayed() {
        if (keyboard != null) {
            showFingerprintRequiredMessage();
        }
    }

    /**
     * REQUIRED_PIN_FOR_KEYS gets a PIN-specific title; every other type gets the general
     * fingerprint title.
     */
    private void showFingerprintRequiredMessage() {
        String message = viewModel.credentialsType == __ui_viewmodels_DSSViewModelWithUser.CredentialsType.REQUIRED_PIN_FOR_KEYS ?
                getString(R.string.dsssdk_title_fingerprint_required_pin) :
                getString(R.string.dsssdk_title_fingerprint_required);
        requireFingerprintAuth(message);
    }

    /**
     * The automatic prompt from prepareToInputPins always uses the general title and checks the
     * keyboard field first.
     */
    private void showFingerprintRequiredError() {
        if (keyboard != null) {
            requireFingerprintAuth(getString(R.string.dsssdk_title_fingerprint_required));
        }
    }

    /**
     * Primary action for dialogs whose button only closes them.
     */
    private static void doNothing() {

    }

    /**
     * Every path ends in viewModel.finishRegisteringNewFingerprint, either directly or through a
     * dialog's primary action. Only a successful protectWithFingerprint after biometric success
     * passes true. If the view model cannot use a fingerprint, registration ends at once with
     * false.
     */
    void registerFingerprint(String title, String text, String fallbackButtonTitle) {
        if (viewModel.canUseFingerprintInsteadOfPassword()) {
            requireFingerprint(
                    title, text, fallbackButtonTitle, viewModel.cryptoObject,
                    new __ui_fragments_DSSFragment.FingerprintCallback() {
                        // Dialog action after a biometric error: registration continues without a
                        // fingerprint.
                        private void finishRegistration() {
                            viewModel.finishRegisteringNewFingerprint(false);
                        }

                        // Dialog action after protectWithFingerprint fails.
                        private void finishRegistrationAfterFailure() {
                            viewModel.finishRegisteringNewFingerprint(false);
                        }

                        @Override
                        public void onSuccess(BiometricPrompt.CryptoObject cryptoObject) {
                            // The prompt returns its crypto object, which is stored before
                            // protecting so the view model works with the authenticated object.
                            viewModel.cryptoObject = cryptoObject;
                            boolean protectedSuccessfully = viewModel.protectWithFingerprint();
                            if (!protectedSuccessfully) {
                                viewModel.setMessage(
                                        new DialogMessageBuilder()
                                                .setTitle(getString(R.string.dsssdk_title_fingerprint_usage_failed))
                                                .setDescription(getString(R.string.dsssdk_error_fingerprint_usage_failed))
                                                .setPrimaryAction(getString(R.string.dsssdk_action_close), this::finishRegistrationAfterFailure));
                            } else {
                                viewModel.finishRegisteringNewFingerprint(true);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            viewModel.setMessage(
                                    new DialogMessageBuilder()
                                            .setTitle(getString(R.string.dsssdk_title_fingerprint_usage_failed))
                                            .setDescription(message)
                                            .setPrimaryAction(getString(R.string.dsssdk_action_continue_without_fingerprint), this::finishRegistration));
                        }

                        // A cancel ends registration without a fingerprint and shows no dialog.
                        @Override
                        public void onCancelled(int reason) {
                            AppLogger.logWarn(LOG_TAG, "Cancelled providing fingerprint");
                            viewModel.finishRegisteringNewFingerprint(false);
                        }
                    }
            );
        } else {
            AppLogger.logError(LOG_TAG, "Failed to prepare for biometric authentication request");
            viewModel.finishRegisteringNewFingerprint(false);
        }
    }

    /**
     * Two checks guard the prompt. If the prompt cannot be prepared, the failure is only logged.
     * If the key cannot be accessed, the fingerprint button and icon are hidden and an
     * invalidated-fingerprint dialog is shown. On success, the returned crypto object is stored
     * and the view model decrypts and submits the password itself.
     */
    private void requireFingerprintAuth(String title) {
        if (viewModel.canRequestFingerprintForPasswordDecryption()) {
            if (viewModel.canAccessKeyForPasswordDecryption()) {
                requireFingerprint(
                        title, getString(R.string.dsssdk_message_fingerprint_required),
                        getString(R.string.dsssdk_action_close), viewModel.cryptoObject,
                        new __ui_fragments_DSSFragment.FingerprintCallback() {

                            @Override
                            public void onSuccess(BiometricPrompt.CryptoObject cryptoObject) {
                                viewModel.cryptoObject = cryptoObject;
                                viewModel.tryDecryptAndSubmitPassword();
                            }

                            @Override
                            public void onError(String message) {
                                viewModel.setMessage(
                                        new DialogMessageBuilder()
                                                .setTitle(getString(R.string.dsssdk_title_fingerprint_usage_failed))
                                                .setDescription(message)
                                                .setPrimaryAction(
                                                        getString(R.string.dsssdk_action_close),
                                                        __ui_fragments_DSSCredentialsFragment::doNothing));
                            }

                            // A cancel only logs, and the user can keep typing the credential.
                            @Override
                            public void onCancelled(int reason) {
                                AppLogger.logWarn(LOG_TAG, "Cancelled providing fingerprint");
                            }
                        }
                );
            } else {
                keyboard.hideFingerprintButton();
                fingerprintIcon.setVisibility(View.GONE);
                viewModel.setMessage(
                        new DialogMessageBuilder()
                                .setTitle(getString(R.string.dsssdk_title_fingerprint_invalidated))
                                .setDescription(getString(R.string.dsssdk_message_fingerprint_invalidated))
                                .setPrimaryAction(getString(R.string.dsssdk_action_close), __ui_fragments_DSSCredentialsFragment::doNothing));
            }
        } else {
            AppLogger.logError(LOG_TAG, "Failed to prepare for biometric authentication request");
        }
    }

    private void onForgotPasswordClicked(View view) {
        // Closes the whole flow with error type 31 and does not show a dialog.
        viewModel.closeWithError(new DSSError(31));
    }

    private void onBackClicked(View view) {
        getHostActivity().onBackPressed();
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        toolbar.setVisibility(View.VISIBLE);
        errorLabel.setVisibility(View.INVISIBLE);
        titleLabel.setVisibility(View.VISIBLE);
        pinLayout.setVisibility(View.VISIBLE);
        keyboard.setVisibility(View.VISIBLE);
        forgotPasswordLabel.setVisibility(View.GONE);
    }

    @Override
    protected DSSError mapViews() {
        try {
            this.toolbar = rootView.findViewById(R.id.dsssdk_toolbar);
            this.titleLabel = rootView.findViewById(R.id.dsssdk_title_enter_pin);
            this.pinLayout = rootView.findViewById(R.id.dsssdk_layout_password_enter);
            this.keyboard = rootView.findViewById(R.id.dsssdk_layout_keyboard);
            this.errorLabel = rootView.findViewById(R.id.dsssdk_label_password_error);
            this.forgotPasswordLabel = rootView.findViewById(R.id.dsssdk_label_forgot_password);
            this.pinInput = rootView.findViewById(R.id.dsssdk_password_enter_text);
            this.hintLabel = rootView.findViewById(R.id.dsssdk_button_continue);
            this.fingerprintIcon = rootView.findViewById(R.id.dsssdk_icon_image_fingerprint);

        } catch (ClassCastException e) {
            AppLogger.logErrorException(LOG_TAG, "Error custom mapping view", e);
            return new DSSError(41);
        }
        return checkMappingAllSdkViews(this.toolbar, this.titleLabel, this.pinLayout,
                this.keyboard, this.errorLabel, this.forgotPasswordLabel, this.pinInput,
                this.hintLabel, this.fingerprintIcon);
    }

    /**
     * Moves device-PIN entry to the text field, where the continue button needs at least six
     * characters (threshold 5).
     */
    private void switchToStandardKeyboard(View view) {
        AppLogger.logInfo(LOG_TAG, "Switch to standard keyboard");
        showPasswordInputMode();
        attachPasswordWatcher(5);
        pinInput.postDelayed(this::showSoftInput, DELAY_BEFORE_ACTION_MS);
        // showPasswordInputMode set the enter-password title, so the device-PIN title is put back
        // here. INVISIBLE keeps the hidden link's space in the layout.
        titleLabel.setText(R.string.dsssdk_title_device_pin_required);
        forgotPasswordLabel.setVisibility(View.INVISIBLE);

    }

    /**
     * Posted with a delay from switchToStandardKeyboard; it does nothing if the field is null by
     * then.
     */
    private void showSoftInput() {
        if (pinInput != null) {
            AppLogger.logInfo(LOG_TAG, "Show SoftInput");
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(pinInput, InputMethodManager.SHOW_IMPLICIT);
            pinInput.requestFocus();
        }
    }

    @Override
    protected void showError(String message, boolean doFullReset) {
        if (viewModel.credentialsType == __ui_viewmodels_DSSViewModelWithUser.CredentialsType.PASSWORD_OR_PIN) {
            if (viewModel.getPasswordPolicy() != _Password.PasswordPolicy.NoPolicy) {
                int attempts = viewModel.getWrongNumberOfAttempts();
                if (attempts < 5) {
                    message = getString(viewModel.getPasswordPolicy() ==
                            _Password.PasswordPolicy.Strong ? R.string.dsssdk_net_error_invalid_pass : R.string.dsssdk_net_error_invalid_pin)
                            + ". " + getString(R.string.dsssdk_error_remaining_attempts, 5 - attempts);
                } else {
                    disableInputOnLockout();
                    int period = viewModel.calculatePeriod(attempts);
                    message = formatLockoutMessage(period);
                    viewModel.startDelayTimer();
                    doFullReset = true;
                }
            }
        }

        super.showError(message, doFullReset);
    }

    /**
     * Only a negative period unlocks input, so a period of 0 still shows "00:00" and restarts the
     * timer once more. On unlock, a strong policy re-enables the text field, focuses it and forces
     * the soft keyboard up; other policies re-enable the keypad and the fingerprint icon.
     */
    public void checkDenyInput() {
        int timeRemaining = viewModel.getPeriod();
        if (timeRemaining < 0) {
            if (viewModel.getPasswordPolicy() == _Password.PasswordPolicy.Strong) {
                hintLabel.setEnabled(true);
                pinInput.setEnabled(true);
                pinInput.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            } else {
                keyboard.setEnabled(true);
                fingerprintIcon.setClickable(true);
            }
            errorLabel.setVisibility(View.INVISIBLE);
            titleLabel.setVisibility(View.VISIBLE);
        } else {
            String message = formatLockoutMessage(timeRemaining);
            errorLabel.setText(message);
            viewModel.startDelayTimer();
        }
    }

    /**
     * The PIN uses 6 dots. If fingerprint is the default, the keypad's fingerprint button is shown
     * and a prompt opens by itself after the delay.
     */
    protected void prepareToInputPins() {
        pinLength = 6;
        titleLabel.setText(R.string.dsssdk_label_enter_pin);
        hintLabel.setVisibility(View.GONE);
        pinInput.setVisibility(View.GONE);
        pinLayout.createPinDots(pinLength);
        pinLayout.setVisibility(View.VISIBLE);
        keyboard.setVisibility(View.VISIBLE);
        fingerprintIcon.setVisibility(View.GONE);
        if (!viewModel.isFingerprintUsedByDefault()) {
            keyboard.hideFingerprintButton();
        } else {
            keyboard.showFingerprintButton();
            keyboard.postDelayed(this::showFingerprintRequiredError, DELAY_BEFORE_ACTION_MS);
        }
    }

    /**
     * Threshold 0, so any non-empty password enables continue; the icon prompts by itself when
     * fingerprint is the default.
     */
    protected void prepareToInputPass() {
        showPasswordInputMode();
        attachPasswordWatcher(0);
        showFingerprintIcon(viewModel.isFingerprintUsedByDefault());
    }

    @Override
    protected void setAppearance(Appearance appearance) {
        appearance.applyTheme(this.toolbar);
        appearance.applyTheme(this.titleLabel, appearance.labels.h1);
        appearance.applyTheme(this.errorLabel, appearance.labels.error);
        // For both key-PIN types the reused label is styled as the standard-keyboard link, and for
        // every other type as the forgot-PIN link.
        if (viewModel.credentialsType == __ui_viewmodels_DSSViewModelWithUser.CredentialsType.NEW_PIN_FOR_KEYS ||
            viewModel.credentialsType == __ui_viewmodels_DSSViewModelWithUser.CredentialsType.REQUIRED_PIN_FOR_KEYS) {
            appearance.applyTheme(forgotPasswordLabel, appearance.buttons.useStandartKeyboard);
        } else {
            appearance.applyTheme(forgotPasswordLabel, appearance.buttons.forgotPIN);
        }
        appearance.applyTheme(this.hintLabel, appearance.buttons.primary);
        appearance.applyTheme(this.pinInput, appearance.labels.editText);
        // The input type and the transformation method together make the field a masked text
        // password, whatever the theme set.
        pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
