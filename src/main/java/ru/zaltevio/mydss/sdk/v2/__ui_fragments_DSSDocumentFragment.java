/*
 * Shows the current document's pages as a vertical list and fetches them one page at a time
 * through the shared view model. Once the views are mapped, showStateViews picks the toolbar
 * title, buttons and click handlers from the view model's state value. It then requests page 0 and
 * observes the downloaded-pages count. Each change of that count either builds the adapter (on the
 * first positive value) or refreshes the row that just finished and adds one more placeholder row.
 * Binding a placeholder row starts that page's download, so scrolling drives loading.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.github.chrisbanes.photoview.PhotoView;

import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

/**
 * Фрагмент, отображающий постранично PDF-документ (подписываемый / не подписанный)
 */
public final class __ui_fragments_DSSDocumentFragment extends __ui_fragments_DSSFragment<__ui_viewmodels_DSSOperationViewModel> {

    private static final String LOG_TAG = "DSSDocumentFragment";

    protected class PDFPagesAdapter extends RecyclerView.Adapter<PDFPageViewHolder> {

        /**
         * Last row count computed by getItemCount; it is returned unchanged while the view model
         * has no current document.
         */
        private int pageCount = 0;

        public PDFPagesAdapter() {
        }

        /**
         * Reads the image width at call time, so it runs only from a posted task once the row has
         * been laid out. The view model gets the page index and that width, and its callback hands
         * the bitmap to applyBitmap.
         */
        private void renderPage(@NonNull PDFPageViewHolder holder, int position) {
            final float width = holder.pageImage.getWidth();
            AppLogger.logDebug(LOG_TAG, "Got ImageView width: " + width);
            viewModel.renderPage(position, width, bitmap ->
                    applyBitmap(holder, bitmap));
        }

        /**
         * Swaps the loader for the image. A null bitmap clears the row to transparent instead of
         * leaving a recycled row's old page visible.
         */
        private static void applyBitmap(@NonNull PDFPageViewHolder holder,
                                        @Nullable Bitmap bitmap) {
            holder.pageLoader.setVisibility(View.GONE);
            holder.pageImage.setVisibility(View.VISIBLE);
            if (bitmap != null) {
                holder.pageImage.setImageBitmap(bitmap);
            } else {
                holder.pageImage.setImageResource(android.R.color.transparent);
            }
        }

        /**
         * Возвращает количество страниц из количества загруженных страниц или из общего
         * количества страниц в документе
         */
        @Override
        public int getItemCount() {
            // Without a document the previous count is kept, so rows already shown do not vanish.
            if (viewModel.getCurrentDocument() == null) {
                AppLogger.logDebug(LOG_TAG, "CurrentDocument is null");
                return pageCount;
            }

            final Integer downloadedPages =
                    viewModel.getDownloadedPagesCountForCurrentDocument().getValue();
            final int totalPages =
                    viewModel.getTotalPageCountForCurrentDocument();
            // Shows one row more than the number downloaded, capped at the document's total: 3
            // downloaded of 10 gives 4 rows (the fourth shows a loader), and 10 of 10 gives
            // min(11, 10) = 10. A null count gives 0 rows.
            pageCount = Math.min(
                    downloadedPages == null ? 0 : downloadedPages + 1,
                    totalPages
            );
            return pageCount;
        }

