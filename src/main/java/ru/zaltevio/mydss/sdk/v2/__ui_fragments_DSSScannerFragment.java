/*
 * Shows a camera QR scanner screen and hands each decoded text to the view model for analysis.
 * mapViews looks up the close, flash, camera switch and gallery buttons and the barcode view.
 * setAppearance and resetSdkViewsToDefaultParams style and reset those views, and initializeViews
 * wires the listeners and starts continuous decoding limited to QR codes. Decoding pauses when a
 * non-numeric result is sent on, on onPause and on view model state -23, and it resumes on
 * onResume and state -24. The flash button swaps its own click handler and icon on every press, so
 * it follows the torch state this button last set.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Collections;
import java.util.List;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import com.google.zxing.client.android.BeepManager;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

public final class __ui_fragments_DSSScannerFragment extends __ui_fragments_DSSFragment<QrScannerViewModel> {

    private DecoratedBarcodeView barcodeView;
    private AppCompatImageView switchCameraButton;
    private AppCompatImageView flashButton;
    private AppCompatImageView pickQrButton;
    private AppCompatImageView closeButton;

    @Override
    protected int getEnterAnimation() {
        // An appearance that has been set supplies the scanner enter animation, otherwise the base
        // class default is used. getExitAnimation below follows the same rule.
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().animations.scannerFragment.animationEnter;
        }
        return super.getEnterAnimation();
    }

    @Override
    protected int getExitAnimation() {
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().animations.scannerFragment.animationExit;
        }
        return super.getExitAnimation();
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layoutMapper.getFragments().getScannerFragmentLayoutId(), container, false);
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        closeButton.setVisibility(View.VISIBLE);
        // The barcode view starts hidden here and is made visible only in initializeViews, after
        // the decoder and intent settings have been applied.
        barcodeView.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        pickQrButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setAppearance(Appearance appearance) {
        appearance.applyTheme(rootView, appearance.views.camera);
        appearance.applyTheme(closeButton, appearance.images.scannerBackButton);
        appearance.applyTheme(pickQrButton, appearance.images.scannerPickQrButton);
        appearance.applyTheme(barcodeView.getStatusView(), appearance.labels.scannerError);
    }

    @Override
    protected void initializeViews() {
        // Any exception thrown during setup is logged and the remaining steps are skipped, so a
        // failure partway through leaves the later listeners and observers unregistered.
        try {
            closeButton.setOnClickListener(this::onCloseClicked);
            BeepManager helper = new BeepManager(getHostActivity());
            helper.setBeepEnabled(false);

            barcodeView.getStatusView().setVisibility(View.VISIBLE);
            barcodeView.getViewFinder().setVisibility(View.VISIBLE);
            barcodeView.getStatusView().setText(R.string.dsssdk_message_focus_camera);
            barcodeView.getStatusView().setTextAppearance(R.style.dsssdk_FontRegular_Scanner);
            // The status label's margins are set to the medium margin on all four sides. The cast
            // assumes the label's parent gives it margin layout params.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) barcodeView.getStatusView().getLayoutParams();
            int margin = (int) getResources().getDimension(R.dimen.dsssdk_margin_medium);
            lp.setMargins(margin, margin, margin, margin);
            barcodeView.getStatusView().setLayoutParams(lp);
            // Only QR codes are decoded, so other barcode formats in view produce no callback.
            List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.QR_CODE);
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
            // Settings carried by the host activity's intent are applied before decoding starts.
            barcodeView.initializeFromIntent(getHostActivity().getIntent());
            barcodeView.setVisibility(View.VISIBLE);
            barcodeView.decodeContinuous(new BarcodeCallback() {
                @Override
                public void barcodeResult(BarcodeResult result) {
                    String code = result.getText();
                    AppLogger.logDebug("DSSScannerFragment", "Scanned: " + code);
                    // Purely numeric codes are ignored
                    try {
                        // A digit string too long for an int, such as 12345678901, fails to parse
                        // and is analyzed like any other text. A number that does parse returns
                        // without pausing, so scanning continues.
                        Integer.parseInt(code);
                    } catch (NumberFormatException e) {
                        // Pausing first stops further results from arriving while the view model
                        // analyzes this one. Scanning restarts only through onResume or state -24.
                        barcodeView.pause();
                        __ui_fragments_DSSScannerFragment.super.viewModel.analyzeQR(code);
                    }
                }

                @Override
                public void possibleResultPoints(List<ResultPoint> resultPoints) {
                }
            });

            // Devices without a camera flash get no flash button. Otherwise the button starts in
            // the torch-off state, and its click turns the torch on.
            if (hasFlashFeature()) {
                flashButton.setVisibility(View.VISIBLE);

                updateFlashButton(true);
            } else {
                flashButton.setVisibility(View.GONE);
            }

            String frontCameraId = viewModel.getFrontCameraId();
            String backCameraId = viewModel.getBackCameraId();
            // The switch button is shown only when both camera ids exist and parse as integers. A
            // missing or non-numeric id leaves it invisible.
            if (frontCameraId == null || backCameraId == null) {
                AppLogger.logInfo("DSSScannerFragment", "Either front or back camera is not available");
                switchCameraButton.setVisibility(View.INVISIBLE);
            } else {
                try {
                    int frontCameraIdValue = Integer.parseInt(frontCameraId);
                    int backCameraIdValue = Integer.parseInt(backCameraId);
                    switchCameraButton.setVisibility(View.VISIBLE);
                    switchCameraButton.setOnClickListener(view1 -> switchCamera(frontCameraIdValue, backCameraIdValue, view1));
                } catch (NumberFormatException e) {
                    AppLogger.logWarnException("DSSScannerFragment", "Failed to parse camera id", e);
                    switchCameraButton.setVisibility(View.INVISIBLE);
                }
            }

            pickQrButton.setOnClickListener(this::onPickQrClicked);

            // Status texts from the view model replace the scanner's status line, and its state
            // values pause or resume decoding. Both observers use this fragment as owner.
            super.viewModel.getMessages().observe(this, this::showStatusMessage);
            super.viewModel.getState().observe(this, this::onScannerStateChanged);

        } catch (Exception e) {
            AppLogger.logErrorException("DSSScannerFragment", "Caught exception when started scanning", e);
        }
    }

    @Override
    protected DSSError mapViews() {
        try {
            closeButton = rootView.findViewById(R.id.dsssdk_button_close);
            barcodeView = rootView.findViewById(R.id.view_barcode_scanner);
            switchCameraButton = rootView.findViewById(R.id.dsssdk_button_switch_camera);
            flashButton = rootView.findViewById(R.id.dsssdk_button_flash);
            pickQrButton = rootView.findViewById(R.id.dsssdk_button_pick_qr);

        } catch (ClassCastException e) {
            // A custom layout whose view under one of these ids has the wrong type fails the cast
            // and returns error 41 instead of the mapping check result.
            AppLogger.logErrorException("DSSScannerFragment", "Error custom mapping view", e);
            return new DSSError(41);
        }

        return checkMappingAllSdkViews(closeButton, barcodeView, switchCameraButton, flashButton, pickQrButton);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is stopped with the fragment's pause and restarted on resume, so the barcode
        // view follows the fragment's lifecycle.
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    /**
     * If getCameraSettings().getRequestedCameraId() equals firstCameraId, secondCameraId is passed to i; otherwise
     * firstCameraId is. With ids 1 and 0: 1 goes to 0, 0 goes to 1, and any other value goes to 1.
     */
    private void switchCamera(int firstCameraId, int secondCameraId, View view) {
        // Pausing before the change and resuming after it makes the scanner restart with the newly
        // requested camera id.
        barcodeView.pause();

        if (barcodeView.getCameraSettings().getRequestedCameraId() == firstCameraId) {
            barcodeView.getCameraSettings().setRequestedCameraId(secondCameraId);
        } else {
            barcodeView.getCameraSettings().setRequestedCameraId(firstCameraId);
        }

        barcodeView.resume();
    }

    private void onCloseClicked(View view) {
        getHostActivity().onBackPressed();
    }

    private void onScannerStateChanged(Integer state) {
        // Only -23 and -24 affect the camera; every other state value is ignored here.
        if (state == -23) {
            barcodeView.pause();
        } else if (state == -24) {
            barcodeView.resume();
        }
    }

    private void showStatusMessage(String message) {
        // A null message leaves the current status text unchanged.
        if (message != null) {
            barcodeView.getStatusView().setText(message);
        }
    }

    /**
     * true means the torch is off: the click handler then turns it on and the enable icon is
     * shown. false installs the handler that turns it off, with the disable icon. Appearance icons
     * are used only when an appearance exists and no custom layout mapper is active.
     */
    private void updateFlashButton(boolean isFlashOffState) {
        Appearance ap = _MyDssCore.getAppearance();
        if (!isFlashOffState) {
            flashButton.setOnClickListener(this::onFlashOnClicked);

            if (ap != null && !layoutMapper.isLayoutMapperUsed()) {
                ap.applyTheme(flashButton, ap.images.scannerFlashOffButton);
            } else {
                flashButton.setImageResource(R.drawable.dsssdk_icon_disable_flash);
            }
        } else {
            flashButton.setOnClickListener(this::onFlashOffClicked);

            if (ap != null && !layoutMapper.isLayoutMapperUsed()) {
                ap.applyTheme(flashButton, ap.images.scannerFlashOnButton);
            } else {
                flashButton.setImageResource(R.drawable.dsssdk_icon_enable_flash);
            }
        }
    }

    private boolean hasFlashFeature() {
        PackageManager pm = getHostActivity().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void onPickQrClicked(View view) {
        // The host activity must be a DssActivityWithScanner, which performs the gallery pick; any
        // other host fails the cast.
        DssActivityWithScanner activity = (DssActivityWithScanner) getHostActivity();
        activity.pickImageFromGallery();
    }

    private void onFlashOnClicked(View view) {
        // Each torch change is followed by updateFlashButton with the new state, so the next click
        // reverses it.
        barcodeView.setTorchOff();
        updateFlashButton(true);
    }

    private void onFlashOffClicked(View view) {
        barcodeView.setTorchOn();
        updateFlashButton(false);
    }
}
