/*
 * Base activity that runs its screen from a view model. onCreate first checks that the coordinator
 * instance exists. It then lets the subclass build its layout, styles the system bars, gets or
 * initializes the view model, and finally observes its state and message streams. The three
 * reserved negative states show or hide a shared loader dialog or close the activity; every other
 * state hides the loader and is passed to onViewModelStateReceived. Fragment helpers add or
 * replace one fragment per container, tagged by the container ID. The back key and the loader
 * dialog's cancel both go to the view model's interrupt.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

/**
 * Subclasses supply the view model class and build their layout in onCreateDSSActivity. They react
 * in onViewModelStateReceived to every state other than -1, -2 and -3.
 */
abstract class BaseDssActivity<VIEW_MODEL extends DssViewModel> extends AppCompatActivity {
    /**
     * Assigned in onCreate only after onCreateDSSActivity returns, so it is still null inside that
     * callback.
     */
    protected FragmentManager fragmentManager;
    /**
     * Obtained through ViewModelProvider scoped to this activity, so a recreated activity gets the
     * same instance back; this is why onCreate checks isInitialized before initializing it.
     */
    protected VIEW_MODEL viewModel;

    protected abstract Class<VIEW_MODEL> getViewModelClass();
    protected abstract void onCreateDSSActivity();
    protected abstract void onViewModelStateReceived(int state);

    protected Fragment getCurrentFragment(int containerID) {
        return fragmentManager.findFragmentById(containerID);
    }

    protected VIEW_MODEL getViewModel() {
        return viewModel;
    }

    /**
     * Dismisses through the dialog's own tryDismiss and then also removes the fragment, so the tag
     * lookup in showLoaderDialog no longer finds it. If no loader is tagged, nothing happens.
     */
    protected void hideLoader() {
        Fragment dialog = fragmentManager.findFragmentByTag("dialog_loader_fragment_tag");
        if (dialog instanceof __ui_dialogs_DSSLoaderDialogFragment) {
            AppLogger.logDebug("DSSActivity", "Found loader dialog, hiding");
            ((__ui_dialogs_DSSLoaderDialogFragment) dialog).tryDismiss();
            fragmentManager.beginTransaction().remove(dialog).commit();
        }
    }

