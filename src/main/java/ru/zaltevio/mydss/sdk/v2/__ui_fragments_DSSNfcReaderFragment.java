/*
 * Shows the state of an NFC tag read: a toolbar with back navigation, a label, an icon and a
 * loader. setReadState switches between a waiting look (instruction text, connect icon, loader
 * hidden) and a reading look (reading text, read icon, loader shown). Only the toolbar and loader
 * must be present in the layout, so every use of the label and icon is null-checked.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

/**
 * Фрагмент, реализующий отображение текущего статуса чтения NFC метки
 */
public final class __ui_fragments_DSSNfcReaderFragment extends __ui_fragments_DSSFragment<NfcModel> {

    private static final String LOG_TAG = "DSSNfcReaderFragment";

    private Toolbar toolbar;
    private TextView nfcLabel;
    private AppCompatImageView nfcIcon;
    private ProgressBar loaderBar;

    // ACTIONS

    private void hideKeyboard() {
        // Hides the soft keyboard through the fragment view's root window token. If the view or
        // activity is gone, the exception is logged instead of crashing.
        try {
            final View focusedView = this.getView().getRootView();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager)requireActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        } catch (IllegalStateException | NullPointerException e) {
            AppLogger.logErrorException(LOG_TAG, "Soft keyboard not hide", e);
        }
    }

    private void onBackClick(View v) {
        getHostActivity().onBackPressed();
    }

    // END ACTIONS

    @Override
    protected int getEnterAnimation() {
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().animations.fragmentTransition.animationEnter;
        }
        return super.getEnterAnimation();
    }

    @Override
    protected int getExitAnimation() {
        if (_MyDssCore.getAppearance() != null) {
            return _MyDssCore.getAppearance().animations.fragmentTransition.animationExit;
        }
        return super.getExitAnimation();
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layoutMapper.getFragments().getNfcReaderLayoutId(), container,false);
    }

    @Override
    protected void initializeViews() {
        // UI
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.dsssdk_icon_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        // Posted so the keyboard is hidden once the view is attached to a window and has a token.
        toolbar.post(this::hideKeyboard);
    }

    @Override
    protected DSSError mapViews() {
        try {
            toolbar = rootView.findViewById(R.id.dsssdk_toolbar);
            nfcIcon = rootView.findViewById(R.id.dsssdk_icon_nfc);
            nfcLabel = rootView.findViewById(R.id.dsssdk_label_nfc);
            loaderBar = rootView.findViewById(R.id.dsssdk_loader_progress_bar);
        } catch (ClassCastException e) {
            final String logMsg = "Error custom mapping view";
            AppLogger.logErrorException(LOG_TAG, logMsg, e);
            return new DSSError(41);
        }

        // The label and icon are left out of the check, so layouts without them still map with
        // type 0.
        return checkMappingAllSdkViews(toolbar, loaderBar);
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        toolbar.setVisibility(View.VISIBLE);
        // The loader starts hidden until setReadState(true) shows it.
        loaderBar.setVisibility(View.GONE);
    }

    @Override
    protected void setAppearance(Appearance appearance) {
        appearance.applyTheme(toolbar);
        if (nfcLabel != null) {
            appearance.applyTheme(nfcLabel, appearance.labels.h1);
        }
        // Themed here with the loader style; setReadState(true) re-themes it with the progress bar
        // style.
        appearance.applyTheme(loaderBar, appearance.views.loader);
        if (nfcIcon != null) {
            appearance.applyTheme(nfcIcon, appearance.images.nfcConnect);
        }
    }

    /**
     * Public, so callers outside this class can switch the look; it needs mapped views, so it must
     * run after onViewCreated.
     */
    public void setReadState(boolean readState) {
        if (readState) {
            loaderBar.setVisibility(View.VISIBLE);
            if (nfcLabel != null) {
                nfcLabel.setText(R.string.dsssdk_label_read_nfc);
            }

            if (_MyDssCore.getAppearance() != null) {
                final Appearance appearance = _MyDssCore.getAppearance();
                appearance.applyTheme(loaderBar, appearance.views.progressBar);
                if (nfcIcon != null) {
                    appearance.applyTheme(nfcIcon, appearance.images.nfcRead);
                }
            }
        } else {
            loaderBar.setVisibility(View.GONE);
            if (nfcLabel != null) {
                nfcLabel.setText(R.string.dsssdk_label_scan_instruction);
            }

            if (_MyDssCore.getAppearance() != null) {
                final Appearance appearance = _MyDssCore.getAppearance();
                if (nfcIcon != null) {
                    appearance.applyTheme(nfcIcon, appearance.images.nfcConnect);
                }
            }
        }
    }

}