        @Override
        public PDFPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row layout comes from the layout mapper, so it must contain the three ids
            // PDFPageViewHolder looks up.
            return new PDFPageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(layoutMapper.getListItems().getDocumentPageItemLayoutId(), parent, false));
        }

        /**
         * Holders are recycled, so each bind first resets the row to the loading look before
         * deciding whether to render or download.
         */
        @Override
        public void onBindViewHolder(@NonNull PDFPageViewHolder holder, int position) {
            // скрываем вьюху с страницей
            holder.pageImage.setVisibility(View.INVISIBLE);
            // показываем лоадер
            holder.pageLoader.setVisibility(View.VISIBLE);

            // Returning here also skips theming, so the row keeps its loader without appearance
            // styles.
            if (viewModel.getCurrentDocument() == null) {
                AppLogger.logDebug(LOG_TAG, "CurrentDocument is null");
                return;
            }

            final Integer downloadedPages =
                    viewModel.getDownloadedPagesCountForCurrentDocument().getValue();
            // если страница уже загружена
            if (downloadedPages != null && downloadedPages > position) {
                AppLogger.logDebug(LOG_TAG, "Page at position " + position
                        + " has been already loaded");
                // Sets the PhotoView minimum, medium and maximum zoom to 1x, 2x and 4x.
                holder.pageImage.setScaleLevels(1, 2, 4);
                final PDFPagesAdapter adapter = this;
                // Deferred with post so the PhotoView has a measured width when renderPage reads
                // it.
                holder.pageImage.post(() -> adapter.renderPage(holder, position));
            // иначе загружаем страницу
            } else {
                AppLogger.logDebug(LOG_TAG, "Page at position " + position
                        + " not yet loaded, loading");
                // Only starts the download. When it finishes, the view model's downloaded-pages
                // count grows, and onDownloadedPagesChanged refreshes this row so it binds again
                // as loaded.
                viewModel.downloadPage(position);
            }

            // Theming runs on every bind because recycled rows may come from a different page.
            final Appearance appearance = _MyDssCore.getAppearance();
            if (appearance != null) {
                appearance.applyTheme(holder.pageLoader, appearance.views.progressBar);
                appearance.applyTheme(holder.pageImage, appearance.views.pdfPage);
                appearance.applyTheme(holder.pageSeparator, appearance.views.pdfPageSeparator);
            }
        }
    }

    /**
     * Holds the row's views. The ids must exist in the layout chosen by the layout mapper,
     * otherwise the fields are null.
     */
    protected static class PDFPageViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;
        private final PhotoView pageImage;
        private final ProgressBar pageLoader;
        private final View pageSeparator;

        public PDFPageViewHolder(View view) {
            super(view);
            rootView = view;
            pageImage = rootView.findViewById(R.id.dsssdk_image_pdf_page);
            pageLoader = rootView.findViewById(R.id.dsssdk_page_loader);
            pageSeparator = rootView.findViewById(R.id.dsssdk_view_pdf_page_separator);
        }
    }

    private Toolbar toolbar;
    private AppCompatImageView questionIcon;
    private AppCompatImageView downloadIcon;
    private ProgressBar progressBar;
    private View buttonsLayout;
    private RecyclerView pagesRecyclerView;
    private TextView corruptFileTitle;
    private AppCompatTextView confirmButton;
    private AppCompatTextView declineButton;

    /**
     * Null until the first positive downloaded count. showStateViews sets it back to null so that
     * the next count builds a fresh adapter.
     */
    private PDFPagesAdapter pagesAdapter;

    // ACTIONS

    private void onToolbarBackClick(View v) {
        getHostActivity().onBackPressed();
    }

    /**
     * The cast assumes the host is the operation activity; any other host throws
     * ClassCastException here.
     */
    private void onCaptionClick(View v) {
        final __ui_activities_DSSOperationActivity hostActivity =
                (__ui_activities_DSSOperationActivity) getHostActivity();
        hostActivity.showOperationInfo();
    }

    private void onDownloadDocClick(View v) {
        viewModel.downloadDoc();
    }

    private void onDeclineClick(View v) {
        viewModel.declineOperation();
    }

    private void onConfirmClick(View v) {
        viewModel.confirmOperation();
    }

    private void onSignClick(View v) {
        viewModel.signDocuments();
    }

    // END ACTIONS

    private void onDownloadedPagesChanged(Integer downloadedPages) {
        // Null or zero counts are ignored, so the progress bar stays up until at least one page
        // exists.
        if (downloadedPages != null && downloadedPages > 0) {
            AppLogger.logInfo(LOG_TAG, "Ready to show " + downloadedPages + " pages");
            if (pagesAdapter == null) {
                progressBar.setVisibility(View.GONE);
                pagesRecyclerView.setVisibility(View.VISIBLE);

                LinearLayoutManager lm = new LinearLayoutManager(getHostActivity());
                pagesRecyclerView.setLayoutManager(lm);
                pagesRecyclerView.setHasFixedSize(false);
                RecyclerView.ItemAnimator animator =
                        pagesRecyclerView.getItemAnimator();
                // Turns off change animations so that notifyItemChanged rebinds a row in place
                // without a cross-fade.
                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }

                pagesAdapter = new PDFPagesAdapter();
                pagesRecyclerView.setAdapter(pagesAdapter);
            } else {
                // The row at index count minus 1 was the placeholder that just finished; for
                // example, a count going from 3 to 4 rebinds row 3.
                pagesAdapter.notifyItemChanged(downloadedPages - 1);
                if (viewModel.getCurrentDocument() == null) {
                    AppLogger.logDebug(LOG_TAG, "CurrentDocument is null");
                } else if (downloadedPages < viewModel.getTotalPageCountForCurrentDocument()) {
                    // Adds the next placeholder row only while pages remain: a count of 4 of 10
                    // inserts row 4, while 10 of 10 inserts nothing.
                    pagesAdapter.notifyItemInserted(downloadedPages);
                }
            }
        }
    }

    @Override
    protected int getEnterAnimation() {
        // Uses the document-specific animation from the appearance when one is set, otherwise the
        // base class default.
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().animations.documentFragment.animationEnter;
        }
        return super.getEnterAnimation();
    }

    @Override
    protected int getExitAnimation() {
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().animations.documentFragment.animationExit;
        }
        return super.getExitAnimation();
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layoutMapper.getFragments().getDocumentFragmentLayoutId(),
                container, false);
    }

    @Override
    protected void initializeViews() {
        // Runs after resetSdkViewsToDefaultParams, so these GONE settings override the VISIBLE
        // defaults set there.
        confirmButton.setVisibility(View.GONE);
        declineButton.setVisibility(View.GONE);
        corruptFileTitle.setVisibility(View.GONE);
        corruptFileTitle.setText(R.string.dsssdk_error_rendering_pdf);

        // When certificates must be checked, the screen is not set up until the certificate list
        // arrives. A network error closes the operation with that error instead.
        if (viewModel.getCheckCertificate()) {
            // получаем список сертификатов, тк они нужны для проверки
            DSSCertificatesManager.listCertificates(viewModel.user,
                    new DSSCertificatesNetworkCallback() {
                        @Override
                        public void success(DSSCertificate[] certificates) {
                            showStateViews(certificates);
                        }

                        @Override
                        public void error(DSSNetworkError error) {
                            viewModel.closeWithError(error);
                        }
                    });
        } else {
            // Certificates are passed as null when no certificate check is done; they are only
            // consulted when getCheckCertificate is true.
            showStateViews(null);
        }


    }

    @Override
    protected DSSError mapViews() {
        // findViewById casts to the field's type, so a custom layout with a view of the wrong
        // class lands in the catch and returns an error whose non-zero type makes the base class
        // close with it.
        try {
            toolbar = rootView.findViewById(R.id.dsssdk_toolbar);
            questionIcon = rootView.findViewById(R.id.dsssdk_icon_question);
            downloadIcon = rootView.findViewById(R.id.dsssdk_icon_download_original_document);
            progressBar = rootView.findViewById(R.id.dsssdk_document_progress_bar);
            buttonsLayout = rootView.findViewById(R.id.dsssdk_buttons_layout);
            pagesRecyclerView = rootView.findViewById(R.id.dsssdk_recycler_view_pages);
            corruptFileTitle = rootView.findViewById(R.id.dsssdk_title_corrupt_file);
            confirmButton = rootView.findViewById(R.id.dsssdk_button_confirm_operation);
            declineButton = rootView.findViewById(R.id.dsssdk_button_decline_operation);
        } catch (ClassCastException e) {
            final String logMsg = "Error custom mapping view";
            AppLogger.logErrorException(LOG_TAG, logMsg, e);
            return new DSSError(41);
        }

        // Nine views are checked, so a layout missing any one of them fails the mapping.
        return checkMappingAllSdkViews(
                toolbar,
                questionIcon,
                downloadIcon,
                progressBar,
                buttonsLayout,
                pagesRecyclerView,
                corruptFileTitle,
                confirmButton,
                declineButton);
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        // Defaults before initializeViews and showStateViews adjust them per state.
        toolbar.setVisibility(View.VISIBLE);
        pagesRecyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        declineButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setAppearance(Appearance appearance) {
        // The buttons get the primary and secondary button styles, and the icons get their image
        // styles.
        appearance.applyTheme(toolbar);
        appearance.applyTheme(questionIcon, appearance.images.operationInfoIcon);
        appearance.applyTheme(downloadIcon, appearance.images.downloadOriginalDocument);
        appearance.applyTheme(progressBar, appearance.views.progressBar);
        appearance.applyTheme(confirmButton, appearance.buttons.primary);
        appearance.applyTheme(declineButton, appearance.buttons.secondary);
    }

    /**
     * Replaces the list and loader with the error text that initializeViews set on
     * corruptFileTitle.
     */
    public void setCorruptDocState() {
        pagesRecyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        corruptFileTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Настройка UI в зависимоти от состояния документов
     *
     * @param certificates Сертификаты для проверки проблемного сертификата
     */
    private void showStateViews(@Nullable DSSCertificate[] certificates) {
        // Only two state values are handled; any other value returns before the observer is
        // registered, so no pages load.
        if (viewModel.getStateValue() == 3) {

            // Falls back to a generic title when documentInfo is null or empty.
            if (viewModel.getCurrentDocument().documentInfo == null ||
                    viewModel.getCurrentDocument().documentInfo.isEmpty()) {
                toolbar.setTitle(R.string.dsssdk_title_view_operation);
            } else {
                toolbar.setTitle(viewModel.getCurrentDocument().documentInfo);
            }

            questionIcon.setVisibility(View.GONE);
            // Viewing an operation offers only the download icon, while viewing a document shows a
            // single sign button.
            if (viewModel.isShowingOperation()) {
                buttonsLayout.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
            } else { // showing document
                buttonsLayout.setVisibility(View.VISIBLE);

                confirmButton.setText(R.string.dsssdk_action_sign);
                confirmButton.setOnClickListener(this::onSignClick);

                // меняем отображение кнопок для подписи документа
                declineButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            }
        } else if (viewModel.getStateValue() == 2) {
            // меняем лейбл на кнопке
            final String certificateName = viewModel.getOperation().certificateId;

            // In this state the toolbar title is cleared, and the question icon is shown only when
            // the operation has a caption.
            toolbar.setTitle(null);
            questionIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);

            confirmButton.setText(R.string.dsssdk_action_confirm_operation);
            declineButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);

            confirmButton.setOnClickListener(this::onConfirmClick);
            declineButton.setOnClickListener(this::onDeclineClick);

            // если у операции есть описание
            if (!viewModel.getCaptionList().isEmpty()) {
                questionIcon.setVisibility(View.VISIBLE);
                questionIcon.setOnClickListener(this::onCaptionClick);
            } else {
                questionIcon.setVisibility(View.GONE);
            }

            // если проверяется сертификат и данный сертификат проблемный,
            // блокируем кнопку подтверждения операции
            if (viewModel.getCheckCertificate()) {
                // Only disables the confirm button; nothing in this method enables it again.
                if (viewModel.isProblemCertificate(certificateName, certificates)) {
                    confirmButton.setEnabled(false);
                }
            }
        } else {
            // неизвестное состояние, выходим
            AppLogger.logInfo(LOG_TAG,
                    "State not for this fragment, waiting for resolve next state");
            return;
        }

        toolbar.setNavigationIcon(R.drawable.dsssdk_icon_back);
        toolbar.setNavigationOnClickListener(this::onToolbarBackClick);

        // The loader stays visible until onDownloadedPagesChanged first sees a positive count.
        progressBar.setVisibility(View.VISIBLE);
        pagesRecyclerView.setVisibility(View.GONE);

        // сбрасываем адаптер
        pagesAdapter = null;
        // загружаем страницы
        viewModel.downloadPage(0);

        // устанавливаем обработчики
        downloadIcon.setOnClickListener(this::onDownloadDocClick);

        // LiveData delivers the current value to a new active observer, so pages that are already
        // counted build the adapter right away. The observer is tied to the view lifecycle, so it
        // stops when the view is destroyed.
        viewModel.getDownloadedPagesCountForCurrentDocument()
                .observe(this.getViewLifecycleOwner(), this::onDownloadedPagesChanged);
    }
}
