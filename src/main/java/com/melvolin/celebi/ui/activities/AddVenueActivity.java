/*
 * Holds one VenueList for the whole screen: it is read from the intent once in onCreate, handed to
 * the adapter, and serialised by the save handler. Dragging passes through this class: the adapter
 * calls onStartDrag, which gives the row to the ItemTouchHelper built over the same adapter, so
 * onCreate must create that helper before any drag starts. Save serialises the venueList field
 * that was given to the adapter, not a separate copy.
 */
package com.melvolin.celebi.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.ItemStartDragListener;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.ui.adapters.EditableVenueListAdapter;
import com.melvolin.celebi.ui.dialogs.AutoCompletePlaceDialog;
import com.melvolin.celebi.utils.SimpleItemTouchHelper;

import java.util.ArrayList;

/**
 * Edits a route's venues for VenueListActivity: places are added with AutoCompletePlaceDialog,
 * removed with their delete button and reordered by long-press drag. Save returns the list, in
 * order, as the "Venue" JSON extra with RESULT_OK; back returns RESULT_CANCELED.
 */
public class AddVenueActivity extends AppCompatActivity implements ItemStartDragListener {

    /**
     * The list shown and returned; the same object is passed to the adapter in onCreate.
     */
    private VenueList venueList;
    private EditableVenueListAdapter adapter;
    /**
     * Set in onCreate and used by onStartDrag.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Without a "Venue" extra the editor starts from an empty list.
     */
    private VenueList getList() {
        String json = getIntent().getStringExtra("Venue");
        // A missing extra and JSON that parses to null both end in a new empty VenueList, so
        // venueList is never null after onCreate.
        VenueList list = json != null ? new Gson().fromJson(json, new TypeToken<VenueList>() {
        }.getType()) : null;
        return list != null ? list : new VenueList();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag of this row on the helper attached in onCreate.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_venue);

        venueList = getList();
        RecyclerView recyclerView = findViewById(R.id.ryc_venue_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No map here, so the marker list stays empty and the adapter leaves it alone.
        adapter = new EditableVenueListAdapter(this, venueList, new ArrayList<>(), this, true);
        // Delete removes the row by its adapter position.
        adapter.setItemDeleteClickListener(position -> adapter.remove(position));
        recyclerView.setAdapter(adapter);
        // The touch callback wraps the same adapter, so moves act on the list shown and later
        // saved.
        itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelper(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        findViewById(R.id.fab).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                AutoCompletePlaceDialog dialog = new AutoCompletePlaceDialog(AddVenueActivity.this);
                dialog.setListener(place -> {
                    adapter.add(place);
                    // The new place is taken to be last, so its index is size minus one: with one
                    // venue before the add, the size becomes 2 and index 1 is inserted.
                    adapter.notifyItemInserted(venueList.size() - 1);
                });
                dialog.show();
            }
        });

        findViewById(R.id.txt_save).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Intent data = new Intent();
                // The list is serialised as it stands at save time, in the order left by dragging.
                data.putExtra("Venue", new Gson().toJson(venueList));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });
    }
}
