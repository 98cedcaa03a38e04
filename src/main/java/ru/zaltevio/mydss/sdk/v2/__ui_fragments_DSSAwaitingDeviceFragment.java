/*
 * Screen that shows a QR code from the user record so it can be scanned on the device the user
 * first registered from. It also lets the user re-check or postpone the approval status. mapViews
 * binds the toolbar, image, two buttons and title, and initializeViews then uses those fields.
 * initializeViews decodes the Base64 QR into a bitmap and sizes it to the screen width. It then
 * hooks the buttons to the view model's approval-check and postpone calls and observes the view
 * model state. State 3 disables the check button, and states 4 and 5 re-enable it; 5 also shows a
 * "not confirmed" toast.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

/**
 * A screen asking to scan a QR-code on a device the user originally registered from.
 */
public final class __ui_fragments_DSSAwaitingDeviceFragment
        extends __ui_fragments_DSSFragment<__ui_viewmodels_DSSRegistrationViewModel> {

    private Toolbar toolbar;
    private ImageView qrImageView;
    private AppCompatTextView checkStatusButton;
    private AppCompatTextView postponeButton;
    private TextView titleLabel;

    // region Events
    private void onBackClick(View view) {
        getHostActivity().onBackPressed();
    }

    /**
     * The LiveData can deliver null, which is ignored. Values other than 3, 4 and 5 leave the
     * button unchanged.
     */
    private void onStateChanged(Integer state) {
        AppLogger.logDebug("DSSAwaitingDeviceFragment", "Observed state: " + state);
        if (state != null) {
            switch (state) {
                case 3:
                    // Status check in progress.
                    checkStatusButton.setEnabled(false);
                    checkStatusButton.setText(R.string.dsssdk_label_checking_registration_status);
                    break;
                case 5:
                case 4:
                    checkStatusButton.setEnabled(true);
                    checkStatusButton.setText(R.string.dsssdk_action_check_registration_status);
                    if (state == 5)
                        Toast.makeText(getHostActivity(), R.string.dsssdk_message_device_not_confirmed, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private void onCheckStatusClick(View view) {
        // Starts the status check. The resulting state changes arrive through onStateChanged.
        viewModel.checkApprovalStatus(true);
    }

    private void onPostponeClick(View view) {
        viewModel.postponeCheckingStatus();
    }
    // endregion

    @Override
    protected int getEnterAnimation() {
        // Falls back to the base class animation when no appearance is configured. The same holds
        // for the exit animation below.
        return _MyDssCore.getAppearance() != null
                ? _MyDssCore.getAppearance().animations.awaitingDeviceFragment.animationEnter
                : super.getEnterAnimation();
    }

    @Override
    protected int getExitAnimation() {
        return _MyDssCore.getAppearance() != null
                ? _MyDssCore.getAppearance().animations.awaitingDeviceFragment.animationExit
                : super.getExitAnimation();
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layoutMapper.getFragments().getAwaitingDeviceFragmentLayoutId(), container, false);
    }

    @Override
    protected void initializeViews() {
        toolbar.setTitle(null);
        toolbar.setNavigationIcon(R.drawable.dsssdk_icon_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        // loading QR
        try {
            // Any failure in this block is logged and not rethrown, so the buttons and state
            // observer below are still set up even when the QR cannot be shown.
            String rawQrCodeString = viewModel.user.qrCode;

            AppLogger.logDebug("DSSAwaitingDeviceFragment",
                    "Raw (base64) QR code data to be shown: " + rawQrCodeString);

            if (rawQrCodeString != null) {
                // Base64.decode throws IllegalArgumentException on malformed input, which goes to
                // the outer catch.
                byte[] qrBitmapBytes = Base64.decode(rawQrCodeString, Base64.DEFAULT);
                if (qrBitmapBytes != null) {
                    try {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // The image is made square at 88% of the screen width. For example, 1080
                        // px gives (int) 950.4 = 950 px.
                        int sideSize = (int) (displayMetrics.widthPixels * 0.88);
                        qrImageView.getLayoutParams().height = sideSize;
                        qrImageView.getLayoutParams().width = sideSize;
                    } catch (Exception e) {
                        AppLogger.logErrorException("DSSAwaitingDeviceFragment",
                                "Cannot show QR-code as required", e);
                    }
                    // BitmapFactory.decodeByteArray returns null for bytes that are not an image,
                    // which leaves the view without a bitmap.
                    qrImageView.setImageBitmap(BitmapFactory.decodeByteArray(qrBitmapBytes,
                            0, qrBitmapBytes.length));
                } else {
                    throw new Exception("Cannot decode QR-code");
                }
            } else {
                throw new Exception("QR-code value extracted from user is null");
            }
        } catch (Exception e) {
            AppLogger.logErrorException("DSSAwaitingDeviceFragment",
                    "Caught exception trying to display QR", e);
        }

        checkStatusButton.setOnClickListener(this::onCheckStatusClick);
        postponeButton.setOnClickListener(this::onPostponeClick);

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // is not duplicated when the view is recreated.
        viewModel.getState().observe(getViewLifecycleOwner(), this::onStateChanged);
    }

    @Override
    protected DSSError mapViews() {
        try {
            toolbar = rootView.findViewById(R.id.dsssdk_toolbar);
            qrImageView = rootView.findViewById(R.id.dsssdk_qr_code_image_view);
            checkStatusButton = rootView.findViewById(R.id.dsssdk_button_check_registration_status);
            postponeButton = rootView.findViewById(R.id.dsssdk_button_postpone_checking_status);
            titleLabel = rootView.findViewById(R.id.dsssdk_title);
        } catch (ClassCastException e) {
            AppLogger.logErrorException("DSSAwaitingDeviceFragment",
                    "Error custom mapping view", e);
            return new DSSError(41);
        }

        return checkMappingAllSdkViews(toolbar, qrImageView, checkStatusButton, postponeButton,
                titleLabel);
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        // Puts back the SDK default texts and visibility, including the check button label that
        // onStateChanged changes.
        titleLabel.setText(R.string.dsssdk_title_scan_qr_at_original_device);
        titleLabel.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        qrImageView.setVisibility(View.VISIBLE);
        checkStatusButton.setText(R.string.dsssdk_action_check_registration_status);
        checkStatusButton.setVisibility(View.VISIBLE);
        postponeButton.setText(R.string.dsssdk_action_postpone_checking_registration_status);
        postponeButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setAppearance(Appearance appearance) {
        // The primary and secondary button styles distinguish "check status" from "postpone", and
        // the title uses the h1 label style.
        appearance.applyTheme(toolbar);
        appearance.applyTheme(checkStatusButton, appearance.buttons.primary);
        appearance.applyTheme(postponeButton, appearance.buttons.secondary);
        appearance.applyTheme(titleLabel, appearance.labels.h1);
    }
}
