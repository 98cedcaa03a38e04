/*
 * Narrows the base activity to a single fragment container, R.id.fragment_container, in a layout
 * inflated and themed here. Every fragment helper and each window focus change is routed to
 * whatever fragment sits in that container.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.View;

import androidx.fragment.app.Fragment;

import ru.zaltevio.mydss.sdk.v2.utils.DSSFragmentOnFocusListenable;

abstract class SingleFragmentActivity<VIEW_MODEL extends DssViewModel> extends BaseDssActivity<VIEW_MODEL> {
    protected Fragment getCurrentFragment() {
        return getCurrentFragment(R.id.fragment_container);
    }

    @Override
    protected void onCreateDSSActivity() {
        // The theme is applied to the inflated root before setContentView; with no appearance, the
        // layout is used as inflated.
        View rootView = getLayoutInflater().inflate(R.layout.dsssdk_activity_single_fragment, null, false);
        Appearance appearance = _MyDssCore.getAppearance();
        if (appearance != null) {
            appearance.applyTheme(rootView, appearance.views.main);
        }
        setContentView(rootView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only fragments implementing DSSFragmentOnFocusListenable get the change; other fragments
        // and an empty container are ignored.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DSSFragmentOnFocusListenable) {
            ((DSSFragmentOnFocusListenable) fragment).onWindowFocusChanged(hasFocus);
        }
    }

    protected void removeCurrentFragment() {
        removeCurrentFragment(R.id.fragment_container);
    }

    /**
     * Replaces any fragment already in the container.
     */
    protected void showFragment(__ui_fragments_DSSFragment<?> fragment) {
        showFragment(fragment, R.id.fragment_container, true);
    }

    /**
     * Adds on top of the current fragment, unless that fragment has the same class, in which case
     * nothing is shown.
     */
    protected void showFragmentAboveExisting(__ui_fragments_DSSFragment<?> fragment) {
        showFragment(fragment, R.id.fragment_container, false);
    }
}
