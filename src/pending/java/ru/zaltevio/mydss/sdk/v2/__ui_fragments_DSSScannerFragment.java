package ru.zaltevio.mydss.sdk.v2;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.n_2;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Collections;
import java.util.List;

import p8.a_2;
import p8.b_2;
import p8.j_2;

import q7.e_2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

/**
 * Scanner screen that reads only QR codes and passes each result that is not a plain integer to
 * the view model. The scan callback, flash toggle and camera switch are all wired in
 * initializeViews.
 */
public final class __ui_fragments_DSSScannerFragment extends __ui_fragments_DSSFragment<QrScannerViewModel> {

    private DecoratedBarcodeView barcodeView;
    private AppCompatImageView switchCameraButton;
    private AppCompatImageView flashButton;
    private AppCompatImageView pickQrButton;
    private AppCompatImageView closeButton;

    @Override
    protected int getEnterAnimation() {
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().screens.scanner.animationEnter;
        }
        return super.getEnterAnimation();
    }

    @Override
    protected int getExitAnimation() {
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().screens.scanner.animationExit;
        }
        return super.getExitAnimation();
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layoutsMapper.getFragments().getScannerFragmentLayoutId(), container, false);
    }

    /**
     * The barcode view starts GONE and initializeViews is what makes it visible. The switch-camera
     * button stays INVISIBLE, keeping its space, until both camera ids are present and parse.
     */
    @Override
    protected void resetSdkViewsToDefaultParams() {
        closeButton.setVisibility(View.VISIBLE);
        barcodeView.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        pickQrButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setAppearance(Appearance appearance) {
        appearance.applyTheme(rootView, appearance.backgrounds.scanner);
        appearance.applyTheme(closeButton, appearance.icons.close);
        appearance.applyTheme(pickQrButton, appearance.icons.pickQr);
        appearance.applyTheme(barcodeView.getStatusView(), appearance.labels.scannerStatus);
    }

    @Override
    protected void initializeViews() {
        // Any exception is logged and swallowed. Every step after the failing one is then skipped,
        // including the registrations of showStatusMessage and onScannerStateChanged at the end.
        try {
            closeButton.setOnClickListener(this::onCloseClicked);
            e_2 helper = new e_2(getHostActivity());
            helper.g(false);

            barcodeView.getStatusView().setVisibility(View.VISIBLE);
            barcodeView.getViewFinder().setVisibility(View.VISIBLE);
            barcodeView.getStatusView().setText(R.string.dsssdk_message_focus_camera);
            barcodeView.getStatusView().setTextAppearance(R.style.dsssdk_FontRegular_Scanner);
            // The status view's parent must give it margin layout params. Otherwise this cast
            // throws, and the catch below skips the rest of setup.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) barcodeView.getStatusView().getLayoutParams();
            int margin = (int) getResources().getDimension(R.dimen.dsssdk_margin_medium);
            lp.setMargins(margin, margin, margin, margin);
            barcodeView.getStatusView().setLayoutParams(lp);
            List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.QR_CODE);
            barcodeView.getBarcodeView().setDecoderFactory(new j_2(formats));
            barcodeView.e(getHostActivity().getIntent());
            barcodeView.setVisibility(View.VISIBLE);
            barcodeView.b(new a_2() {
                @Override
                public void b(b_2 result) {
                    String code = result.e();
                    DssLogger.c("DSSScannerFragment", "Scanned: " + code);
                    // Purely numeric codes are ignored
                    try {
                        // Only strings that Integer.parseInt accepts are dropped, e.g. "12345" or
                        // "-7". A digit string past the int range, such as "99999999999", throws
                        // and is analyzed like any other code.
                        Integer.parseInt(code);
                    } catch (NumberFormatException e) {
                        barcodeView.f();
                        __ui_fragments_DSSScannerFragment.super.viewModel.analyzeQR(code);
                    }
                }

                @Override
                public void a(List<n_2> resultPoints) {
                }
            });

            if (hasFlashFeature()) {
                flashButton.setVisibility(View.VISIBLE);

                updateFlashButton(true);
            } else {
                flashButton.setVisibility(View.GONE);
            }

            String frontCameraId = viewModel.getFrontCameraId();
            String backCameraId = viewModel.getBackCameraId();
            // Switching needs both ids. With either one missing, the button is hidden but keeps
            // its layout space.
            if (frontCameraId == null || backCameraId == null) {
                DssLogger.g("DSSScannerFragment", "Either front or back camera is not available");
                switchCameraButton.setVisibility(View.INVISIBLE);
            } else {
                try {
                    // The ids are parsed once, here. A non-numeric id disables switching instead
                    // of failing later inside the click handler.
                    int frontCameraIdValue = Integer.parseInt(frontCameraId);
                    int backCameraIdValue = Integer.parseInt(backCameraId);
                    switchCameraButton.setVisibility(View.VISIBLE);
                    switchCameraButton.setOnClickListener(view1 -> switchCamera(frontCameraIdValue, backCameraIdValue, view1));
                } catch (NumberFormatException e) {
                    DssLogger.h("DSSScannerFragment", "Failed to parse camera id", e);
                    switchCameraButton.setVisibility(View.INVISIBLE);
                }
            }

            pickQrButton.setOnClickListener(this::onPickQrClicked);

            super.viewModel.getMessages().i(this, this::showStatusMessage);
            super.viewModel.getState().i(this, this::onScannerStateChanged);

        } catch (Exception e) {
            DssLogger.f("DSSScannerFragment", "Caught exception when started scanning", e);
        }
    }

    @Override
    protected DSSError mapViews() {
        // findViewById casts to the field type, so a custom layout with the wrong view class lands
        // in the ClassCastException branch. Ids that are not found are left for
        // checkMappingAllSdkViews.
        try {
            closeButton = rootView.findViewById(R.id.dsssdk_button_close);
            barcodeView = rootView.findViewById(R.id.view_barcode_scanner);
            switchCameraButton = rootView.findViewById(R.id.dsssdk_button_switch_camera);
            flashButton = rootView.findViewById(R.id.dsssdk_button_flash);
            pickQrButton = rootView.findViewById(R.id.dsssdk_button_pick_qr);

        } catch (ClassCastException e) {
            DssLogger.f("DSSScannerFragment", "Error custom mapping view", e);
            return new DSSError(41);
        }

        return checkMappingAllSdkViews(closeButton, barcodeView, switchCameraButton, flashButton, pickQrButton);
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.f();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.h();
    }

    /**
     * If getCameraSettings().b() equals firstCameraId, secondCameraId is passed to i; otherwise
     * firstCameraId is. With ids 1 and 0: 1 goes to 0, 0 goes to 1, and any other value goes to 1.
     */
    private void switchCamera(int firstCameraId, int secondCameraId, View view) {
        barcodeView.f();

        if (barcodeView.getCameraSettings().b() == firstCameraId) {
            barcodeView.getCameraSettings().i(secondCameraId);
        } else {
            barcodeView.getCameraSettings().i(firstCameraId);
        }

        barcodeView.h();
    }

    private void onCloseClicked(View view) {
        getHostActivity().onBackPressed();
    }

    /**
     * Only -23 and -24 are handled; every other state leaves the barcode view alone. The state is
     * unboxed for the comparison, so a null state throws NullPointerException.
     */
    private void onScannerStateChanged(Integer state) {
        if (state == -23) {
            barcodeView.f();
        } else if (state == -24) {
            barcodeView.h();
        }
    }

    /**
     * A null message is ignored and the previous text stays.
     */
    private void showStatusMessage(String message) {
        if (message != null) {
            barcodeView.getStatusView().setText(message);
        }
    }

    /**
     * true means flash off: the enable icon is shown and the next click runs onFlashOffClicked.
     * false is the reverse. Themed icons are used only when an Appearance exists and no custom
     * layout mapper is in use; otherwise the bundled drawables are used.
     */
    private void updateFlashButton(boolean isFlashOffState) {
        Appearance ap = _MyDssCore.getAppearance();
        if (!isFlashOffState) {
            flashButton.setOnClickListener(this::onFlashOnClicked);

            if (ap != null && !layoutsMapper.isLayoutMapperUsed()) {
                ap.applyTheme(flashButton, ap.icons.disableFlash);
            } else {
                flashButton.setImageResource(R.drawable.dsssdk_icon_disable_flash);
            }
        } else {
            flashButton.setOnClickListener(this::onFlashOffClicked);

            if (ap != null && !layoutsMapper.isLayoutMapperUsed()) {
                ap.applyTheme(flashButton, ap.icons.enableFlash);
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
        // The host activity must be a DssActivityWithScanner; any other host throws
        // ClassCastException on click.
        DssActivityWithScanner activity = (DssActivityWithScanner) getHostActivity();
        activity.pickImageFromGallery();
    }

    private void onFlashOnClicked(View view) {
        barcodeView.i();
        updateFlashButton(true);
    }

    private void onFlashOffClicked(View view) {
        barcodeView.j();
        updateFlashButton(false);
    }
}
