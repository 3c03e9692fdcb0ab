/*
 * Fills the shared search-tab flow with user search. SearchTabFragment inflates its layout, pages
 * through its request, and before adding each answer's rows calls the hook here that passes the
 * query to the list adapter.
 */
package com.melvolin.celebi.ui.fragments;

import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.models.UserSearchEntity;
import com.melvolin.celebi.requests.UserSearchRequest;
import com.melvolin.celebi.ui.adapters.BaseRecyclerViewAdapter;
import com.melvolin.celebi.ui.adapters.UserSearchListAdapter;

import java.util.List;

/**
 * Search tab that pages user results.
 */
public class UserSearchFragment extends SearchTabFragment<UserSearchEntity> {

    public UserSearchFragment() {
        super(R.layout.fragment_user_search, R.id.ryc_user_list);
    }

    @NonNull
    public static UserSearchFragment newInstance() {
        return new UserSearchFragment();
    }

    @Override
    protected BaseRecyclerViewAdapter createAdapter() {
        // Starts from an empty user list, with Glide bound to this fragment's context for image
        // loading.
        return new UserSearchListAdapter(getActivity(), Glide.with(getContext()), new UserList());
    }

    @Override
    protected void request(String query, int offset, ResponseListener<UserSearchEntity> listener) {
        UserSearchRequest request = new UserSearchRequest();
        // The offset is the base class's page counter, starting at 0.
        request.setOffSet(offset);
        request.setSearchText(query);
        VolleyRequests.searchUser(getActivity(), request, listener);
    }

    /** The query is set before the rows are added, so they are bound with this text. */
    @Override
    protected void beforeResults(String query) {
        ((UserSearchListAdapter) adapter).setQuery(query);
    }

    @Override
    protected List<?> results(@NonNull UserSearchEntity response) {
        // Null or empty results make page 0 show the empty row.
        return response.getResults();
    }

    @Override
    protected boolean isMore(@NonNull UserSearchEntity response) {
        // Only consulted for a page that had rows.
        return response.isMore();
    }
}
