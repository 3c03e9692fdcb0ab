/*
 * Shows a checkbox list of route types where at most three can be checked at once. The checked
 * state lives on each RouteTypeEntity rather than in the views. Tapping a row counts the checked
 * entities across the whole list before toggling, and the checkbox's change listener writes the
 * new state back to the entity. clearItems unchecks every entity and redraws.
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
import android.widget.Toast;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.RouteTypeEntity;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.ui.views.CustomTextView;

import java.util.List;

public class RouteTypeListAdapter extends RecyclerView.Adapter<RouteTypeListAdapter.RouteTypeVH> {

    private RouteTypeList items;
    private Activity activity;

    public RouteTypeListAdapter(Activity activity, RouteTypeList items) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Appends without notifying the RecyclerView.
     */
    public void addItem(RouteTypeEntity routeTypeEntity) {
        items.add(routeTypeEntity);
    }

    public void clearItems() {
        for (RouteTypeEntity item : items) {
            item.setChecked(false);
        }

        notifyDataSetChanged();
    }

    @Nullable
    public RouteTypeEntity getItem(int position) {
        if (items != null && items.size() > 0)
            return items.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    /**
     * Returns the adapter's own list, so the caller sees the live checked flags and any change it
     * makes affects the adapter.
     */
    public List<RouteTypeEntity> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull final RouteTypeVH holder, int position) {
        final RouteTypeEntity routeType = items.get(position);

        holder.typeName.setText(routeType.getTypeName());

        holder.checkBox.setTag(routeType);

        // The old row's change listener is removed first, so setting the state here cannot
        // overwrite the earlier entity's checked flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The state is restored from the entity on each bind because holders are recycled across
        // rows.
        if (routeType.isChecked())
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(final View view) {
                // Example: with three entities checked, tapping an unchecked row only shows the
                // limit toast, while tapping a checked row unchecks it and leaves two checked.
                // Below three, any row simply toggles.
                int checkCount = 0;
                for(RouteTypeEntity item : items) {
                    if(item.isChecked())
                        checkCount++;
                }

                if(checkCount < 3)
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                else {
                    if(!holder.checkBox.isChecked())
                        Toast.makeText(activity, activity.getString(R.string.category_dialog_select_message), Toast.LENGTH_SHORT).show();
                    else
                        holder.checkBox.setChecked(false);
                }
            }
        });

        // Attached only after the bind-time setChecked, so later taps update this row's entity,
        // which is what the count in the click handler reads.
        holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> routeType.setChecked(isChecked));
    }

    @Override
    @NonNull
    public RouteTypeVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_route_type_list, parent, false);
        return new RouteTypeVH(v);
    }

    static class RouteTypeVH extends RecyclerView.ViewHolder {

        @NonNull
        public final CustomTextView typeName;
        @NonNull
        public final CheckBox checkBox;

        public RouteTypeVH(@NonNull View itemView) {
            super(itemView);
            typeName = (CustomTextView) itemView.findViewById(R.id.txt_type_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }

        public void clearItems(int clearPosition){
            for(int i = 0; i < clearPosition; i++){
                checkBox.setChecked(true);
            }
        }
    }
}
