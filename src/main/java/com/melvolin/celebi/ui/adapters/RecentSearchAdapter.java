/*
 * Lists recent search strings newest first, each row with a remove icon. addItem puts a new search
 * at the front, trims the list to ten and removes duplicates. Removing a row also saves the
 * remaining list to shared preferences under a fixed key. Tapping a row passes its text to the
 * ItemListener.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.SharedPrefUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.ViewHolder> {

    /**
     * Backing list shared with the caller and changed in place by addItem, removeAt and clear.
     */
    private List<String> items;
    private Activity activity;
    private ItemListener listener;

    public RecentSearchAdapter(List<String> items, Activity activity) {
        this.activity= activity;
        this.items = items;
    }

    public interface ItemListener {

        void onItemClick(String item);
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_recent_search_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // A null or empty list binds nothing.
        if (items != null) {
            if (items.size() == 0) {
                return;
            }
            final String item = items.get(position);
            viewHolder.searchTitle.setText(item);
            // The handlers capture this bind's position, which is why removeAt rebinds the
            // following rows after a removal.
            viewHolder.removeSearchTitle.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    removeAt(position);
                    // The list is saved after the removal, so the stored searches match what is
                    // shown.
                    SharedPrefUtil.setList("KEY_LAST_SEARCH", items);
                }
            });
            viewHolder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Requires setItemListener to have been called before a row is tapped.
                    listener.onItemClick(item);
                }
            });
        }
    }

    public void setItemListener(final ItemListener listener) {
        this.listener = listener;
    }

    private void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from the removed position onward, so their click handlers get the
        // shifted positions.
        notifyItemRangeChanged(position, items.size());
    }

    public void addItem(String item) {
        items.add(0, item);

        // The trim runs before duplicates are removed, so re-adding a search already in a full
        // list of ten leaves nine: the oldest is dropped, and then the older copy of the repeated
        // search. For example, [b, a, c] plus "a" becomes [a, b, a, c] and then [a, b, c].
        if (items.size() > 10) {
            items.remove(items.size() -1);
        }
        // drop duplicates while keeping the newest-first order
        Set<String> hashSet = new LinkedHashSet<>();
        hashSet.addAll(items);
        items.clear();
        items.addAll(hashSet);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        public final CustomTextView searchTitle;
        @NonNull
        public final ImageView removeSearchTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            searchTitle = itemView.findViewById(R.id.txt_search_title);
            removeSearchTitle = itemView.findViewById(R.id.img_remove_search);
        }
    }
}