    protected boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The superclass is not called, so back never finishes the activity by default; what happens
     * is left to the view model's interrupt.
     */
    @Override
    public void onBackPressed() {
        AppLogger.logInfo("DSSActivity", " -- onBackPressed()");

        viewModel.interrupt();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked first; without the coordinator the activity finishes and returns before any
        // layout, view model or observer is set up.
        if (__ui_Coordinator.instance == null) {
            AppLogger.logError("DSSActivity", "__ui_Coordinator instance is lost");
            finish();
            return;
        }

        // Runs before fragmentManager is assigned and before the view model exists, so subclass
        // layout code must not rely on either.
        onCreateDSSActivity();

        // Logs every extra as key, runtime type and toString, so an extra mode=2 logs "mode:
        // [Integer] 2". Any exception is caught and logged, so this diagnostic never stops
        // creation.
        try {
            if (getIntent() != null) {
                AppLogger.logDebug("DSSActivity", "Activity is passed the intent: ");
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        AppLogger.logDebug("DSSActivity", key + ": " + (value == null ? "null" : "[" + value.getClass().getSimpleName() + "] " + value.toString()));
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSActivity", "Unexpected exception (while checking if the activity was passed any intent)", ex);
        }

        fragmentManager = getSupportFragmentManager();

        applySystemBarsAppearance();

        viewModel = new ViewModelProvider(this).get(getViewModelClass());

        // Initialization and resolveNextState run once per view model instance. On a recreated
        // activity the existing view model keeps its state and only the observers are attached
        // again.
        if (!viewModel.isInitialized()) {
            AppLogger.logDebug("DSSActivity", "Initializing new " + viewModel.getClass().getSimpleName());
            if (!viewModel.initialize(getIntent())) {
                AppLogger.logError("DSSActivity", "Initialization of " + getViewModelClass().getSimpleName() + " failed");
                // Returns without attaching observers, so this activity receives no states or
                // messages after a failed initialization.
                viewModel.closeWithError(new DSSError(36));
                return;
            }
            viewModel.setInitialized(true);
            viewModel.resolveNextState();
        } else {
            AppLogger.logDebug("DSSActivity", viewModel.getClass().getSimpleName() + " already initialized");
        }

        // Observers are tied to this activity's lifecycle and registered last, once the view model
        // is ready.
        viewModel.getState().observe(this, this::handleState);
        viewModel.getMessage().observe(this, this::handleMessage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item returns true, so the toolbar home button acts as back and all other items are
        // reported as handled without any action.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * The fragment's exit animation is used only when it is a DSS fragment with a non-zero value,
     * paired with R.anim.nothing as the enter animation; otherwise the removal is not animated.
     * Exceptions are logged and not rethrown.
     */
    protected void removeCurrentFragment(int containerID) {
        AppLogger.logDebug("DSSActivity", " -- removeCurrentFragment()");

        try {
            Fragment currentFragment = fragmentManager.findFragmentById(containerID);
            if (currentFragment != null) {
                int animID = 0;
                if (currentFragment instanceof __ui_fragments_DSSFragment) {
                    __ui_fragments_DSSFragment<?> dssFragment = (__ui_fragments_DSSFragment<?>) currentFragment;
                    animID = dssFragment.getExitAnimation();
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (animID != 0) {
                    transaction.setCustomAnimations(R.anim.nothing, animID);
                }
                transaction.remove(currentFragment).commit();

                Fragment fragment = fragmentManager.findFragmentById(containerID);
                if (fragment != null) {
                    AppLogger.logDebug("DSSActivity", "Previous fragment of type " + fragment.getClass().getSimpleName() + " found in given container");
                }
            } else {
                AppLogger.logWarn("DSSActivity", "No fragment found in target container to be removed");
            }
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSActivity", "Unexpected exception while removing fragment", ex);
        }
    }

    /**
     * Requests one permission with the fixed request code 100; the result arrives through the
     * activity's onRequestPermissionsResult.
     */
    public void requestPermission(String permission) {
        requestPermissions(new String[]{permission}, 100);
    }

    /**
     * With removeExistingFragment false, the call does nothing when the container already holds a
     * fragment of the same class; otherwise the new fragment is added on top. With true, any
     * existing fragment is replaced. The tag is the container ID in hex, for example 0x7f0a0012
     * gives "7f0a0012".
     */
    protected void showFragment(__ui_fragments_DSSFragment<?> fragment, int containerID, boolean removeExistingFragment) {
        try {
            int enterAnim = fragment.getEnterAnimation();
            // Default exit animation. It is kept unless an existing DSS fragment is being
            // replaced, in which case that fragment's own exit animation is used.
            int exitAnim = R.anim.nothing;

            AppLogger.logDebug("DSSActivity", "Showing fragment of type " + fragment.getClass().getSimpleName());

            Fragment currentFragment = fragmentManager.findFragmentById(containerID);
            AppLogger.logDebug("DSSActivity", "Current fragment is " + (currentFragment == null ? null : currentFragment.getClass().getSimpleName()));
            if (currentFragment != null && !removeExistingFragment && currentFragment.getClass().equals(fragment.getClass())) {
                AppLogger.logDebug("DSSActivity", fragment.getClass().getSimpleName() + " already exists, not adding a new one");
                return;
            }
            if (currentFragment != null && removeExistingFragment) {
                if (currentFragment instanceof __ui_fragments_DSSFragment) {
                    __ui_fragments_DSSFragment<?> dssFragment = (__ui_fragments_DSSFragment<?>) currentFragment;
                    exitAnim = dssFragment.getExitAnimation();
                }

                AppLogger.logDebug("DSSActivity", "Replacing existing fragment with a new one");
                fragmentManager.beginTransaction()
                        .setCustomAnimations(enterAnim, exitAnim)
                        .replace(containerID, fragment, Integer.toHexString(containerID))
                        .commit();
            } else {
                AppLogger.logDebug("DSSActivity", "Adding a new fragment without replacing any existing ones");
                fragmentManager.beginTransaction()
                        .setCustomAnimations(enterAnim, exitAnim)
                        .add(containerID, fragment, Integer.toHexString(containerID))
                        .commit();
            }
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSActivity", "Unexpected exception while showing fragment", ex);
        }
    }

    /**
     * Both methods post to the UI thread, so they can be called from background threads; their
     * duplicate checks run inside the posted call.
     */
    protected void showLoader() {
        runOnUiThread(this::showLoaderDialog);
    }

    protected void showMessage() {
        runOnUiThread(this::showMessageDialog);
    }

    /**
     * The tag lookup keeps at most one loader; a second call while one is tagged only logs a
     * warning.
     */
    private void showLoaderDialog() {
        Fragment currentDialog = fragmentManager.findFragmentByTag("dialog_loader_fragment_tag");
        if (currentDialog instanceof __ui_dialogs_DSSLoaderDialogFragment) {
            AppLogger.logWarn("DSSActivity", "Loader dialog is already shown, quitting");
            return;
        }

        __ui_dialogs_DSSLoaderDialogFragment dialog = new __ui_dialogs_DSSLoaderDialogFragment();
        // Cancelable, so the user can close it; cancel and dismiss from the listener both
        // interrupt the view model.
        dialog.setCancelable(true);
        dialog.setListener(new DialogInterface() {
            @Override
            public void cancel() {
                AppLogger.logDebug("DSSActivity", "Cancelling loader dialog");
                viewModel.interrupt();
            }

            @Override
            public void dismiss() {
                AppLogger.logDebug("DSSActivity", "Dismissing loader dialog");
                viewModel.interrupt();
            }
        });

        fragmentManager.beginTransaction()
                .add(dialog, "dialog_loader_fragment_tag")
                .commit();
    }

    private void showMessageDialog() {
        Fragment currentDialog = fragmentManager.findFragmentByTag("dialog_message_fragment_tag");
        if (currentDialog instanceof __ui_dialogs_DSSMessageDialogFragment) {
            AppLogger.logWarn("DSSActivity", "Message dialog is already shown, quitting");
            return;
        }

        DialogFragment dialog = new __ui_dialogs_DSSMessageDialogFragment();
        // Not cancelable, unlike the loader, so back or an outside touch does not close it.
        dialog.setCancelable(false);

        fragmentManager.beginTransaction()
                .add(dialog, "dialog_message_fragment_tag")
                .commit();
    }

    private void handleState(Integer state) {
        AppLogger.logDebug("DSSActivity", "Observed state: " + state);
        // Null is dropped before the switch, which would otherwise throw when unboxing the
        // Integer.
        if (state == null) {
            return;
        }
        switch (state) {
            case -2: // show loader
                showLoader();
                break;
            case -1: // close the activity
                finish();
                // Zero resources suppress the closing transition animation.
                overridePendingTransition(0, 0);
                break;
            case -3: // hide loader
                hideLoader();
                break;
            default:
                // Any ordinary state first hides the loader, then goes to the subclass.
                hideLoader();
                onViewModelStateReceived(state);
                break;
        }
    }

    /**
     * Only the arrival of a non-null message matters here; the message itself is not passed to the
     * dialog, and a message dialog already shown blocks a new one.
     */
    private void handleMessage(DialogMessageBuilder message) {
        AppLogger.logDebug("DSSActivity", "Observed message: " + message);
        if (message == null) {
            return;
        }
        showMessage();
    }

    /**
     * A zero colour resource leaves that bar untouched. Exceptions are logged, so styling problems
     * never abort onCreate.
     */
    private void applySystemBarsAppearance() {
        try {
            Window window = getWindow();
            Appearance appearance = _MyDssCore.getAppearance();
            if (appearance != null) {
                if (appearance.baseAppearance.navigationBarColor != 0) {
                    window.setNavigationBarColor(ResourcesCompat.getColor(getResources(), appearance.baseAppearance.navigationBarColor, null));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // The mask limits the change to the light navigation bit: value 0 clears
                        // it, value equal to the flag sets it, and other appearance bits stay as
                        // they are.
                        window.getInsetsController().setSystemBarsAppearance(
                                !appearance.baseAppearance.isLightNavigationBar ? 0 : WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        );
                    } else {
                        View rootView = window.getDecorView();
                        // The light navigation flag exists only from API 26, so on older versions
                        // only the colour is set.
                        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Reads the current flags and changes one bit, keeping the others; for
                            // example flags 0x2000 with the light navigation flag 0x10 set become
                            // 0x2010.
                            int flags = rootView.getWindowSystemUiVisibility();
                            if (appearance.baseAppearance.isLightNavigationBar) {
                                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; // LIGHT
                            } else {
                                flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; // DARK
                            }
                            rootView.setSystemUiVisibility(flags);
                        }
                    }
                }

                // Handled like the navigation bar, using the status bar colour, light flag and
                // mask.
                if (appearance.baseAppearance.statusBarColor != 0) {
                    window.setStatusBarColor(ResourcesCompat.getColor(getResources(), appearance.baseAppearance.statusBarColor, null));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.getInsetsController().setSystemBarsAppearance(
                                !appearance.baseAppearance.isLightStatusBar ? 0 : WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        );
                    } else {
                        View rootView = window.getDecorView();
                        if (rootView != null) {
                            int flags = rootView.getWindowSystemUiVisibility();
                            if (appearance.baseAppearance.isLightStatusBar) {
                                flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // LIGHT
                            } else {
                                flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // DARK
                            }
                            rootView.setSystemUiVisibility(flags);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSActivity", "Caught exception while adjusting status and navigation bars", ex);
        }
    }
}
