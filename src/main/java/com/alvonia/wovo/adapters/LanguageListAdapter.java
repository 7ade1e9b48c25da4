/*
 * Renders languages as platform single-choice rows and keeps at most one row checked, identified
 * by selectedPosition. Binding checks the row whose position equals it. A tap stores the tapped
 * row's current position, redraws every row so the old check clears, and passes the tapped
 * LanguageModel to the listener. selectItem lets the caller preset the selection without calling
 * the listener.
 */
package com.alvonia.wovo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.model.LanguageModel;

import java.util.List;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.ViewHolder> {

    // Used to notify external screen
    public interface OnLanguageSelectedListener {
        void onLanguageSelected(LanguageModel language);
    }

    private final List<LanguageModel> languages;

    private final OnLanguageSelectedListener listener;
    /**
     * NO_POSITION (-1) means no row is checked until a tap or a call to selectItem.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public LanguageListAdapter(List<LanguageModel> languages, OnLanguageSelectedListener listener) {
        this.languages = languages;
        this.listener = listener;
    }

    public void selectItem(int positionToSelect) {
        this.selectedPosition = positionToSelect;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LanguageModel item = languages.get(position);

        // text1 is the CheckedTextView of the platform layout; the null check keeps binding from
        // failing on a layout without it.
        if (holder.checkedTextView != null) {
            holder.checkedTextView.setText(item.languageName);
            holder.checkedTextView.setChecked(selectedPosition == position);

            holder.checkedTextView.setOnClickListener(view -> {
                // The position is read at tap time rather than captured at bind time, so it is
                // still right after items move, while the item itself was captured when the row
                // was bound.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                listener.onLanguageSelected(item);
            });
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView checkedTextView;

        ViewHolder(View itemView) {
            super(itemView);
            checkedTextView = itemView.findViewById(android.R.id.text1);
        }
    }

}
