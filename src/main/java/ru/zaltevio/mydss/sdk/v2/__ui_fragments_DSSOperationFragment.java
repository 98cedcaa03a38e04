package ru.zaltevio.mydss.sdk.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public final class __ui_fragments_DSSOperationFragment
        extends __ui_fragments_DSSFragment<__ui_viewmodels_DSSOperationViewModel> {

    private static final String TAG = "DSSOperationFragment";

    private Toolbar toolbar;
    private AppCompatImageView questionIcon;
    private TextView selectedDocsCount;
    private RecyclerView documentsList;
    private AppCompatTextView confirmButton;
    private AppCompatTextView declineButton;

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(layoutMapper.getFragments().getOperationFragmentLayoutId(), group, false);
    }

    @Override
    protected int getEnterAnimation() {
        return _MyDssCore.getAppearance() != null
                ? _MyDssCore.getAppearance().animations.operationFragment.animationEnter
                : super.getEnterAnimation();
    }

    @Override
    protected int getExitAnimation() {
        return _MyDssCore.getAppearance() != null
                ? _MyDssCore.getAppearance().animations.operationFragment.animationExit
                : super.getExitAnimation();
    }

    @Override
    protected void initializeViews() {
        toolbar.setTitle(R.string.dsssdk_title_view_operation);
        toolbar.setNavigationIcon(R.drawable.dsssdk_icon_back);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        final boolean hasDocuments = viewModel.isShowingOperation()
                && viewModel.getOperation().getDocuments().length > 0;
        if (hasDocuments && viewModel.isSelectionEnabled()) {
            selectedDocsCount.setVisibility(View.VISIBLE);
            viewModel.getSelectedDocumentsCounter().observe(
                    getViewLifecycleOwner(),
                    this::updateSelectedCount);
        } else {
            selectedDocsCount.setVisibility(View.GONE);
        }
        documentsList.setHasFixedSize(true);
        documentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        confirmButton.setVisibility(View.GONE);
        declineButton.setVisibility(View.GONE);
        if (viewModel.getCheckCertificate()) {
            final boolean hasDocs = hasDocuments;
            DSSCertificatesManager.listCertificates(viewModel.user, new DSSCertificatesNetworkCallback() {
                @Override
                public void error(DSSNetworkError error) {
                    viewModel.closeWithError(error);
                }

                @Override
                public void success(DSSCertificate[] certificates) {
                    showOperationContent(hasDocs, certificates);
                }
            });
        } else {
            showOperationContent(hasDocuments, null);
        }
    }

    // Shows either the operation (documents or captions) with confirm/decline, or the documents to sign
    private void showOperationContent(boolean hasDocuments, DSSCertificate[] certificates) {

        if (viewModel.isShowingOperation()) {
            final String operation = viewModel.getOperation().certificateId;

            if (hasDocuments) {
                documentsList.setAdapter(new __ui_adapters_DSSDocumentsAdapter(
                        Arrays.asList(viewModel.getOperation().getDocuments()),
                        this
                ));
                if (!viewModel.getCaptionList().isEmpty()) {
                    questionIcon.setVisibility(View.VISIBLE);
                    questionIcon.setOnClickListener(this::onQuestionIconClicked);
                } else {
                    questionIcon.setVisibility(View.GONE);
                }
            } else {
                if (!viewModel.getCaptionList().isEmpty()) {
                    documentsList.setAdapter(new __ui_adapters_DSSOperationInfoAdapter(
                            viewModel.getCaptionList(),
                            this
                    ));
                } else {
                    AppLogger.logError(TAG, "Neither documents, nor operation caption are available to show");
                }
                questionIcon.setVisibility(View.GONE);
            }
            confirmButton.setText(R.string.dsssdk_action_confirm_operation);
            confirmButton.setOnClickListener(this::onConfirmClicked);
            declineButton.setOnClickListener(this::onDeclineClicked);
            confirmButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
            if (viewModel.getCheckCertificate()) {
                if (viewModel.isProblemCertificate(operation, certificates)) {
                    confirmButton.setEnabled(false);
                }
            }
        } else {
            documentsList.setAdapter(new __ui_adapters_DSSDocumentsAdapter(viewModel.getDocumentsToSign(), this));
            confirmButton.setText(R.string.dsssdk_action_sign);
            confirmButton.setOnClickListener(this::onSignClicked);
            confirmButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected DSSError mapViews() {
        try {
            toolbar = rootView.findViewById(R.id.dsssdk_toolbar);
            questionIcon = rootView.findViewById(R.id.dsssdk_icon_question);
            selectedDocsCount = rootView.findViewById(R.id.dsssdk_selected_docs_count);
            documentsList = rootView.findViewById(R.id.dsssdk_recyclerView);
            confirmButton = rootView.findViewById(R.id.dsssdk_button_confirm_operation);
            declineButton = rootView.findViewById(R.id.dsssdk_button_decline_operation);
        } catch (ClassCastException e) {
            AppLogger.logErrorException(TAG,"Error custom mapping view", e);
            return new DSSError(41);
        }
        return checkMappingAllSdkViews(
                toolbar,
                questionIcon,
                selectedDocsCount,
                documentsList,
                confirmButton,
                declineButton);
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        toolbar.setVisibility(View.VISIBLE);
        documentsList.setVisibility(View.VISIBLE);
        selectedDocsCount.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        declineButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setAppearance(Appearance appearance) {
        appearance.applyTheme(toolbar);
        appearance.applyTheme(questionIcon, appearance.images.operationInfoIcon);
        appearance.applyTheme(confirmButton, appearance.buttons.primary);
        appearance.applyTheme(declineButton, appearance.buttons.secondary);
        appearance.applyTheme(selectedDocsCount, appearance.buttons.selectedDocuments);
    }

    protected void processDocumentSelection(DSSOperation.DSSDocument document, boolean selected) {
        if (selected) {
            viewModel.selectDocument(document);
        } else {
            viewModel.unselectDocument(document);
        }
        final boolean hasSelection = !viewModel.getSelectedDocuments().isEmpty();
        confirmButton.setEnabled(hasSelection);
        declineButton.setEnabled(hasSelection);
    }

    protected void showDocumentMenu(DSSOperation.DSSDocument document, View anchorView) {
        final PopupWindow popupWindow = new PopupWindow();
        final View itemView = getLayoutInflater().inflate(layoutMapper.getCustomViews().getMenuDocumentViewOptionsLayoutId(), null);
        CardView menu;
        TextView rawView;
        TextView printableView;
        try {
            menu = itemView.findViewById(R.id.dsssdk_card_view_operation_menu);
            rawView = itemView.findViewById(R.id.dsssdk_menu_item_view_raw_document);
            printableView = itemView.findViewById(R.id.dsssdk_menu_item_view_printable_document);
        } catch (ClassCastException e) {
            AppLogger.logErrorException(TAG,"Error custom mapping view", e);
            return;
        }
        if (menu == null || rawView == null || printableView == null) {
            AppLogger.logError(TAG, "Error custom mapping view: view not found");
            return;
        }
        rawView.setOnClickListener(v -> openRawDocumentFromMenu(document, popupWindow, v));
        printableView.setOnClickListener(v -> openPrintableDocumentFromMenu(document, popupWindow, v));
        final Appearance appearance = _MyDssCore.getAppearance();
        if (appearance != null) {
            appearance.applyTheme(menu, appearance.views.modal);
            appearance.applyTheme(itemView, rawView, appearance.buttons.modal);
            appearance.applyTheme(itemView, printableView, appearance.buttons.modal);
        }
        popupWindow.setContentView(itemView);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchorView);
    }

    private void onBackClicked(View view) {
        getHostActivity().onBackPressed();
    }

    private void onQuestionIconClicked(View view) {
        ((__ui_activities_DSSOperationActivity) getHostActivity()).showOperationInfo();
    }

    private void onConfirmClicked(View view) {
        viewModel.confirmOperation();
    }

    private void onDeclineClicked(View view) {
        viewModel.declineOperation();
    }

    private void onSignClicked(View view) {
        viewModel.signDocuments();
    }

    private void updateSelectedCount(Integer count) {
        if (count != null) {
            selectedDocsCount.setText(
                    getString(
                            R.string.dsssdk_label_selected_docs_count,
                            count,
                            viewModel.getOperation().getDocuments().length));
        }
    }

    private void openRawDocumentFromMenu(DSSOperation.DSSDocument item, PopupWindow popup, View view) {
        viewModel.openDocument(item, true);
        try {
            popup.dismiss();
        } catch (Exception e) {
            AppLogger.logWarnException(TAG, "Caught exception dismissing popup window", e);
        }
    }

    private void openPrintableDocumentFromMenu(DSSOperation.DSSDocument item, PopupWindow popup, View view) {
        viewModel.openDocument(item, false);
        try {
            popup.dismiss();
        } catch (Exception e) {
            AppLogger.logWarnException(TAG, "Caught exception dismissing popup window", e);
        }
    }
}
