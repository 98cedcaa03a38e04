/*
 * Builds a loading dialog from the layout the layout mapper names, binds its four views, then
 * shows either the bare spinner or the framed layout with a description and a bar. mapViews fills
 * the four fields and reports whether every one was found. resetSdkViewsToDefaultParams and
 * initializeViews use those fields without null checks, so they depend on a mapping that
 * succeeded. Theming comes only from the shared appearance, and only when the SDK's own layout is
 * in use; the window animation style comes from that appearance as well.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Loading dialog in two forms: a plain spinner alone, or a layout with a description and a
 * progress bar.
 */
public final class __ui_dialogs_DSSLoaderDialogFragment extends DssDialogFragment<DssViewModel> {
    /**
     * Frame of the full form, holding the description and the progress bar; hidden in the plain
     * form.
     */
    private ConstraintLayout loaderLayout;
    /**
     * Spinner that stands alone in the plain form.
     */
    private ProgressBar plainProgressBar;
    private TextView descriptionText;
    private ProgressBar progressBar;

    @Override
    protected void initializeViews() {
        Appearance appearance = _MyDssCore.getAppearance();

        // The appearance picks the plain or full form in both branches, and without an appearance
        // the full form shows. Only the SDK layout gets themed.
        if (!layoutMapper.isLayoutMapperUsed()) {
            if (appearance != null && appearance.isPlainProgressBarUsed()) {
                AppLogger
                        .logDebug("DSSLoaderDialogFragment", "Showing plain loader, used " +
                                "appearance");
                // The plain form themes the whole root, since no dialog layout is visible around
                // it.
                appearance.applyTheme(rootView, appearance.views.loader);
                loaderLayout.setVisibility(View.GONE);
                plainProgressBar.setVisibility(View.VISIBLE);
                appearance.applyTheme(plainProgressBar, appearance.views.progressBar);
            } else {
                AppLogger
                        .logDebug("DSSLoaderDialogFragment", "Showing full loader, used appearance");
                loaderLayout.setVisibility(View.VISIBLE);
                plainProgressBar.setVisibility(View.GONE);
                // This branch is also reached with no appearance at all, so the theming needs its
                // own null check here.
                if (appearance != null) {
                    appearance.applyTheme(loaderLayout, appearance.views.modal);
                    appearance.applyTheme(descriptionText, appearance.labels.modalDescription);
                    appearance.applyTheme(progressBar, appearance.views.progressBar);
                }
            }
        } else {
            // In a custom layout only visibility changes. Nothing is themed, so the custom root
            // keeps its own background in either form.
            if (appearance != null && appearance.isPlainProgressBarUsed()) {
                AppLogger
                        .logDebug("DSSLoaderDialogFragment", "Showing plain loader, used custom " +
                                "layout");
                loaderLayout.setVisibility(View.GONE);
                plainProgressBar.setVisibility(View.VISIBLE);
            } else {
                AppLogger
                        .logDebug("DSSLoaderDialogFragment", "Showing full loader, used custom " +
                                "layout");
                loaderLayout.setVisibility(View.VISIBLE);
                plainProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean mapViews() {
        // findViewById casts to each field's type, so a view of another class under one of these
        // ids throws ClassCastException here.
        try {
            loaderLayout = rootView.findViewById(R.id.dsssdk_loader_layout);
            plainProgressBar = rootView.findViewById(R.id.dsssdk_plain_loader_progress_bar);
            descriptionText = rootView.findViewById(R.id.dsssdk_loader_description);
            progressBar = rootView.findViewById(R.id.dsssdk_loader_progress_bar);
        } catch (ClassCastException e) {
            AppLogger.logErrorException("DSSLoaderDialogFragment", "Error custom mapping view", e);
            // A failed cast ends the mapping at once, and the fields after it are left as they
            // were.
            return false;
        }
        // All four views must map, even those the chosen form keeps hidden.
        return isMappingAllSdkViews(loaderLayout, plainProgressBar, descriptionText, progressBar);
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        // Both forms start hidden and the description goes back to the default loading text. Which
        // form becomes visible is set by initializeViews.
        loaderLayout.setVisibility(View.GONE);
        descriptionText.setText(R.string.dsssdk_label_loading);
        descriptionText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        plainProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected View getRootView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout_ attributes are not resolved against a
        // container.
        return inflater.inflate(layoutMapper.getDialogs().getLoaderDialogLayoutId(), null);
    }

    @Override
    protected int getAnimations() {
        Appearance appearance = _MyDssCore.getAppearance();
        if (appearance != null) {
            // Any value other than -1 is returned as it is, including 0.
            int animations = appearance.animations.loader.windowAnimations;
            // -1 counts as no animation style set, and 0 is returned instead.
            if (animations != -1) {
                return animations;
            }
        }
        // Also reached when no appearance is set, giving 0 in that case too.
        return 0;
    }
}
