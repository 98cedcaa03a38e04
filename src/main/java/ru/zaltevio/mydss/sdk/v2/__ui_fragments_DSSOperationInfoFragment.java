/*
 * Shows a bottom sheet that lists an operation's captions as title and value rows. onCreateView
 * inflates the layout that the layout mapper chooses. onViewCreated finds the list and title views
 * and attaches an inner adapter, which reads the same captions list the fragment holds. An empty
 * list, or a list or title view that is missing or of the wrong type, makes the sheet dismiss
 * itself. Theme styling from Appearance is applied only when no custom layout mapper is in use.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public final class __ui_fragments_DSSOperationInfoFragment extends BottomSheetDialogFragment {

    private final static String TAG = "DSSOperationInfoFragment";
    /**
     * The adapter reads this list at bind time, so its size then sets the row count. The
     * constructor stores the list it is given, not a copy.
     */
    private final List<DSSOperation.Caption> captions;
    private LayoutMapper layoutMapper = MyDss.getLayoutsMapper();

    /**
     * With the no-argument constructor the list stays empty, so onCreateView dismisses the sheet
     * as soon as it is created.
     */
    public __ui_fragments_DSSOperationInfoFragment() {
        captions = new ArrayList<>();
    }

    public __ui_fragments_DSSOperationInfoFragment(List<DSSOperation.Caption> captions) {
        this.captions = captions;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The layout is still inflated and returned after the dismiss call, so onCreateView always
        // returns a view.
        if (captions.isEmpty()) {
            AppLogger.logWarn(TAG, "No caption items available, quitting");
            dismissSafely();
        }
        return inflater.inflate(
                layoutMapper.getFragments().getOperationInfoFragmentLayoutId(),
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list;
        TextView title;
        // findViewById casts to the declared type, so a custom layout that uses another view class
        // under these ids throws ClassCastException here.
        try {
            list = view.findViewById(R.id.dsssdk_recycler_view_operation_info);
            title = view.findViewById(R.id.dsssdk_sliderTitle);
        } catch (ClassCastException e) {
            AppLogger.logErrorException(TAG,"Error custom mapping view", e);
            dismissSafely();
            return;
        }
        if (list == null || title == null) {
            dismissSafely();
            return;
        }
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);
        list.setAdapter(new DSSBottomSheetOperationInfoAdapter());
        title.setText(R.string.dsssdk_title_about_operation);
        title.setVisibility(View.VISIBLE);
        final Appearance appearance = _MyDssCore.getAppearance();
        // Theming is skipped when the layout mapper is used, which leaves styling to the custom
        // layout.
        if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
            appearance.applyTheme(title, appearance.labels.sliderTitle);
            appearance.applyTheme(view, appearance.views.slideUpView);
        }
    }

    /**
     * Any exception from dismiss() is logged and not rethrown, so callers can simply return after
     * this call.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            AppLogger.logErrorException(TAG, "Failed to dismiss dialog", e);
        }
    }

    protected class DSSBottomSheetOperationInfoAdapter
            extends RecyclerView.Adapter<__ui_adapters_DSSOperationInfoAdapter.DSSOperationInfoViewHolder> {

        @Override
        public __ui_adapters_DSSOperationInfoAdapter.DSSOperationInfoViewHolder onCreateViewHolder(
                ViewGroup parent,
                int viewType) {
            return new __ui_adapters_DSSOperationInfoAdapter.DSSOperationInfoViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                            layoutMapper.getListItems().getOperationInfoItemLayoutId(),
                            parent,
                            false));
        }

        @Override
        public void onBindViewHolder(
                __ui_adapters_DSSOperationInfoAdapter.DSSOperationInfoViewHolder holder,
                int position) {

            // When the holder's selected flag is false, the row is logged and left unbound, and
            // position is never read.
            if (!holder.selected) {
                AppLogger.logError(TAG, "Error custom mapping view: view not found");
                return;
            }
            final DSSOperation.Caption item = captions.get(position);
            holder.infoTitle.setText(item.getTitle());
            holder.infoValue.setText(item.getValue());
            final Appearance appearance = _MyDssCore.getAppearance();
            if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
                appearance.applyTheme(holder.infoTitle, appearance.labels.key);
                appearance.applyTheme(holder.infoValue, appearance.labels.value);
            }
        }

        @Override
        public int getItemCount() {
            return captions.size();
        }
    }
}
