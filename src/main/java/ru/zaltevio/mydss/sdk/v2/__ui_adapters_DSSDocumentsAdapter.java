/*
 * Binds operation documents into list rows for the operation fragment. Each row shows an optional
 * HTML snippet, plus either a details button (one view type available) or a menu icon (both
 * available). It also shows a selection checkbox when the fragment's view model allows selection.
 * Clicks go back to the fragment or its view model: open the document, show its menu, or toggle
 * its selection. Row layouts come from the layout mapper, so the holder checks that the custom
 * layout provides every needed view before binding.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * Generic base supplies items, fragment, context and layoutMapper used throughout.
 */
final class __ui_adapters_DSSDocumentsAdapter extends
        ItemListAdapter<DSSOperation.DSSDocument,
                __ui_fragments_DSSOperationFragment,
                __ui_adapters_DSSDocumentsAdapter.DSSDocumentViewHolder> {
    protected __ui_adapters_DSSDocumentsAdapter(List<
            DSSOperation.DSSDocument> items, __ui_fragments_DSSOperationFragment fragment) {
        super(items, fragment);

    }

    @Override
    public DSSDocumentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row layout id comes from the mapper, so a host-supplied custom layout may replace
        // the default.
        return new DSSDocumentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                layoutMapper.getListItems().getDocumentItemLayoutId(), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(DSSDocumentViewHolder holder, int position) {
        // A holder whose layout lacks any required view is left unbound, with only an error
        // logged.
        if (!holder.selected) {
            AppLogger.logError("DSSDocumentsAdapter", "Error custom mapping view: view not found");
            return;
        }

        Appearance appearance = _MyDssCore.getAppearance();

        DSSOperation.DSSDocument document = items.get(position);

        if (document.snippet != null) {
            holder.documentWebView.setClickable(false);
            holder.documentWebView.setVisibility(View.VISIBLE);
            // Loaded with a null base URL as UTF-8 HTML; the WebView is not clickable, so the
            // snippet is display-only.
            holder.documentWebView
                    .loadDataWithBaseURL(null, document.snippet, "text/html; charset=UTF-8",
                            "utf-8", null);
        } else {
            holder.documentWebView.setVisibility(View.GONE);
        }

        // A single way to open the document: show the button, both ways: show the menu
        if ((document.printableViewAvailable && !document.rawViewAvailable)
                || (!document.printableViewAvailable && document.rawViewAvailable)) {
            // For example, a printable-only document shows this button, and a click opens it with
            // rawViewAvailable false, meaning the printable view.
            holder.moreDetailsButton.setVisibility(View.VISIBLE);
            holder.moreDetailsButton.setOnClickListener(v -> onDocumentClick(document, v));
            if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(holder.moreDetailsButton, appearance.buttons.documentSnippet);
            }
        } else {
            holder.moreDetailsButton.setVisibility(View.GONE);
        }

        // With both views available, the menu lets the user pick one; with neither, both the
        // button and the icon stay hidden.
        if (document.printableViewAvailable && document.rawViewAvailable) {
            holder.menuIcon.setVisibility(View.VISIBLE);
            holder.menuIcon.setOnClickListener(v -> onMenuClick(document, v));
            if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(holder.menuIcon, appearance.images.dotsForOperations);
            }
        } else {
            holder.menuIcon.setVisibility(View.GONE);
        }

        // Checkboxes show only when an operation is shown with selection enabled. Each bind
        // restores the box state and tags it with the document id.
        if (fragment.getViewModel().isShowingOperation() &&
                fragment.getViewModel().isSelectionEnabled()) {
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // Checked state is rebuilt from the view model's selection on every bind, so recycled
            // rows don't carry another document's check mark.
            holder.checkBox.setChecked(fragment.getViewModel().getSelectedDocuments().contains(document));
            holder.checkBox.setTag(document.id);
            holder.checkBox.setOnClickListener(v -> onCheckboxClick(document, holder, v));
            if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(holder.checkBox, appearance.buttons.checkBoxes);
            }
        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }

        // The WebView is themed even with a custom layout, while the row container follows the
        // mapper rule.
        if (appearance != null) {
            if (!layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(holder.contentView, appearance.views.documentPreview);
            }
            appearance.applyTheme(holder.documentWebView, appearance.views.documentPreview);
        }
    }

    /**
     * Holds the five row views; selected is true only when the layout provided all of them.
     */
    protected static final class DSSDocumentViewHolder extends DssViewHolder {
        private WebView documentWebView;
        private AppCompatTextView moreDetailsButton;
        private AppCompatImageView menuIcon;
        private CheckBox checkBox;
        private View checkLayout;

        public DSSDocumentViewHolder(View itemView) {
            super(itemView);
            try {
                documentWebView = itemView.findViewById(R.id.dsssdk_webview_document);
                moreDetailsButton = itemView
                        .findViewById(R.id.dsssdk_document_button_more_details);
                menuIcon = itemView.findViewById(R.id.dsssdk_icon_menu);
                checkBox = itemView.findViewById(R.id.dsssdk_checkbox_document);
                checkLayout = itemView.findViewById(R.id.dsssdk_layout_check_document);
            } catch (ClassCastException e) {
                AppLogger.logErrorException("DSSDocumentsAdapter", "Error custom mapping view", e);
                selected = false;
            }

            // This final assignment decides selected from whether every lookup found a view.
            selected = isMappingAllSdkViews(documentWebView, moreDetailsButton, menuIcon,
                    checkBox, checkLayout);
        }
    }

    private void onDocumentClick(
            DSSOperation.DSSDocument doc, View v) {
        // The second argument picks the raw view whenever it exists, matching the single-view case
        // that shows this button.
        fragment.getViewModel().openDocument(doc, doc.rawViewAvailable);
    }

    private void onCheckboxClick(DSSOperation.DSSDocument doc,
            DSSDocumentViewHolder holder, View v) {
        // isChecked is read after the click has toggled the box, so it is the new state.
        fragment.processDocumentSelection(doc, holder.checkBox.isChecked());
    }

    private void onMenuClick(DSSOperation.DSSDocument doc, View v) {
        // Plays the empty-named animation on the icon before the fragment shows the menu anchored
        // to it.
        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.nothing));
        fragment.showDocumentMenu(doc, v);
    }

}
