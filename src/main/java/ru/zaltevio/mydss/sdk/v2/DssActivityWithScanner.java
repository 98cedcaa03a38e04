package ru.zaltevio.mydss.sdk.v2;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

/**
 * A class for functionality used in activities that need camera or galley access.
 *
 * @param <VIEW_MODEL> Type of view model used in the activity.
 */
abstract class DssActivityWithScanner<VIEW_MODEL extends QrScannerViewModel>
        extends DssActivityWithUser<VIEW_MODEL> {

    /**
     * A launcher to handle "Pick image from gallery" result.
     */
    ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::handlePickedImage
    );

    /**
     * Handles the result of the image picking.
     *
     * @param result result of calling an activity to pick the image.
     */
    private void handlePickedImage(ActivityResult result) {

        // Check if the result code is OK and returned data is not null
        if (result.getResultCode() == RESULT_OK && result.getData() != null
                && (result.getData().getData() != null
                   || result.getData().getClipData() != null)
        ) {
            // Extract the image URI from the result data
            Uri imageUri = null;
            try {
                ClipData clipData = result.getData().getClipData();
                if (clipData == null)
                    imageUri = result.getData().getData();
                else if (clipData.getItemCount() > 0)
                    imageUri = clipData.getItemAt(0).getUri();
            } catch (Exception e) {
                AppLogger.logErrorException(
                        "DSSActivityWithScanner",
                        "Caught exception while trying to get image URI",
                        e
                );
            }

            // Pass the image URI to analyzeImage in ViewModel.
            viewModel.analyzeImage(getContentResolver(), imageUri);
        }
    }

    /**
     * Shows the scanner if the permission is granted. Otherwise, ask for
     * detailed permissions.
     */
    private void openScannerIfPermitted() {

        // Check permission for camera with base method
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            // If permission is granted, open the scanner
            AppLogger.logInfo(
                    "DSSActivityWithScanner",
                    "Permission for camera is granted, opening camera"
            );
            showFragment(new __ui_fragments_DSSScannerFragment());
        } else if (shouldShowRequestPermissionRationale(
                Manifest.permission.CAMERA)
        ) {
            // If permission is not granted but rationale is should be shown,
            // show rationale
            AppLogger.logInfo(
                    "DSSActivityWithScanner",
                    "Permission for camera is not granted, explaining the " +
                            "necessity of permission"
            );
            showCameraRationale();
        } else {
            // If permission is not granted, request permission
            AppLogger.logInfo(
                    "DSSActivityWithScanner",
                    "Permission for camera is not granted, requesting permission"
            );
            requestPermission(Manifest.permission.CAMERA);
        }
    }

    /**
     * Asks for camera permission to proceed scanning.
     */
    private void showCameraRationale() {

        // Build a message explaining the camera permission
        DialogMessageBuilder cameraMessage = new DialogMessageBuilder()
                .setTitle(getString(R.string.dsssdk_title_camera_permissions))
                .setDescription(
                        getString(R.string.dsssdk_message_camera_permissions)
                )

                // Set the primary action button with label for granting permission
                .setPrimaryAction(
                        getString(R.string.dsssdk_action_ok),
                        this::requestCameraPermission
                )
                // Set the secondary action button with label for denying permission
                .setSecondaryAction(
                        getString(R.string.dsssdk_action_cancel),
                        this::cancelScanning
                );

        // Pass the message to the ViewModel
        viewModel.setMessage(cameraMessage);
    }

    /**
     * Requests camera permission. The result is handled in
     * {@link #onRequestPermissionsResult}.
     */
    private void requestCameraPermission() {
        requestPermission(Manifest.permission.CAMERA);
    }

    /**
     * Inform view model that permission is denied and scanning is interrupted.
     */
    private void cancelScanning() {
        viewModel.interrupt();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults
        );

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0)
            return;

        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If permission is granted, open the scanner
                showFragment(new __ui_fragments_DSSScannerFragment());
            } else {
                // If permission is not granted, notify the ViewModel
                viewModel.permissionNotGranted();
            }
        }
    }

    @Override
    protected void onViewModelStateReceived(int state) {
        super.onViewModelStateReceived(state);
        switch (state) {

            case -21:
                openScannerIfPermitted();
                break;
            case -22:
                // Remove the scanner fragment if it is shown
                if (getCurrentFragment() instanceof __ui_fragments_DSSScannerFragment)
                    removeCurrentFragment();

                break;
        }
    }

    /**
     * Starts an activity for image picking from gallery.
     */
    void pickImageFromGallery() {
        Intent intent = new Intent(
                Intent.ACTION_GET_CONTENT,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );

        // Allowing only one image file to be picked, not many.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        // Filtering by images type only
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});

        // Launch the activity for image picking
        pickImageLauncher.launch(intent);
    }
}
