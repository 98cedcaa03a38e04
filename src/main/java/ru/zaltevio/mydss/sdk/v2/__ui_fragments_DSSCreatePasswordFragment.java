/*
 * Runs a two-step creation of a PIN or password: the first entry is checked against the view
 * model's password policy and weak-password dictionary and kept in firstPin, then a second entry
 * must match it. The shared firstPin field marks the step: null means first entry, non-null means
 * the repeat step. The policy picks the input mode: Strong uses a text field with a continue
 * button, and any other policy uses six-dot PIN entry on the on-screen keypad. A confirmed value
 * goes to protectWithPIN, then to an optional fingerprint offer, and ends in saveUser. Deleting
 * past the start of the repeat step goes back to the first entry.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

public final class __ui_fragments_DSSCreatePasswordFragment extends __ui_fradments_DSSBasePinFragment {
    /**
     * Null during the first entry; holds the accepted first value during the repeat step. It is
     * set back to null on mismatch, on empty input and when the user deletes back into the first
     * step.
     */
    private String firstPin;
    protected TextView pinInstructionsLabel;
    /**
     * These three resource ids are set by prepareToInputPass or prepareToInputPins, so titles and
     * the mismatch error say either password or PIN.
     */
    private int titleRes;
    private int repeatTitleRes;
    private int mismatchErrorRes;

    /**
     * Reached from the dot layout's completion listener in PIN mode and from the continue button
     * in password mode. The same method handles both steps, and firstPin decides which one runs.
     */
    protected void passEnteredComplete(String password) {
        String string;
        if (this.firstPin == null) {
            // Policy validity is checked before the weak dictionary. Either failure leaves
            // firstPin null and puts the first-entry title back, so the user starts over on step
            // one.
            if (!_Password.isValid(password, this.viewModel.getPasswordPolicy())) {
                DSSError e = new DSSError(12);
                this.showError(e.getMessage());
                this.titleLabel.setText(this.titleRes);
            } else if (((__ui_viewmodels_DSSViewModelWithUser) this.viewModel).getWeakPasswordDictionary().contains(password)) {
                string = this.getString(R.string.dsssdk_error_weak_pins);
                this.showError(string);
                this.titleLabel.setText(this.titleRes);
            } else {
                // Stored before the animation starts, so any input that arrives afterwards is
                // already treated as the repeat entry.
                this.firstPin = password;
                AppLogger.logInfo("DSSCreatePasswordFragment", "Completed entering PIN");
                // With no appearance configured, the title slides out to the left and the new
                // title slides in from the right.
                Appearance.AnimationAppearanceView titleAnimation = _MyDssCore.getAppearance() != null ? _MyDssCore.getAppearance().animations.titleEnteringPinCompleteFirstInput : new Appearance.AnimationAppearanceView(R.anim.slide_out_to_left, R.anim.slide_in_from_right);
                this.animateView(this.titleLabel, titleAnimation, new __ui_fradments_DSSBasePinFragment.AnimationCallback() {

                    @Override
                    public void onAnimationStarted() {
                        // The keypad is disabled while the title animates, so no digits are added
                        // while the dots are being cleared.
                        __ui_fragments_DSSCreatePasswordFragment.this.keyboard.setEnabled(false);
                    }

                    @Override
                    public void onEnterFinished() {
                        // Switches the title to the repeat text and empties both the dots and the
                        // text field, so the second entry starts from nothing.
                        __ui_fragments_DSSCreatePasswordFragment.this.titleLabel.setText(__ui_fragments_DSSCreatePasswordFragment.this.repeatTitleRes);
                        __ui_fragments_DSSCreatePasswordFragment.this.pinLayout.clearPin();
                        EditText editText = __ui_fragments_DSSCreatePasswordFragment.this.pinInput;
                        __ui_fragments_DSSCreatePasswordFragment.this.setTextToViewWithPassWatcher(editText, "");
                    }

                    @Override
                    public void onExitFinished() {
                        // The keypad is enabled again only after the exit animation ends.
                        __ui_fragments_DSSCreatePasswordFragment.this.keyboard.setEnabled(true);
                    }
                });
            }
        } else {
            AppLogger.logInfo("DSSCreatePasswordFragment", "Completed repeating PIN");
            // A complete second entry goes straight to comparison; it is not checked again against
            // the policy or the dictionary.
            this.confirmRepeatedPin(password);
        }
    }

    /**
     * Password mode: the text watcher is attached only here, so updateContinueButton runs only in
     * this mode. initializeViews creates passWatcher before it calls this method.
     */
    protected void prepareToInputPass() {
        this.pinInput.addTextChangedListener(this.passWatcher);
        // The length here is 8, while PIN mode uses 6.
        this.pinLength = 8;
        this.titleRes = R.string.dsssdk_label_set_pas;
        this.mismatchErrorRes = R.string.dsssdk_error_pass_do_not_match;
        this.repeatTitleRes = R.string.dsssdk_label_repeat_pas;
        this.hintLabel.setText(this.getString(R.string.dsssdk_action_continue));
        // Continue starts disabled; updateContinueButton enables it once the field holds any text.
        this.hintLabel.setEnabled(false);
        this.pinInput.setVisibility(View.VISIBLE);
        this.pinInstructionsLabel.setVisibility(View.VISIBLE);
        this.hintLabel.setVisibility(View.VISIBLE);
        this.pinLayout.setVisibility(View.GONE);
        this.keyboard.setVisibility(View.GONE);
    }

    /**
     * PIN mode hides the keypad's fingerprint button, whose click handler in this fragment only
     * logs.
     */
    protected void prepareToInputPins() {
        this.keyboard.hideFingerprintButton();
        this.pinLength = 6;
        this.titleRes = R.string.dsssdk_label_set_pin;
        this.mismatchErrorRes = R.string.dsssdk_error_pins_do_not_match;
        this.repeatTitleRes = R.string.dsssdk_label_repeat_pin;
        this.pinInstructionsLabel.setVisibility(View.GONE);
        this.hintLabel.setVisibility(View.GONE);
        this.pinInput.setVisibility(View.GONE);
        // Dots are created after pinLength is set, so the layout shows six positions.
        this.pinLayout.createPinDots(this.pinLength);
        this.pinLayout.setVisibility(View.VISIBLE);
        this.keyboard.setVisibility(View.VISIBLE);
    }

    /**
     * Comparison comes before the empty check, so the empty branch is reached only when both
     * entries are empty strings. For example, "123456" then "123457" takes the mismatch branch and
     * clears firstPin, so the next entry counts as the first again.
     */
    private void confirmRepeatedPin(String inputtedPIN) {
        String firstInputtedPIN = this.firstPin;
        if (!firstInputtedPIN.equals(inputtedPIN)) {
            this.firstPin = null;
            this.showError(this.getString(this.mismatchErrorRes));
            this.titleLabel.setText(this.titleRes);
        } else if (firstInputtedPIN.isEmpty()) {
            this.firstPin = null;
            DSSError error = new DSSError(4);
            this.showError(error.getMessage());
            this.titleLabel.setText(this.titleRes);
        } else {
            // The PIN protection is applied first; fingerprint protection, if any, is added on top
            // afterwards.
            this.viewModel.protectWithPIN(firstInputtedPIN);
            if (this.viewModel.canUseFingerprintInsteadOfPassword()) {
                final __ui_viewmodels_DSSViewModelWithUser viewModelWithUser = (__ui_viewmodels_DSSViewModelWithUser)this.viewModel;
                // Each callback path ends in saveUser: directly on cancel or on success, and
                // through the dialog's primary action after an error or a failed fingerprint
                // protection.
                this.suggestUsingFingerprint(viewModelWithUser.cryptoObject, new __ui_fragments_DSSFragment.FingerprintCallback() {

                    // This helper and the next one both just call saveUser; they serve as the
                    // dialog actions for the error path and the failed-protection path.
                    private void saveUserAfterCancel() {
                        __ui_fragments_DSSCreatePasswordFragment.this.viewModel.saveUser();
                    }

                    private void saveUserAfterFallback() {
                        __ui_fragments_DSSCreatePasswordFragment.this.viewModel.saveUser();
                    }

                    @Override
                    public void onCancelled(int errorCode) {
                        __ui_fragments_DSSCreatePasswordFragment.this.viewModel.saveUser();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        __ui_fragments_DSSCreatePasswordFragment.this.viewModel.setMessage(new DialogMessageBuilder().setTitle(__ui_fragments_DSSCreatePasswordFragment.this.getString(R.string.dsssdk_title_fingerprint_usage_failed)).setDescription(errorMessage).setPrimaryAction(__ui_fragments_DSSCreatePasswordFragment.this.getString(R.string.dsssdk_action_continue_without_fingerprint), () -> {
                            saveUserAfterCancel();
                        }));
                    }

                    @Override
                    public void onSuccess(BiometricPrompt.CryptoObject cryptoObject) {
                        // The prompt's crypto object is stored on the view model before
                        // protectWithFingerprint is called.
                        viewModelWithUser.cryptoObject = cryptoObject;
                        if (!viewModelWithUser.protectWithFingerprint()) {
                            __ui_fragments_DSSCreatePasswordFragment.this.viewModel.setMessage(new DialogMessageBuilder().setTitle(__ui_fragments_DSSCreatePasswordFragment.this.getString(R.string.dsssdk_title_fingerprint_usage_failed)).setDescription(__ui_fragments_DSSCreatePasswordFragment.this.getString(R.string.dsssdk_error_fingerprint_usage_failed)).setPrimaryAction(__ui_fragments_DSSCreatePasswordFragment.this.getString(R.string.dsssdk_action_continue_without_fingerprint), () -> {
                                saveUserAfterFallback();
                            }));
                            // Returns early so the user is saved only by the dialog action, not a
                            // second time.
                            return;
                        }
                        __ui_fragments_DSSCreatePasswordFragment.this.viewModel.saveUser();
                    }
                });
            } else {
                this.viewModel.saveUser();
            }
        }
    }

    /**
     * Back in the toolbar is handled exactly like the host activity's back button.
     */
    private void onBackClicked(View v) {
        this.getHostActivity().onBackPressed();
    }

    private void onContinueClicked(View v) {
        // The continue button submits the field's current text as a complete entry for whichever
        // step is active.
        this.passEnteredComplete(this.pinInput.getText().toString());
    }

    /**
     * Acts only when focus is gained. requireActivity throws IllegalStateException when the
     * fragment is not attached, and that case is logged instead of crashing.
     */
    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            try {
                // Keep the soft keyboard visible while the password field has focus
                this.requireActivity().getWindow().setSoftInputMode(5);
            }
            catch (IllegalStateException ex) {
                AppLogger.logErrorException("DSSCreatePasswordFragment", "Not set focus to dsssdk_password_enter_text", ex);
            }
        }
    }

    // Returns from the repeat step to the first entry, restoring it without its last digit
    private void resetEntry() {
        // With no appearance configured, the default slides in from the left, the reverse of the
        // forward step.
        Appearance.AnimationAppearanceView enterRepeatPinToSetPinAnimation = _MyDssCore.getAppearance() != null ? _MyDssCore.getAppearance().animations.titleEnteringPinCompleteFirstInput : new Appearance.AnimationAppearanceView(R.anim.slide_out_to_left, R.anim.slide_in_from_left);
        this.animateView(this.titleLabel, enterRepeatPinToSetPinAnimation, new __ui_fradments_DSSBasePinFragment.AnimationCallback() {

            @Override
            public void onAnimationStarted() {
                __ui_fragments_DSSCreatePasswordFragment.this.keyboard.setEnabled(false);
            }

            @Override
            public void onEnterFinished() {
                // The first-entry title is shown once the new title starts entering.
                __ui_fragments_DSSCreatePasswordFragment.this.titleLabel.setText(__ui_fragments_DSSCreatePasswordFragment.this.titleRes);
            }

            @Override
            public void onExitFinished() {
                __ui_fragments_DSSCreatePasswordFragment.this.keyboard.setEnabled(true);
                // Both the dots and the text field are restored from firstPin; firstPin is cleared
                // only at the end because these lines read it.
                __ui_fragments_DSSCreatePasswordFragment.this.pinLayout.setPin(__ui_fragments_DSSCreatePasswordFragment.this.firstPin);
                __ui_fragments_DSSCreatePasswordFragment.this.pinLayout.deleteLastDigit();
                __ui_fragments_DSSCreatePasswordFragment.this.setTextToViewWithPassWatcher(__ui_fragments_DSSCreatePasswordFragment.this.pinInput, __ui_fragments_DSSCreatePasswordFragment.this.firstPin);
                // Continue is enabled because the restored field is not empty.
                __ui_fragments_DSSCreatePasswordFragment.this.hintLabel.setEnabled(true);
                EditText editText = __ui_fragments_DSSCreatePasswordFragment.this.pinInput;
                // The cursor is moved to the end so further typing appends to the restored text.
                editText.setSelection(editText.getText().length());
                __ui_fragments_DSSCreatePasswordFragment.this.firstPin = null;
            }
        });
    }

    /**
     * Runs on each text change through passWatcher. Continue is enabled only for non-empty text.
     * Clearing the field during the repeat step, for example deleting every character after the
     * first entry "Abc12345", returns to the first step through resetEntry.
     */
    private void updateContinueButton() {
        this.errorLabel.setVisibility(View.INVISIBLE);
        this.hintLabel.setEnabled(this.pinInput.getText().length() > 0);
        if (this.firstPin != null && this.pinInput.getText().length() == 0) {
            this.resetEntry();
        }
    }

    @Override
    protected int getEnterAnimation() {
        // An animation from the configured appearance takes precedence; otherwise the base
        // fragment's default is used.
        return _MyDssCore.getAppearance() != null ? _MyDssCore.getAppearance().animations.createPinFragment.animationEnter : super.getEnterAnimation();
    }

    @Override
    protected int getExitAnimation() {
        return _MyDssCore.getAppearance() != null ? _MyDssCore.getAppearance().animations.createPinFragment.animationExit : super.getExitAnimation();
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        // The layout id comes from layoutMapper, so a host can supply its own layout as long as it
        // has the ids that mapViews looks up.
        return inflater.inflate(this.layoutMapper.getFragments().getCreatePasswordFragmentLayoutId(), container, false);
    }

    @Override
    protected void initializeViews() {
        // Cleared on every initialization, so the screen always opens on the first-entry step.
        this.firstPin = null;
        this.toolbar.setNavigationIcon(R.drawable.dsssdk_icon_back);
        this.toolbar.setNavigationOnClickListener(v -> {
            this.onBackClicked(v);
        });
        this.errorLabel.setVisibility(View.INVISIBLE);
        // The dot layout reports a finished entry through the same handler the continue button
        // uses.
        this.pinLayout.setListener(this::passEnteredComplete);
        this.hintLabel.setOnClickListener(v -> {
            this.onContinueClicked(v);
        });
        this.keyboard.setListener(new __ui_layouts_DSSKeyboard.KeyboardListener() {

            @Override
            public void onDeleteButtonClicked() {
                __ui_fragments_DSSCreatePasswordFragment.this.errorLabel.setVisibility(View.INVISIBLE);
                if (__ui_fragments_DSSCreatePasswordFragment.this.firstPin != null) {
                    if (__ui_fragments_DSSCreatePasswordFragment.this.pinLayout.getPin().isEmpty()) {
                        __ui_fragments_DSSCreatePasswordFragment.this.resetEntry();
                    } else {
                        __ui_fragments_DSSCreatePasswordFragment.this.pinLayout.deleteLastDigit();
                    }
                } else {
                    __ui_fragments_DSSCreatePasswordFragment.this.pinLayout.deleteLastDigit();
                }
            }

            @Override
            public void onFingerprintButtonClicked() {
                AppLogger.logDebug("DSSCreatePasswordFragment", "Fingerprint button clicked, but we do nothing");
            }

            @Override
            public void onNumericButtonClicked(int digit) {
                // Typing hides any earlier error; finished entries come back through the listener
                // set on pinLayout above.
                __ui_fragments_DSSCreatePasswordFragment.this.errorLabel.setVisibility(View.INVISIBLE);
                __ui_fragments_DSSCreatePasswordFragment.this.pinLayout.appendDigit(digit);
            }
        });
        // The watcher is created before prepareToInputPass attaches it to the text field.
        this.passWatcher = new __ui_fradments_DSSBasePinFragment.PassWatcher(() -> this.updateContinueButton());
        this.pinInput.setOnFocusChangeListener((v, hasFocus) -> {
            this.onPasswordFocusChanged(v, hasFocus);
        });
        // The policy decides the mode; only Strong uses the text field.
        if (this.viewModel.getPasswordPolicy() == _Password.PasswordPolicy.Strong) {
            this.prepareToInputPass();
        } else {
            this.prepareToInputPins();
        }
        // Set after the prepare call, because that call picks titleRes.
        this.titleLabel.setText(this.titleRes);
    }

    /**
     * Looks up all eight views by id. A custom layout that puts the wrong view type at an id
     * causes a ClassCastException, which is logged and returned as an error. Otherwise the result
     * of checkMappingAllSdkViews over the eight views is returned.
     */
    @Override
    protected DSSError mapViews() {
        try {
            this.toolbar = this.rootView.findViewById(R.id.dsssdk_toolbar);
            this.errorLabel = this.rootView.findViewById(R.id.dsssdk_label_password_error);
            this.titleLabel = this.rootView.findViewById(R.id.dsssdk_title_enter_pin);
            this.pinLayout = this.rootView.findViewById(R.id.dsssdk_layout_password_enter_dots);
            this.keyboard = this.rootView.findViewById(R.id.dsssdk_layout_keyboard);
            this.pinInstructionsLabel = this.rootView.findViewById(R.id.dsssdk_label_pin_instructions);
            this.pinInput = this.rootView.findViewById(R.id.dsssdk_password_enter_text);
            this.hintLabel = this.rootView.findViewById(R.id.dsssdk_button_continue);
        }
        catch (ClassCastException ex) {
            AppLogger.logErrorException("DSSCreatePasswordFragment", "Error custom mapping view", ex);
            return new DSSError(41);
        }
        return this.checkMappingAllSdkViews(this.toolbar, this.errorLabel, this.titleLabel, this.pinLayout, this.keyboard, this.pinInstructionsLabel, this.pinInput, this.hintLabel);
    }

    /**
     * On each resume, a user who is not ready to sign stops the flow. A registration view model
     * closes with an error and a common view model posts a state; any other view model type does
     * nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the view model is a DSSViewModelWithUser, as in passEnteredComplete.
        if (!((__ui_viewmodels_DSSViewModelWithUser) this.viewModel).user.isReadyToSign()) {
            DssViewModel dssViewModel = this.viewModel;
            if (dssViewModel instanceof __ui_viewmodels_DSSRegistrationViewModel) {
                ((__ui_viewmodels_DSSViewModelWithUser) dssViewModel).closeWithError(new DSSError(40));
            } else if (dssViewModel instanceof __ui_viewmodels_DSSCommonViewModel) {
                ((__ui_viewmodels_DSSViewModelWithUser) dssViewModel).postState(-11);
            }
        }
    }

    /**
     * Sets the same policy-based visibility split as the prepare methods, and in password mode
     * also sets the instruction text.
     */
    @Override
    protected void resetSdkViewsToDefaultParams() {
        this.toolbar.setVisibility(View.VISIBLE);
        this.errorLabel.setVisibility(View.INVISIBLE);
        this.titleLabel.setVisibility(View.VISIBLE);
        if (this.viewModel.getPasswordPolicy() == _Password.PasswordPolicy.Strong) {
            this.pinInstructionsLabel.setText(R.string.dsssdk_label_pas_instructions);
            this.pinInstructionsLabel.setVisibility(View.VISIBLE);
            this.pinLayout.setVisibility(View.GONE);
            this.keyboard.setVisibility(View.GONE);
            this.hintLabel.setVisibility(View.VISIBLE);
            this.pinInput.setVisibility(View.VISIBLE);
        } else {
            this.pinInstructionsLabel.setVisibility(View.GONE);
            this.pinLayout.setVisibility(View.VISIBLE);
            this.keyboard.setVisibility(View.VISIBLE);
            this.hintLabel.setVisibility(View.GONE);
            this.pinInput.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setAppearance(Appearance appearance) {
        // The theme is applied to each view first; the input type and transformation method are
        // set after it.
        appearance.applyTheme(this.toolbar);
        appearance.applyTheme(this.titleLabel, appearance.labels.h1);
        appearance.applyTheme(this.errorLabel, appearance.labels.error);
        appearance.applyTheme(this.pinInstructionsLabel, appearance.labels.subtitle);
        appearance.applyTheme(this.hintLabel, appearance.buttons.primary);
        appearance.applyTheme(this.pinInput, appearance.labels.editText);
        // The password text variation and the transformation method keep the typed characters
        // masked.
        this.pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
