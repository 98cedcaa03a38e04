/*
 * Shows profile fields as name/value rows for the profile fragment. ProfileItem carries each
 * field's title, value and sort key. The holder checks that the row layout provides both labels.
 * Binding then copies the item text and applies the key/value styles unless a custom layout is
 * mapped.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * Public, unlike the other adapters, but the constructor is protected, so creation stays in this
 * package or in subclasses.
 */
public final class __ui_adapters_DSSProfileInfoAdapter extends
        ItemListAdapter<__ui_adapters_DSSProfileInfoAdapter.ProfileItem,
                __ui_fragments_DSSProfileFragment,
                __ui_adapters_DSSProfileInfoAdapter.DSSProfileInfoViewHolder> {
    protected __ui_adapters_DSSProfileInfoAdapter(List<ProfileItem> items,
            __ui_fragments_DSSProfileFragment fragment) {
        super(items, fragment);
    }

    @Override
    public DSSProfileInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout comes from the mapper's profile-info entry, so a custom layout may
        // replace the default.
        return new DSSProfileInfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layoutMapper.getListItems().getProfileInfoItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(
            DSSProfileInfoViewHolder holder, int position) {
        // A holder whose layout lacks a label is left blank and an error is logged instead.
        if (!holder.selected) {
            AppLogger
                    .logError("DSSProfileInfoAdapter", "Error custom mapping view: view not found");
            return;
        }

        // The list order is whatever the caller passed; ProfileItem's ordering has effect only if
        // the caller sorted it first.
        ProfileItem item = items.get(position);
        holder.itemName.setVisibility(View.VISIBLE);
        holder.itemValue.setVisibility(View.VISIBLE);

        holder.itemName.setText(item.title);
        holder.itemValue.setText(item.value);

        Appearance appearance = _MyDssCore.getAppearance();
        // Styles are skipped when no appearance exists or a custom layout mapping is active.
        if (appearance != null && !layoutMapper.isLayoutMapperUsed()) {
            appearance.applyTheme(holder.itemName, appearance.labels.key);
            appearance.applyTheme(holder.itemValue, appearance.labels.value);
        }
    }

    protected static final class DSSProfileInfoViewHolder extends DssViewHolder {
        public AppCompatTextView itemName;
        public AppCompatTextView itemValue;

        public DSSProfileInfoViewHolder(View itemView) {
            super(itemView);
            try {
                itemName = itemView.findViewById(R.id.dsssdk_profile_item_name);
                itemValue = itemView.findViewById(R.id.dsssdk_profile_item_value);
            } catch (ClassCastException e) {
                AppLogger
                        .logErrorException("DSSProfileInfoAdapter", "Error custom mapping view",
                                e);
                selected = false;
            }
            // selected is true only when both name and value labels were found.
            selected = isMappingAllSdkViews(itemName, itemValue);
        }
    }

    /**
     * Orders by sortKey rather than title, so display order can differ from alphabetical titles.
     */
    protected static final class ProfileItem implements Comparable<ProfileItem> {
        String title;
        String value;
        String sortKey;

        protected ProfileItem(String sortKey, String title, String value) {
            this.sortKey = sortKey;
            this.title = title;
            this.value = value;
        }

        @Override
        public int compareTo(ProfileItem profileItem) {
            // Plain String.compareTo is lexicographic by character, so "10" sorts before "2". A
            // null sortKey on either side throws NullPointerException.
            return this.sortKey.compareTo(profileItem.sortKey);
        }
    }
}
