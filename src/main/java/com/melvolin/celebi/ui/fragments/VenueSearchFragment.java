/*
 * Fills in the venue-specific hooks of SearchTabFragment: the layout and list ids, the adapter
 * with its empty-state message and icon, the request for one page, and how results and the more
 * flag are read out of a VenuePagingEntity. A page is requested with the search text and an offset
 * and sent through VolleyRequests.searchVenues, and its answer goes to the listener passed in.
 */
package com.melvolin.celebi.ui.fragments;

import android.support.annotation.NonNull;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.models.VenuePagingEntity;
import com.melvolin.celebi.requests.VenueSearchRequest;
import com.melvolin.celebi.ui.adapters.BaseRecyclerViewAdapter;
import com.melvolin.celebi.ui.adapters.VenueListAdapter;

import java.util.List;

/**
 * Search tab that pages venue results.
 */
public class VenueSearchFragment extends SearchTabFragment<VenuePagingEntity> {

    public VenueSearchFragment() {
        super(R.layout.fragment_venue_search, R.id.ryc_venue_list);
    }

    @NonNull
    public static VenueSearchFragment newInstance() {
        return new VenueSearchFragment();
    }

    @Override
    protected BaseRecyclerViewAdapter createAdapter() {
        VenueListAdapter adapter = new VenueListAdapter(getActivity(), new VenueList(), false, true);
        adapter.setEmptyMessage(R.string.venue_list_empty);
        adapter.setEmptyIcon(R.drawable.ic_map_grey600_48dp);
        return adapter;
    }

    @Override
    protected void request(String query, int offset, ResponseListener<VenuePagingEntity> listener) {
        VenueSearchRequest request = new VenueSearchRequest();
        // The offset is passed through as given; this class keeps no paging state of its own.
        request.setOffSet(offset);
        request.setSearchText(query);
        VolleyRequests.searchVenues(getActivity(), request, listener);
    }

    @Override
    protected List<?> results(@NonNull VenuePagingEntity response) {
        return response.getResults();
    }

    @Override
    protected boolean isMore(@NonNull VenuePagingEntity response) {
        return response.isMore();
    }
}
