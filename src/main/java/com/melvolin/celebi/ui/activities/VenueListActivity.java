/*
 * Shows the venues of one route as a paged list. For the route's owner, it also lets them replace
 * that list on an edit screen and save it to the server. The route arrives as JSON in the
 * launching intent, and its id drives getRouteVenues. The callbacks of getRouteVenues swap
 * loading, error and empty rows in the adapter and keep isLoading, isError, isMore and currentPage
 * in step with the scroll listener and pull-to-refresh. Every loaded page is also collected in
 * venueList, which the edit button sends to AddVenueActivity; the list returned in
 * onActivityResult replaces the shown rows and is pushed through updateRoute.
 */
package com.melvolin.celebi.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.models.VenuePagingEntity;
import com.melvolin.celebi.models.VenueRequestEntity;
import com.melvolin.celebi.models.VenueRequestList;
import com.melvolin.celebi.requests.RoutePagingRequest;
import com.melvolin.celebi.requests.UpdateRouteVenueRequest;
import com.melvolin.celebi.ui.adapters.VenueListAdapter;
import com.melvolin.celebi.ui.views.DividerItemDecoration;
import com.melvolin.celebi.utils.Copier;
import com.melvolin.celebi.utils.ProgressDialogUtil;

import java.lang.reflect.Type;
import java.util.Iterator;

