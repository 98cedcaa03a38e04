/*
 * Lists an operation's captions as title/value rows. It uses the operation fragment as owner and
 * the layout mapper for the row layout. The holder looks up both labels and marks itself unusable
 * if either is missing. Binding then fills and themes them.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * Items are DSSOperation.Caption entries; positions index straight into the list passed to the
 * constructor.
 */
final class __ui_adapters_DSSOperationInfoAdapter extends
        ItemListAdapter<DSSOperation.Caption,
                __ui_fragments_DSSOperationFragment,
                __ui_adapters_DSSOperationInfoAdapter.DSSOperationInfoViewHolder> {
    protected __ui_adapters_DSSOperationInfoAdapter(List<DSSOperation.Caption> items,
            __ui_fragments_DSSOperationFragment fragment) {
        super(items, fragment);
    }

    @Override
    public DSSOperationInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The operation-info row layout comes from the mapper, so a custom layout may replace the
        // default.
        return new DSSOperationInfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layoutMapper.getListItems().getOperationInfoItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(DSSOperationInfoViewHolder holder,
            int position) {
        // Rows whose custom layout lacks either label are skipped after logging.
        if (!holder.selected) {
            AppLogger
                    .logError("DSSOperationInfoAdapter", "Error custom mapping view: view not found");
            return;
        }

        DSSOperation.Caption caption = items.get(position);
        // Both labels are made visible on every bind, whatever visibility the layout gives them.
        holder.infoTitle.setVisibility(View.VISIBLE);
        holder.infoValue.setVisibility(View.VISIBLE);

        holder.infoTitle.setText(caption.getTitle());
        holder.infoValue.setText(caption.getValue());

        Appearance appearance = _MyDssCore.getAppearance();
        // Key/value label styles apply only with the default layout; a mapped custom layout keeps
        // its own styling.
        if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
            appearance.applyTheme(holder.infoTitle, appearance.labels.key);
            appearance.applyTheme(holder.infoValue, appearance.labels.value);
        }
    }

    protected static final class DSSOperationInfoViewHolder extends DssViewHolder {
        public AppCompatTextView infoTitle;
        public AppCompatTextView infoValue;

        protected DSSOperationInfoViewHolder(View itemView) {
            super(itemView);
            try {
                infoTitle = itemView.findViewById(R.id.dsssdk_label_operation_info_title);
                infoValue = itemView.findViewById(R.id.dsssdk_label_operation_info_value);
            } catch (ClassCastException e) {
                AppLogger
                        .logErrorException("DSSOperationInfoAdapter", "Error custom mapping view",
                                e);
                selected = false;
            }
            // selected ends up true only if both labels were found in the inflated view.
            selected = isMappingAllSdkViews(infoTitle, infoValue);
        }
    }
}
