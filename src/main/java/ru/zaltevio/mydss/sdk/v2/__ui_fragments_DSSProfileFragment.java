/*
 * Shows a confirmation screen for either a profile change or a waiting new device, choosing by the
 * runtime type of viewModel. mapViews fills five view fields and returns a mapping error.
 * initializeViews then uses those fields to build sorted ProfileItem rows, set the title and wire
 * the two buttons. Clicks go back to the view model: confirm or decline for the profile case,
 * approve or reject followed by processDevice for the device case.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

public final class __ui_fragments_DSSProfileFragment
        extends __ui_fragments_DSSFragment<QrScannerViewModel> {

    private static final String TAG = "DSSProfileFragment";

    private Toolbar toolbar;
    private TextView titleView;
    private RecyclerView profileList;
    private AppCompatTextView confirmButton;
    private AppCompatTextView declineButton;

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(layoutMapper.getFragments().getProfileFragmentLayoutId(), group, false);
    }

    /**
     * Each animation comes from the appearance's profileFragment entry when an appearance exists.
     * Otherwise the base class default is used.
     */
    @Override
    protected int getEnterAnimation() {
        return _MyDssCore.getAppearance() != null
                ? _MyDssCore.getAppearance().animations.profileFragment.animationEnter
                : super.getEnterAnimation();
    }

    @Override
    protected int getExitAnimation() {
        return _MyDssCore.getAppearance() != null
                ? _MyDssCore.getAppearance().animations.profileFragment.animationExit
                : super.getExitAnimation();
    }

    @Override
    protected void initializeViews() {
        // The toolbar title is cleared so that only titleView shows a heading.
        toolbar.setTitle(null);
        toolbar.setNavigationIcon(R.drawable.dsssdk_icon_back);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        profileList.setHasFixedSize(true);
        profileList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        final List<__ui_adapters_DSSProfileInfoAdapter.ProfileItem> list = new ArrayList<>();
        // The profile must be a JSON string with "keys" and "values" objects. For example,
        // {"keys":{"a":"Label"},"values":{"a":"X"}} gives ProfileItem("a","Label","X"). A key with
        // no entry in "values" is skipped. If either object is absent, no rows are added.
        if (viewModel instanceof __ui_viewmodels_DSSCommonViewModel) {
            titleView.setText(R.string.dsssdk_title_confirm_profile);
            try {
                final JSONObject user = new JSONObject(viewModel.user.profile);
                if (user.has("keys") && user.has("values")) {
                    final JSONObject keys = user.getJSONObject("keys");
                    final JSONObject values = user.getJSONObject("values");
                    final Iterator<String> keysIterator = keys.keys();
                    while (keysIterator.hasNext()) {
                        final String key = keysIterator.next();
                        if (values.has(key)) {
                            list.add(new __ui_adapters_DSSProfileInfoAdapter.ProfileItem(
                                    key,
                                    keys.getString(key),
                                    values.getString(key)));
                        }
                    }
                }
            } catch (Exception e) {
                // Rows added before the failure stay in the list, and the raw profile string is
                // appended as one more row with empty id and label.
                AppLogger.logError(TAG, "Failed to parse profile, showing raw data");
                list.add(new __ui_adapters_DSSProfileInfoAdapter.ProfileItem("", "", viewModel.user.profile));
            }
        } else if (viewModel instanceof __ui_viewmodels_DSSAwaitingDeviceViewModel) {
            titleView.setText(R.string.dsssdk_title_confirm_awaiting_device);
            // For a waiting device, each printable-data key serves as both the item id and its
            // label.
            final HashMap<String, String> data = ((__ui_viewmodels_DSSAwaitingDeviceViewModel) viewModel)
                    .qrCodeNewDevice.getPrintableData();
            for (final String key: data.keySet()) {
                list.add(new __ui_adapters_DSSProfileInfoAdapter.ProfileItem(key, key, data.get(key)));
            }
        }
        // HashMap iteration order is unspecified, so sorting by ProfileItem's natural order gives
        // a stable row order for both branches.
        Collections.sort(list);
        profileList.setAdapter(new __ui_adapters_DSSProfileInfoAdapter(list, this));

        // If viewModel is neither type, the list stays empty and the buttons keep their layout
        // text and get no listeners.
        if (viewModel instanceof __ui_viewmodels_DSSCommonViewModel) {
            confirmButton.setText(R.string.dsssdk_action_confirm_profile);
            confirmButton.setOnClickListener(this::onConfirmClicked);
            declineButton.setText(R.string.dsssdk_action_cancel);
            declineButton.setOnClickListener(this::onDeclineClicked);
        } else if (viewModel instanceof __ui_viewmodels_DSSAwaitingDeviceViewModel) {
            confirmButton.setText(R.string.dsssdk_action_approve_awaiting_device);
            confirmButton.setOnClickListener(this::onApproveDeviceClicked);
            declineButton.setText(R.string.dsssdk_action_reject_awaiting_device);
            declineButton.setOnClickListener(this::onRejectDeviceClicked);
        }
    }

    /**
     * A ClassCastException from a custom layout returns error 41 at once. Otherwise
     * checkMappingAllSdkViews decides the result for all five views.
     */
    @Override
    protected DSSError mapViews() {
        try {
            toolbar = rootView.findViewById(R.id.dsssdk_toolbar);
            titleView = rootView.findViewById(R.id.dsssdk_profile_title);
            profileList = rootView.findViewById(R.id.dsssdk_recycler_view_profile);
            confirmButton = rootView.findViewById(R.id.dsssdk_button_confirm_changes);
            declineButton = rootView.findViewById(R.id.dsssdk_button_decline_changes);
        } catch (ClassCastException e) {
            AppLogger.logErrorException(TAG,"Error custom mapping view", e);
            return new DSSError(41);
        }
        return checkMappingAllSdkViews(
                toolbar,
                titleView,
                profileList,
                confirmButton,
                declineButton);
    }

    @Override
    protected void resetSdkViewsToDefaultParams() {
        toolbar.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        profileList.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        declineButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setAppearance(Appearance appearance) {
        appearance.applyTheme(toolbar);
        appearance.applyTheme(confirmButton, appearance.buttons.primary);
        appearance.applyTheme(declineButton, appearance.buttons.secondary);
        appearance.applyTheme(titleView, appearance.labels.h1);
    }

    private void onBackClicked(View view) {
        getHostActivity().onBackPressed();
    }

    /**
     * The cast matches the initializeViews branch that attached this listener only for the common
     * view model.
     */
    private void onConfirmClicked(View view) {
        ((__ui_viewmodels_DSSCommonViewModel) viewModel).tryConfirmAccountChanges();
    }

    private void onDeclineClicked(View view) {
        // Declining closes the flow with error 32 through the view model.
        viewModel.closeWithError(new DSSError(32));
    }

    /**
     * The approval flag is set before processDevice is called. Reject follows the same order and
     * differs only in passing false.
     */
    private void onApproveDeviceClicked(View view) {
        ((__ui_viewmodels_DSSAwaitingDeviceViewModel) viewModel).setDeviceToBeApproved(true);
        ((__ui_viewmodels_DSSAwaitingDeviceViewModel) viewModel).processDevice();
    }

    private void onRejectDeviceClicked(View view) {
        ((__ui_viewmodels_DSSAwaitingDeviceViewModel) viewModel).setDeviceToBeApproved(false);
        ((__ui_viewmodels_DSSAwaitingDeviceViewModel) viewModel).processDevice();
    }
}
