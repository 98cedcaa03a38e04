/*
 * Base RecyclerView adapter that keeps its rows in a list held by reference. It refreshes the view
 * either one row at a time or as a whole, and subclasses supply view holder creation and binding.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

abstract class ItemListAdapter<
        ITEM,
        FRAGMENT extends __ui_fragments_DSSFragment<?>,
        VIEW_HOLDER extends DssViewHolder
        >
        extends RecyclerView.Adapter<VIEW_HOLDER> {

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * position must lie within the current list; only that row is rebound.
     */
    protected void updateItem(int position, ITEM item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Stores the caller's list itself and rebinds every row, since no diff is computed; the lint
     * warning about that full refresh is suppressed.
     */
    @SuppressLint("NotifyDataSetChanged")
    protected void updateItems(List<ITEM> items) {
        AppLogger.logDebug("DSSAdapter", "Updating items, new amount = "
                + items.size() + "; old amount = "
                + (this.items == null ? 0 : this.items.size()));

        this.items = items;
        notifyDataSetChanged();
    }

    List<ITEM> items;

    Context context;
    protected final LayoutMapper layoutMapper;
    FRAGMENT fragment;

    protected ItemListAdapter(List<ITEM> items, FRAGMENT fragment) {
        layoutMapper = MyDss.getLayoutsMapper();
        this.items = items;
        this.fragment = fragment;
        this.context = _MyDssCore.getContext();
    }
}
