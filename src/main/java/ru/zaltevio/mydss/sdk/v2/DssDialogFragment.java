/*
 * Base for the SDK's full-screen dialogs. onCreateDialog takes the host activity's view model from
 * an activity-scoped ViewModelProvider, so the dialog and activity share one instance. It then
 * calls the subclass hooks in order: getRootView, mapViews, resetSdkViewsToDefaultParams,
 * initializeViews. After that it styles the window from the global Appearance: system bar colors
 * and light-bar flags, background and animations. A loader dialog with the plain progress bar
 * keeps the normal bar colors and uses the loader background. A cancel is also forwarded to an
 * optional DialogInterface registered with setListener.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * Subclasses must supply the root view, view mapping and default-reset hooks. The host must be a
 * BaseDssActivity whose view model class matches VIEW_MODEL.
 */
abstract class DssDialogFragment<VIEW_MODEL extends DssViewModel>
        extends DialogFragment
{
    /**
     * A view model providing data for displaying.
     */
    VIEW_MODEL viewModel;

    /**
     * Root view of the dialog.
     */
    protected View rootView;

    /**
     * A layout mapper with default behavior to get layout elements' ids.
     */
    protected LayoutMapper layoutMapper = MyDss.getLayoutsMapper();

    /**
     * A reference to dialog interface for further operations with it.
     */
    private DialogInterface dialogListener;

    /**
     * Colors the status and navigation bars and switches their icons between light and dark. A
     * null window or appearance is only logged, and the bars are left as they are.
     */
    private void applySystemBarColors(Window window, Appearance appearance) {
        if (window == null) {
            AppLogger.logWarn(
                    "DSSDialogFragment",
                    "Window is null, cannot customize colors for bars"
            );

        } else if (appearance == null) {
            AppLogger.logWarn(
                    "DSSDialogFragment",
                    "Appearance is null, cannot customize colors for bars"
            );

        } else {
            int statusColor, navbarColor;
            boolean isLightStatusBar, isLightNavigationBar;
            // Only a plain loader takes the ordinary screen bar colors, so it does not look like a
            // dialog. Every other case uses the dialog-specific colors.
            if (this instanceof __ui_dialogs_DSSLoaderDialogFragment &&
                    appearance.plainProgressBarUsed
            ) {
                AppLogger.logDebug(
                        "DSSDialogFragment",
                        "Plain loader is used, status and navigation bars will " +
                                "be painted in usual colors"
                );

                statusColor = appearance.baseAppearance.statusBarColor;
                navbarColor = appearance.baseAppearance.navigationBarColor;
                isLightStatusBar = appearance.baseAppearance.isLightStatusBar;
                isLightNavigationBar = appearance.baseAppearance.isLightNavigationBar;
            } else {
                statusColor = appearance.baseAppearance.statusBarColorForDialogs;
                navbarColor = appearance.baseAppearance.navigationBarColorForDialogs;
                isLightStatusBar = appearance.baseAppearance.isLightStatusBarForDialogs;
                isLightNavigationBar = appearance.baseAppearance.isLightNavigationBarForDialogs;
            }

            try {
                // The window must draw system bar backgrounds itself, or the color calls below
                // have no visible effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // A color of 0 means no color is configured, so the navigation bar is left
                // untouched, light-icon flag included.
                if (navbarColor != 0) {
                    // Let's set the color for the navigation bar and adapt
                    // the text color if needed.
                    window.setNavigationBarColor(ResourcesCompat.getColor(
                            getResources(), navbarColor, null));
                    // Devices Android 11+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // The second argument is the mask. Passing the flag or 0 as the value sets
                        // or clears only the light-navigation bit and leaves the other appearance
                        // bits alone.
                        window.getInsetsController().setSystemBarsAppearance(
                                isLightNavigationBar ?
                                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0,
                                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        );
                    } else {
                        // Devices before Android 11, Oreo and newer only
                        View view = window.getDecorView();
                        // The light-navigation flag exists from Oreo on. Below that, only the bar
                        // color is applied.
                        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The current flags are read first so that only the one light bit is
                            // added or removed.
                            int flags = view.getWindowSystemUiVisibility();
                            if (isLightNavigationBar)
                                view.setSystemUiVisibility(flags |
                                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                            else view.setSystemUiVisibility(flags  &
                                    ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        }
                    }
                }
                // Same scheme as the navigation bar: 0 skips the status bar entirely.
                if (statusColor != 0) {
                    // Let's set the color for the status bar and adapt the text
                    // color of the status bar if needed.
                    window.setStatusBarColor(ResourcesCompat.getColor(
                            getResources(), statusColor, null));
                    // Devices Android 11+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.getInsetsController().setSystemBarsAppearance(
                                isLightStatusBar ?
                                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        );
                    } else {
                        // Devices before Android 11
                        View view = window.getDecorView();
                        // The light-status flag is set by OR and cleared by AND-NOT on the current
                        // flags, so the other visibility bits stay unchanged.
                        if (view != null) {
                            int flags = view.getWindowSystemUiVisibility();
                            if (isLightStatusBar)
                                view.setSystemUiVisibility(flags |
                                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            else view.setSystemUiVisibility(flags &
                                    ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logErrorException(
                        "DSSDialogFragment",
                        "Caught exception trying to customize dialog window",
                        e
                );
            }
        }
    }

    /**
     * Returns the dialog window animation style. -1 is mapped to 0, and a missing appearance also
     * yields 0, which the caller treats as "no animation".
     */
    protected int getAnimations() {
        Appearance appearance = _MyDssCore.getAppearance();

        int animations = 0;
        if (appearance != null) {
            if (appearance.animations.dialogs.windowAnimations != -1)
                animations = appearance.animations.dialogs.windowAnimations;
        }

        return animations;
    }

    /**
     * Unchecked cast: a host that is not a BaseDssActivity throws ClassCastException in
     * onCreateDialog.
     */
    protected BaseDssActivity<VIEW_MODEL> getHostActivity() {
        return (BaseDssActivity<VIEW_MODEL>) getActivity();
    }

    /**
     * Subclasses override this to bind data and listeners. It runs after mapping and reset, so all
     * views are already present.
     */
    protected void initializeViews() {
        AppLogger.logInfo(
                "DSSDialogFragment",
                "Default implementation of initializeViews() - nothing is done"
        );
    }

    /**
     * Check views and write error log if any view is missing.
     *
     * @param views views to be checked.
     *
     * @return true if all views are not null.
     */
    protected boolean isMappingAllSdkViews(View... views) {
        // Stops at the first null view and returns false. Earlier views are logged by resource
        // name, so the log shows how far mapping got.
        for (View view : views) {
            if (view == null) {
                AppLogger.logError(
                        "DSSDialogFragment",
                        "Error custom mapping view: view not found"
                );
                return false;
            }

            AppLogger.logDebug(
                    "DSSDialogFragment",
                    "Mapping view ok: " + getResources().getResourceName(view.getId())
            );
        }
        return true;
    }

    /**
     * Also cancels the registered listener, if any, so the owner learns the dialog was dismissed
     * by back or an outside touch.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        if (dialogListener != null)
            dialogListener.cancel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Get local appearance once to use it in different places
        Appearance appearance = _MyDssCore.getAppearance();

        // The Dialog is created directly with the SDK style, not from a builder. This gives full
        // control over the content and window.
        Dialog dialog = new Dialog(getActivity(), R.style.dsssdk_DialogFragment);

        // Initialize view model
        viewModel = (VIEW_MODEL) new ViewModelProvider(requireActivity())
                .get(getHostActivity().getViewModelClass());

        // Get rootView before mapping views
        rootView = getRootView(getHostActivity().getLayoutInflater());

        // Map views to use them in dialog
        if (!mapViews()) {
            AppLogger.logError(
                    "DSSDialogFragment",
                    "Error custom mapping view"
            );
            // If mapping fails, an empty dialog is returned: no content view is set and no window
            // styling or initializeViews runs.
            return dialog;
        }

        // Reset SDK views to default params
        resetSdkViewsToDefaultParams();

        // Setting views and listeners
        initializeViews();

        // requestWindowFeature must be called before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        // Setup layout params
        Window window = dialog.getWindow();
        if (window != null) {
            AppLogger.logDebug(
                    "DSSDialogFragment",
                    "Setting up dialog layout"
            );
            try {
                // The appearance read once at the start is reused here, so bars and background
                // stay consistent within one dialog.
                applySystemBarColors(window, appearance);

                // Set the window background depending on the dialog type
                if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                    if (this instanceof __ui_dialogs_DSSLoaderDialogFragment &&
                            appearance.plainProgressBarUsed) {
                        window.setBackgroundDrawableResource(
                                appearance.views.loader.backgroundColor
                        );

                    } else {
                        // A background color of 0 means none is configured, so the transparent
                        // default is used.
                        if (appearance.views.dialogs.backgroundColor != 0) {
                            window.setBackgroundDrawableResource(
                                    appearance.views.dialogs.backgroundColor
                            );
                        } else {
                            window.setBackgroundDrawableResource(
                                    R.color.dsssdk_colorDialogTransparent
                            );
                        }
                    }
                } else {
                    window.setBackgroundDrawableResource(
                            R.color.dsssdk_colorDialogTransparent
                    );
                }

                // Set fullscreen window
                window.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                // Set transition animation if transition is defined
                if (getAnimations() != -1 && getAnimations() != 0)
                    window.setWindowAnimations(getAnimations());

            } catch (Exception e) {
                AppLogger.logErrorException(
                        "DSSDialogFragment",
                        "Caught exception trying to customize dialog window",
                        e
                );
            }
        }

        // The window is styled only when getWindow is non-null. Otherwise the dialog keeps its
        // style defaults.
        return dialog;
    }

    /**
     * Called once per dialog creation, before mapViews. It must return a new view tree for
     * setContentView.
     */
    protected abstract View getRootView(LayoutInflater inflater);

    /**
     * Must find every required view under rootView and return false if any is missing.
     * isMappingAllSdkViews helps with that.
     */
    protected abstract boolean mapViews();

    /**
     * Stores the interface that onCancel will cancel. Passing null turns the forwarding off.
     */
    protected void setListener(DialogInterface dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Runs after a successful mapViews and before initializeViews, so the defaults are applied
     * before any data is bound.
     */
    protected abstract void resetSdkViewsToDefaultParams();

    protected void tryDismiss() {
        AppLogger.logDebug(
                "DSSDialogFragment",
                "tryDismiss()"
        );
        // dismiss can throw when the fragment is not in a state to commit, for example after state
        // saving. Such failures are logged instead of crashing.
        try {
            dismiss();
        } catch (Exception e) {
            AppLogger.logErrorException(
                    "DSSDialogFragment",
                    "Exception caught dismissing the dialog",
                    e
            );
        }
    }

}
