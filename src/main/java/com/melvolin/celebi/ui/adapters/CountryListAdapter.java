/*
 * Lists countries as rows with a checkbox and keeps each row's checked state on its CountryEntity,
 * so the state survives scrolling and recycling. Tapping the row toggles the box, and the box's
 * change listener writes the new state to the entity held in its tag. clearItems unchecks every
 * entity and redraws the list without removing entries.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.CountryEntity;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.ui.views.CustomTextView;

import java.util.List;

/**
 * Ülkerin listelendiği adapter sınıfı
 */
public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryListVH> {
    /**
     * Shared with the caller through getItems; selected countries are found by reading each
     * entity's checked flag.
     */
    private CountryList items;
    private Activity activity;

    public CountryListAdapter(Activity activity, CountryList countries) {
        this.items = countries;
        this.activity = activity;

    }

    /**
     * Appends without notifying the RecyclerView.
     */
    public void addItem(CountryEntity item) {
        items.add(item);
    }

    /**
     * Keeps every entry and only resets the checked flags, then redraws every row so the boxes
     * match.
     */
    public void clearItems() {
        for(CountryEntity entity : items) {
            entity.setChecked(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns null for a null or empty list.
     */
    public @Nullable
    CountryEntity getItem(int position) {
        if (items == null || items.size() <= 0) return null;
        return items.get(position);

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public List<CountryEntity> getItems() {
        return items;
    }

    @NonNull
    @Override
    public CountryListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInfater = LayoutInflater.from(activity);
        View view = layoutInfater.inflate(R.layout.item_country_list, parent, false);
        return new CountryListVH(view);
    }

    /**
     * ülke listesi için herbir item oluşturuluyor
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull final CountryListVH holder, int position) {
        CountryEntity item = items.get(position);
        holder.countryName.setText(item.getCountryName());
        // The tag is set before setChecked because a recycled checkbox still has the previous
        // bind's listener. setChecked can fire that listener, which reads the tag, so the tag must
        // already point at this row's entity or the state would be written to the old one.
        holder.checkBox.setTag(item);
        holder.checkBox.setChecked(item.isChecked());

        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Only flips the box; the change listener below stores the new state on the
                // entity.
                holder.checkBox.setChecked(holder.checkBox.isChecked() ? false : true);
            }
        });

        // Set again on every bind, and reads the entity from the tag rather than a captured
        // variable, so it always follows the entity bound last.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            CountryEntity item1 = (CountryEntity) holder.checkBox.getTag();
            item1.setChecked(isChecked);
        });
    }

    static class CountryListVH extends RecyclerView.ViewHolder {
        @NonNull
        public final CustomTextView countryName;
        @NonNull
        public final CheckBox checkBox;

        public CountryListVH(@NonNull View itemView) {
            super(itemView);
            countryName = (CustomTextView) itemView.findViewById(R.id.txt_country_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }

        public void clearItems(int position) {
            for(int i = 0 ; i < position; i++) {
                checkBox.setChecked(true);
            }
        }
    }
}
