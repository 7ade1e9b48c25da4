package com.alvonia.wovo.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of list adapters whose rows can be marked for a bulk action (such as deleting cases).
 * A subclass keeps the marks on its own items.
 *
 * @param <VH> the view holder type of the adapter
 */
public abstract class CaseSelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Clears every mark and redraws the list, leaving selection mode.
     */
    public abstract void refreshListBack();
}
