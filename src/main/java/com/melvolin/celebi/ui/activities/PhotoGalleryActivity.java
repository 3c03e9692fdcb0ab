/*
 * Loads a route's photos page by page into a three-column grid, where the adapter also shows
 * status rows for loading, error and empty. Paging is driven by scroll: when the last visible cell
 * reaches the end, no load or error is pending, and the server reported more, a loading row is
 * added and the next page is fetched. Pull-to-refresh clears the grid, resets the page and bumps
 * requestGeneration, so answers to requests started before the refresh are dropped. Adding photos
 * goes through GalleryDialog with an upload job built from the intent's route id, name and tags.
 */
package com.melvolin.celebi.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.models.RoutePhotoEntity;
import com.melvolin.celebi.models.UploadImageEntity;
import com.melvolin.celebi.requests.RoutePagingRequest;
import com.melvolin.celebi.ui.adapters.PhotoGalleryAdapter;
import com.melvolin.celebi.ui.dialogs.GalleryDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.Constants;
import com.melvolin.celebi.utils.PermissionUtil;
import com.melvolin.celebi.utils.PhotoUtil;

/**
 * Paged photo grid of one route, built like TravelPhotoGalleryActivity. The owner adds photos
 * through GalleryDialog, as RouteDetailActivity does. On finish the photos shown go back to
 * RouteDetailActivity as the "RouteImageList" JSON extra with RESULT_OK.
 */
public class PhotoGalleryActivity extends AppCompatActivity implements PhotoUtil.ImageAttachmentListener {

    /**
     * Sent as a string in paging requests and parsed to an int for uploads.
     */
    private String routeId;
    private String routeName;
    private String tags;
    /**
     * The adapter's own list, so photos deleted in the detail dialog are gone from it too.
     */
    private RouteImageList imageList;
    private PhotoGalleryAdapter adapter;
    private PhotoUtil imageUtil;
    private PermissionUtil permissionUtil;

    /**
     * Starts true because onCreate fetches the first page at once; while true, the scroll listener
     * starts no request.
     */
    private boolean isLoading = true;
    /**
     * Set when a page fails and cleared by a later page with results; while set, scrolling fetches
     * nothing.
     */
    private boolean isError = false;
    /**
     * True only when the last page with results reported more; an empty page sets it false.
     */
    private boolean isMore = false;
    private final int FIRST_PAGE = 0;
    /**
     * Page index of the next request; it moves on only after a page that has results and reports
     * more.
     */
    private int currentPage = FIRST_PAGE;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True between a pull-to-refresh and its answer; it decides whether the answer stops the
     * refresh spinner or removes the loading row.
     */
    private boolean isRefreshing = false;
    /**
     * Bumped on each refresh; getPhotos captures it so that a late answer from before the refresh
     * is ignored.
     */
    private int requestGeneration = 0;

