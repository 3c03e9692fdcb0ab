/*
 * Fills the shared search-tab flow with photo search. It supplies its layout and list id, a
 * gallery adapter, a three-column grid, and the request and response readers that
 * SearchTabFragment calls while paging.
 */
package com.melvolin.celebi.ui.fragments;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.PhotoSearchEntity;
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.requests.RouteSearchRequest;
import com.melvolin.celebi.ui.adapters.BaseRecyclerViewAdapter;
import com.melvolin.celebi.ui.adapters.PhotoGalleryAdapter;

import java.util.List;

/**
 * Search tab that pages photo results in a three-column grid.
 */
public class PhotoSearchFragment extends SearchTabFragment<PhotoSearchEntity> {

    public PhotoSearchFragment() {
        super(R.layout.fragment_photo_search, R.id.ryc_photo_list);
    }

    @NonNull
    public static PhotoSearchFragment newInstance() {
        return new PhotoSearchFragment();
    }

    @Override
    protected BaseRecyclerViewAdapter createAdapter() {
        // Starts from an empty image list; rows arrive later through the base class's addAll.
        return new PhotoGalleryAdapter(getActivity(), "", new RouteImageList(), true);
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        // Photos take one cell; the empty, error and loading rows take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the base class's adapter field, which onCreateView sets before it asks for
                // this layout manager. With a span count of 3, view type 0 gets 1 span and any
                // other type gets 3, so three photos share a row.
                return adapter.getItemViewType(position) == 0 ? 1 : layoutManager.getSpanCount();
            }
        });
        return layoutManager;
    }

    @Override
    protected void request(String query, int offset, ResponseListener<PhotoSearchEntity> listener) {
        RouteSearchRequest request = new RouteSearchRequest();
        // The offset is the base class's page counter, so the first request sends 0 and each later
        // page sends one more.
        request.setOffSet(offset);
        request.setSearchText(query);
        VolleyRequests.searchPhoto(getActivity(), request, listener);
    }

    @Override
    protected List<?> results(@NonNull PhotoSearchEntity response) {
        // May be null; the base class then treats the answer like a page with no rows.
        return response.getResults();
    }

    @Override
    protected boolean isMore(@NonNull PhotoSearchEntity response) {
        // Only read for a page that had rows; it decides whether scrolling to the end fetches
        // another page.
        return response.isMore();
    }
}
