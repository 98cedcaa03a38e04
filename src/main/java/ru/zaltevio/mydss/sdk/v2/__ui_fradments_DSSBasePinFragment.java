package ru.zaltevio.mydss.sdk.v2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

/**
 * The parent class for DSS SDK fragments with PIN-input, and with the header.
 */
abstract class __ui_fradments_DSSBasePinFragment
        extends __ui_fragments_DSSFragment<__ui_viewmodels_DSSViewModelWithUser> {

    protected Toolbar toolbar;
    protected TextView errorLabel;
    protected TextView titleLabel;
    protected __ui_layouts_DSSPINLayout pinLayout;
    protected __ui_layouts_DSSKeyboard keyboard;
    protected EditText pinInput;
    protected AppCompatTextView hintLabel;

    /**
     * Called in this order: onAnimationStarted, then onEnterFinished, then onExitFinished. The
     * last runs after the exit animation, or at once when there is none.
     */
    interface AnimationCallback {
        void onEnterFinished();
        void onExitFinished();
        void onAnimationStarted();
    }

    protected static class PassWatcher implements TextWatcher {
        // Вызывает callback при каждом изменении текста. На время setTextToViewWithPassWatcher()
        // снимается с поля ввода, чтобы setText не запускал callback.
        private final Runnable callback;

        public PassWatcher(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            callback.run();
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    }

    protected PassWatcher passWatcher;
    protected int pinLength = 6;

    // region Animation helpers
    protected void animateView(View target,
                               Appearance.AnimationAppearanceView animations,
                               final AnimationCallback callback) {
        // animationEnter must be a valid animation resource, because loadAnimation throws for an
        // unknown id. An animationExit of 0 means no exit animation.
        final Animation enter = AnimationUtils.loadAnimation(requireContext(), animations.animationEnter);
        final Animation exit = animations.animationExit != 0
                ? AnimationUtils.loadAnimation(requireContext(), animations.animationExit)
                : null;
        enter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                callback.onAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.onEnterFinished();
                // The exit animation starts only after the enter animation ends, on the same
                // target, so the two never overlap.
                if (exit != null) {
                    exit.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            callback.onExitFinished();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    target.startAnimation(exit);
                } else {
                    callback.onExitFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(enter);
    }
    //endregion

    protected void setTextToViewWithPassWatcher(EditText view, String text) {
        view.removeTextChangedListener(passWatcher);
        view.setText(text);
        // The watcher is attached again after setText so that user input still runs the callback.
        view.addTextChangedListener(passWatcher);
    }
    /**
     * Show error and play the error animation (or clear the input for a strong password).
     * @param text Error message to be shown in {@link #errorLabel}.
     */
    protected void showError(String text) {
        showError(text, false);
    }

    /**
     * Show error and play the error animation (or clear the input for a strong password).
     * @param text Error message to be shown in {@link #errorLabel}.
     * @param isIncorrectPinError If true, the keyboard stays disabled after the animation.
     */
    protected void showError(String text, final boolean isIncorrectPinError) {
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setText(text);
        // Without an appearance, a shake with no exit animation is used, so onExitFinished runs as
        // soon as the shake ends.
        Appearance.AnimationAppearanceView animations = _MyDssCore.getAppearance() != null
                ? _MyDssCore.getAppearance().animations.pinNotMatchError
                : new Appearance.AnimationAppearanceView(R.anim.shake, 0);
        // Если текущая задача - активация, то текст поля ввода не нужно менять.
        // Если пароль сильный, то поле ввода должно быть очищено.
        if (viewModel.credentialsType == __ui_viewmodels_DSSViewModelWithUser.CredentialsType.ACTIVATION_REQUIRED
         || viewModel.getPasswordPolicy() != _Password.PasswordPolicy.Strong) {
            // The keyboard is disabled for the whole animation, so no digits can be entered while
            // the PIN shakes.
            animateView(pinLayout, animations, new AnimationCallback() {
                @Override
                public void onEnterFinished() {
                }

                @Override
                public void onExitFinished() {
                    // The PIN is cleared only after the animation, so the entered digits stay
                    // visible while it plays.
                    pinLayout.clearPin();
                    // After an incorrect PIN the keyboard stays disabled. Otherwise it is enabled
                    // again.
                    keyboard.setEnabled(!isIncorrectPinError);
                }

                @Override
                public void onAnimationStarted() {
                    keyboard.setEnabled(false);
                }
            });
        } else {
            // Strong passwords skip the animation and the keyboard lock. The field is cleared
            // without running the watcher callback.
            setTextToViewWithPassWatcher(pinInput, "");
        }
    }
}