    private void getPhotos(final int page) {
        // Captured per request and compared in both callbacks.
        final int generation = requestGeneration;
        RoutePagingRequest request = new RoutePagingRequest();
        // The page index is sent as the offset, as in TravelPhotoGalleryActivity.
        request.setOffset(page);
        request.setRouteId(routeId);

        VolleyRequests.getRouteImages(this, request, new ResponseListener<RoutePhotoEntity>() {
            @Override
            public void onSuccess(@Nullable RoutePhotoEntity response) {
                if (generation != requestGeneration) {
                    return;
                }
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                }

                if (response != null && response.getResults() != null) {
                    // Reset first, so an empty page ends paging.
                    isMore = false;
                    if (response.getResults().size() != 0) {
                        adapter.addAll(response.getResults());
                        isError = false;
                        isMore = response.isMore();
                        if (isMore) {
                            // Example: page 0 with results and more moves currentPage to 1, which
                            // the next scroll fetches; without more the page stays and scrolling
                            // requests nothing further.
                            currentPage++;
                        }
                    } else if (currentPage == FIRST_PAGE) {
                        // An empty later page only ends paging; the empty row appears only when
                        // the first page is empty.
                        adapter.addEmptyView();
                    }
                } else {
                    // A successful call without results shows an error row whose tap retries the
                    // same page and swaps the error row for a loading row.
                    adapter.addErrorView();
                    adapter.setErrorListener(() -> {
                        getPhotos(page);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                    isError = true;
                }
                // The whole list is refreshed, since rows may have been both removed and added.
                adapter.notifyDataSetChanged();
                isLoading = false;
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (generation != requestGeneration) {
                    return;
                }
                // Error code "100" repeats the same request at once, with no limit.
                if (errorCode != null && "100".equals(errorCode)) {
                    getPhotos(page);
                    return;
                }
                // During a refresh the grid was cleared, so only the spinner is stopped and no
                // error row is added.
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                    adapter.addErrorView();
                    adapter.setErrorListener(() -> {
                        getPhotos(page);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                }
                adapter.notifyDataSetChanged();
                isError = true;
                isLoading = false;
            }
        });
    }

    /**
     * The upload job as RouteDetailActivity builds it: the tags are the venue titles and the route
     * name, joined by commas.
     */
    private GalleryDialog createGalleryDialog() {
        UploadImageEntity entity = new UploadImageEntity();
        // RouteId must be a numeric string here; a missing or non-numeric extra throws
        // NumberFormatException.
        entity.setRouteId(Integer.parseInt(routeId));
        entity.setUploadUrl(App.getApiUrl(this) + getString(R.string.extra_image_upload_url));
        entity.setTravelTag(tags);
        // The travel and venue ids are left empty; only the route id is set.
        entity.setTravelId("");
        entity.setVenueId("");
        entity.setTravelTitle(routeName);
        return new GalleryDialog(this, imageUtil, entity);
    }

    private void openGallery() {
        GalleryDialog dialog = createGalleryDialog();
        // Opened in gallery mode, while imageAttachment opens its dialog in camera mode.
        dialog.setCameraMode(false);
        dialog.show();
    }

    @Override
    public void imageAttachment(String uri, Bitmap bitmap) {
        // A photo from the dialog's camera button opens a new dialog in camera mode.
        GalleryDialog dialog = createGalleryDialog();
        dialog.imageAttachment(uri, bitmap);
        dialog.show();
        dialog.setCameraMode(true);
    }

    @Override
    public void finish() {
        // Status rows are items of the list too, so they are dropped before it is returned.
        if (adapter.isLoadingAdded()) adapter.removeLoadingView();
        if (adapter.isErrorAdded()) adapter.removeErrorView();
        if (adapter.isEmptyAdded()) adapter.removeEmptyView();
        Intent data = new Intent();
        // imageList holds the photos loaded so far, now without status rows.
        data.putExtra("RouteImageList", new Gson().toJson(imageList));
        // RESULT_OK is set on every finish, including the back button, so the caller always gets
        // the current list.
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two photo request codes go to PhotoUtil; all codes also reach the superclass.
        if (requestCode == Constants.CHOICE_AVATAR_FROM_CAMERA || requestCode == Constants.CHOICE_AVATAR_FROM_GALLERY) {
            imageUtil.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        routeId = getIntent().getStringExtra("RouteId");
        routeName = getIntent().getStringExtra("RouteName");
        tags = getIntent().getStringExtra("Tags");
        imageUtil = new PhotoUtil(this, false);
        permissionUtil = new PermissionUtil();

        CustomTextView title = findViewById(R.id.txt_title);
        title.setText(routeName);

        RecyclerView recyclerView = findViewById(R.id.ryc_photo_list);
        imageList = new RouteImageList();
        adapter = new PhotoGalleryAdapter(this, routeName, imageList);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Photos take one cell; the empty, error and loading rows take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 is a photo taking one of the three columns; any other type spans all
                // three.
                return adapter.getItemViewType(position) == 0 ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Adding one turns the last visible index into a count: with 30 items and index 29
                // visible, 30 >= 30 fetches the next page.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;
                if (!isError && !isLoading && isMore && lastVisibleItem >= layoutManager.getItemCount()) {
                    // Set before the post, so scroll events that arrive before the posted block
                    // runs do not queue a second fetch.
                    isLoading = true;
                    // Posted because changing adapter rows inside a scroll callback is not allowed
                    // while RecyclerView is laying out.
                    recyclerView.post(() -> {
                        adapter.addLoadingView();
                        getPhotos(currentPage);
                        isLoading = true;
                    });
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            // Bumped before clearing, so answers still pending for the old list are ignored.
            requestGeneration++;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getPhotos(currentPage);
        });

        View addPhoto = findViewById(R.id.img_add_photo);
        // Without the "Owner" extra the add button is hidden.
        addPhoto.setVisibility(getIntent().getBooleanExtra("Owner", false) ? View.VISIBLE : View.GONE);
        addPhoto.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Without read permission the request is made, and its result opens the gallery.
                if (permissionUtil.checkReadStoragePermission(PhotoGalleryActivity.this)) {
                    openGallery();
                }
            }
        });

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });

        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        // The first page goes out with isLoading already true from its initial value.
        getPhotos(currentPage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // As in RouteDetailActivity: 111 belongs to PhotoUtil, 113 is the storage permission.
        if (requestCode == 111) {
            imageUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == 113 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }
}
