/*
 * Drives the document-operation screen: the view model publishes integer states, and
 * onViewModelStateReceived turns each one into a fragment change, a share chooser for the
 * downloaded file, or marking the current document fragment as corrupt. Back presses and confirmed
 * credentials are routed by the same view model state and its isShowingOperation flag. Back
 * presses close an open document rather than leaving the screen, unless the operation holds one
 * directly opened document. Once credentials are confirmed, the activity either processes the
 * whole operation or signs the selected documents.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

public final class __ui_activities_DSSOperationActivity extends
        NfcActivity<__ui_viewmodels_DSSOperationViewModel> {
    @Override
    protected Class<__ui_viewmodels_DSSOperationViewModel> getViewModelClass() {
        return __ui_viewmodels_DSSOperationViewModel.class;
    }

    @Override
    public void onBackPressed() {
        // State 3 is the state in which a document fragment was stacked above the list, so Back
        // only closes that document.
        if (viewModel.getStateValue() == 3) {
            viewModel.closeDocument();
        } else if (viewModel.getStateValue() == 5) {
            if (viewModel.isShowingOperation()) {
                // Leaving the screen is only right when the lone document was opened directly,
                // with the snippet skipped and some view available. For example, one document with
                // rawViewAvailable true leaves the screen, while two documents close the open one.
                if (viewModel.getOperation().getDocuments().length == 1 && viewModel
                        .isSkippingSnippet() &&
                        (viewModel.getOperation().getDocuments()[0].rawViewAvailable ||
                                viewModel.getOperation().getDocuments()[0].printableViewAvailable)) {
                    super.onBackPressed();
                } else {
                    viewModel.closeDocument();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCorrectCredentialsProvided() {
        if (viewModel.isShowingOperation()) {
            // The same confirmation serves two paths: the operation view processes the whole
            // operation, any other view signs the documents.
            viewModel.process();
        } else {
            viewModel.signDocuments();
        }
    }

    @Override
    protected void onViewModelStateReceived(int state) {
        // The base handler runs first so its shared reaction to each state happens before the
        // screen-specific one.
        super.onViewModelStateReceived(state);
        switch (state) {
            case 1:
                showFragment(new __ui_fragments_DSSOperationFragment());
                break;
            case 2:
                showFragment(new __ui_fragments_DSSDocumentFragment());
                break;
            case 3:
                // Stacking the document above the list, rather than replacing it, lets state 4
                // remove it and uncover the list again.
                showFragmentAboveExisting(new __ui_fragments_DSSDocumentFragment());
                break;
            case 4:
                removeCurrentFragment();
                break;
            case 5:
                // Share the downloaded document file with another app
                Uri uri = FileProvider
                        .getUriForFile(this, getPackageName() + ".dsssdk.file.provider",
                                viewModel.getFile());

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("*/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(
                        Intent.createChooser(share, viewModel.getCurrentDocument().documentInfo));
                break;
            case 6:
                // If the top fragment is not a document fragment, state 6 does nothing.
                if (getCurrentFragment() instanceof __ui_fragments_DSSDocumentFragment) {
                    ((__ui_fragments_DSSDocumentFragment) getCurrentFragment())
                            .setCorruptDocState();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Adds the caption-list fragment by tag only, with no container view, so the current fragment
     * stays in place.
     */
    void showOperationInfo() {
        __ui_fragments_DSSOperationInfoFragment fragment =
                new __ui_fragments_DSSOperationInfoFragment(viewModel.getCaptionList());
        fragmentManager.beginTransaction().add(fragment, "fragment_operation_info_tag").commit();
    }
}