public class VenueListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private VenueListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private DividerItemDecoration itemDecoration;
    private VenueList venueList;
    /**
     * Set once a response with results has arrived; until then the edit button does nothing, and
     * by the time it is set venueList has been created in the same callback.
     */
    private boolean isLoadPage;

    private final int FIRST_PAGE = 0;
    /**
     * Request code that ties the edit screen's result back to the branch in onActivityResult.
     */
    private final int REQUEST_VENUE = 999;

    /**
     * Starts true so the scroll listener cannot ask for another page before the first response
     * arrives.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    /**
     * Counter of the next page to request; it is sent as the request's offset and advances by one
     * only when the server reports more pages.
     */
    private int currentPage = FIRST_PAGE;
    private boolean isRefreshing = false;

    private RouteEntity route;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent resultData) {
        // The returned list replaces the whole adapter content rather than being appended. The
        // route's venue list is set before updateRoute because that method builds its request from
        // routeEntity.getVenueList().
        if (requestCode == REQUEST_VENUE) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.clearItems();
                venueList = getList(resultData);
                adapter.addAll(venueList);
                adapter.notifyDataSetChanged();
                route.setVenueList(venueList);
                updateRoute(route);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                System.out.println("RESULT CANCELLED");
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_list);

        route = getRoute();
        // The id is captured once here and reused by every page request, retry and refresh.
        final String routeId = String.valueOf(route.getId());

        findViewById(R.id.img_button_back)
                .setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        finish();
                    }
                });

        // Without the "Owner" extra the flag defaults to false and the edit button stays hidden.
        boolean isMy = getIntent().getBooleanExtra("Owner", false);

        final ImageView editButton = findViewById(R.id.img_edit_venue);
        if (isMy) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.ryc_venue_list);
        adapter = new VenueListAdapter(this, new VenueList(), false);
        adapter.setEmptyMessage(R.string.venue_list_empty);
        adapter.setEmptyIcon(R.drawable.ic_map_grey600_48dp);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                // Adding one turns the last visible index into a count: with 20 rows and row 19
                // visible, 20 >= 20 and the next page is requested.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

                // A failed load sets isError and blocks further scroll loads until a non-empty
                // page succeeds. isLoading is raised right after the request so later scroll
                // events do not send duplicates.
                if (!isError && !isLoading && isMore && lastVisibleItem >= totalItemCount) {
                    adapter.addLoadingView();
                    getRouteVenues(routeId, currentPage);
                    isLoading = true;
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);

        // A refresh clears the rows without adding a loading row, because the spinner shows
        // progress. onSuccess and onError check isRefreshing so they skip removing a loading row
        // that was never added.
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getRouteVenues(routeId, currentPage);
        });

        findViewById(R.id.img_button_back)
                .setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        finish();
                    }
                });

        // The first load does add a loading row, which the response callbacks remove.
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        getRouteVenues(routeId, FIRST_PAGE);

        editButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (!isLoadPage) {
                    return;
                }
                // The list goes out as JSON under "Venue", the same key getList reads back from
                // the result.
                String venue = new Gson().toJson(venueList);
                Intent goIntent = new Intent(VenueListActivity.this, AddVenueActivity.class);
                goIntent.putExtra("Venue", venue);
                startActivityForResult(goIntent, REQUEST_VENUE);
            }
        });
    }

    /**
     * Deserializes the "Venue" extra of the edit screen's result; when that string is absent an
     * empty VenueList is returned instead of null.
     */
    private VenueList getList(@NonNull Intent resultData) {
        Gson gson = new Gson();
        String json = resultData.getExtras().getString("Venue");
        Type type = new TypeToken<VenueList>() {
        }.getType();
        VenueList list = new VenueList();
        return json != null ? gson.fromJson(json, type) : list;
    }

    /**
     * Rebuilds the route from the "Route" JSON extra, falling back to a blank RouteEntity when the
     * extra is missing.
     */
    private RouteEntity getRoute() {
        Gson gson = new Gson();
        String json = getIntent().getStringExtra("Route");
        Type type = new TypeToken<RouteEntity>() {
        }.getType();
        RouteEntity route = new RouteEntity();
        return json != null ? gson.fromJson(json, type) : route;
    }

    /**
     * Requests one page; offset receives the page counter, which grows by one per page that
     * reports more. Both callbacks end by clearing isLoading, which reopens scroll-triggered
     * loading.
     */
    private void getRouteVenues(final String routeId, final int offset) {
        RoutePagingRequest request = new RoutePagingRequest();
        request.setOffset(offset);
        request.setRouteId(routeId);
        VolleyRequests.getRouteVenues(
                VenueListActivity.this,
                request,
                new ResponseListener<VenuePagingEntity>() {
                    @Override
                    public void onSuccess(@Nullable VenuePagingEntity result) {
                        if (isRefreshing) {
                            isRefreshing = false;
                            refreshLayout.setRefreshing(false);
                        } else {
                            adapter.removeLoadingView();
                            adapter.notifyDataSetChanged();
                        }
                        // A response without results is treated like a failure: an error row is
                        // shown whose tap retries the same offset.
                        if (result != null && result.getResults() != null) {
                            isLoadPage = true;
                            // The previous divider is removed before a new one is added, so only
                            // one is attached.
                            if (itemDecoration != null) recyclerView.removeItemDecoration(itemDecoration);
                            itemDecoration = new DividerItemDecoration(VenueListActivity.this, R.drawable.item_divider);
                            recyclerView.addItemDecoration(itemDecoration);
                            // venueList holds every page shown since the first page; the edit
                            // screen is given this list.
                            VenueList page = result.getResults();
                            // A first-page response, as after a refresh, starts a fresh list so
                            // earlier pages are not kept twice.
                            if (offset == FIRST_PAGE || venueList == null) {
                                venueList = new VenueList();
                            }
                            venueList.addAll(page);
                            // currentPage moves on only while more pages exist; e.g. page 0 with
                            // isMore true sets it to 1, so the next scroll requests page 1.
                            if (page.size() != 0) {
                                adapter.addAll(page);
                                isError = false;
                                isMore = result.isMore();
                                if (isMore) {
                                    currentPage++;
                                }
                            } else {
                                isMore = false;
                                // The empty row appears only when nothing has been loaded yet; an
                                // empty later page just stops paging.
                                if (currentPage == FIRST_PAGE) {
                                    adapter.addEmptyView();
                                }
                            }
                        } else {
                            adapter.addErrorView();
                            // The retry reissues the request first, then swaps the error row for a
                            // loading row at the end of the list.
                            adapter.setErrorListener(() -> {
                                getRouteVenues(routeId, offset);
                                adapter.removeErrorView();
                                adapter.addLoadingView();
                            });
                            isError = true;
                        }
                        adapter.notifyDataSetChanged();
                        isLoading = false;
                    }

                    @Override
                    public void onError(@Nullable String errorCode) {
                        // Error code "100" immediately repeats the same request without touching
                        // any rows or flags, so the loading row stays in place.
                        if (errorCode != null && "100".equals(errorCode)) {
                            getRouteVenues(routeId, offset);
                            return;
                        }
                        // A failed refresh only stops the spinner; no error row is added, and
                        // isError stays set until a later load succeeds with items.
                        if (isRefreshing) {
                            isRefreshing = false;
                            refreshLayout.setRefreshing(false);
                        } else {
                            adapter.removeLoadingView();
                            adapter.addErrorView();
                            adapter.notifyDataSetChanged();
                            adapter.setErrorListener(() -> {
                                getRouteVenues(routeId, offset);
                                adapter.removeErrorView();
                                adapter.addLoadingView();
                            });
                        }
                        isError = true;
                        isLoading = false;
                    }
                });
    }

    /**
     * Shows a blocking progress dialog and converts every VenueEntity of the route into a
     * VenueRequestEntity with Copier.copy. It then sends the whole list for the route id; success
     * just closes the dialog.
     */
    private void updateRoute(@NonNull final RouteEntity routeEntity) {
        ProgressDialogUtil.show(this, getString(R.string.edit_route_update_message));
        UpdateRouteVenueRequest request = new UpdateRouteVenueRequest();
        request.setRouteId(routeEntity.getId());
        VenueRequestList venueRequestList = new VenueRequestList();
        VenueEntity venueEntity = null;
        for (Iterator<VenueEntity> iterator = routeEntity.getVenueList().iterator(); iterator.hasNext(); ) {
            venueEntity = iterator.next();
            VenueRequestEntity venueRequestEntity = new VenueRequestEntity();
            Copier.copy(venueEntity, venueRequestEntity);
            venueRequestList.add(venueRequestEntity);
        }
        request.setVenueList(venueRequestList);
        VolleyRequests.updateRouteVenues(
                VenueListActivity.this,
                request, new ResponseListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        ProgressDialogUtil.dismiss();
                    }

                    @Override
                    public void onError(@Nullable String errorCode) {
                        // Code "100" resends the update and keeps the progress dialog open; any
                        // other error closes it and shows a message.
                        if (errorCode != null && "100".equals(errorCode)) {
                            updateRoute(routeEntity);
                            return;
                        }
                        ProgressDialogUtil.dismiss();
                        Toast.makeText(VenueListActivity.this, "Could not save venues", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter before the activity is destroyed lets the RecyclerView drop its
        // link to it.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }
}
