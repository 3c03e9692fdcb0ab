/*
 * Presents a dialog for picking device photos to upload. It first lists image folders from
 * MediaStore, then shows a four-column grid of one folder's images, then a page of confirmed picks
 * that can be sent off. Tasks call getAlbumList and getImageList and feed their results into the
 * album and grid adapters. Grid picks collect in tempSelectedItems until Next moves them into
 * selectedItems, which backs the upload page and is what startUploadPhotos hands to
 * MultiFileUploadTask. Camera shots arrive through imageAttachment and go straight to the upload
 * page, and show() resets to the album list before displaying.
 */
package com.melvolin.celebi.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.AlbumEntity;
import com.melvolin.celebi.models.PhotoEntity;
import com.melvolin.celebi.models.UploadImageEntity;
import com.melvolin.celebi.tasks.BaseTask;
import com.melvolin.celebi.tasks.MultiFileUploadTask;
import com.melvolin.celebi.ui.adapters.GridSpacingItemDecoration;
import com.melvolin.celebi.ui.adapters.SelectPhotoAdapter;
import com.melvolin.celebi.ui.adapters.SelectPhotoAlbumAdapter;
import com.melvolin.celebi.ui.adapters.UploadPhotoAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.AnimationUtil;
import com.melvolin.celebi.utils.FileUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.MimeUtils;
import com.melvolin.celebi.utils.PhotoUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements PhotoUtil.ImageAttachmentListener; imageAttachment receives a bitmap and its name,
 * saves it and adds the file to the upload page.
 */
public class GalleryDialog implements PhotoUtil.ImageAttachmentListener {
    private static final String TAG = "GalleryDialog";
    /**
     * True while a swipe-to-refresh reload is pending; it blocks scroll-triggered loads and is
     * cleared in GetPhotosVideosListTask.afterExecute, which also stops the spinner.
     */
    private boolean refreshing = false;
    /**
     * Set when a grid load starts; the grid scroll listener starts no new load while it is true.
     */
    private boolean itemsLoadingData = false;
    /**
     * Upper bound that mStart is compared against before either scroll listener starts another
     * load.
     */
    private Long mMaxItemsOnScreen = 999999L;

    private boolean albumLoadingData = false;
    /**
     * Offset passed to getImageList as the first number of its limit; switchToListMode and a swipe
     * refresh put it back to 0.
     */
    private int mStart = 0;

    private SwipeRefreshLayout itemsRefreshLayout;
    private RecyclerView albumRecyclerView;
    private SelectPhotoAlbumAdapter albumAdapter;
    private LinearLayoutManager albumLayoutManager;
    private Dialog dialog;
    private Activity activity;
    private GridLayoutManager layoutManager;
    private SelectPhotoAdapter itemsAdapter;
    private GetPhotosVideosListTask getPhotosVideosListTask;
    private boolean isSelectMode;
    private AlbumEntity selectedAlbumEntity;
    private CustomTextView topmenu_title;
    private View selectBack;
    private LinearLayout galleryLayout;
    private CoordinatorLayout selectedLayout;
    private CustomTextView nextText;
    /**
     * Grid picks made since the last Next or top back press; they are not yet part of the upload.
     */
    private ArrayList<PhotoEntity> tempSelectedItems;
    /**
     * Confirmed picks shown on the upload page and sent by startUploadPhotos; grid items whose id
     * matches one of these come back pre-selected.
     */
    private ArrayList<PhotoEntity> selectedItems;
    /**
     * Tracks whether the camera and gallery buttons are showing, so the menu button toggles
     * between showFABMenu and closeFABMenu.
     */
    private boolean isFABOpen;
    private FloatingActionButton menu;
    private FloatingActionButton camera;
    private FloatingActionButton gallery;

    private UploadPhotoAdapter selectedItemsAdapter;
    private PhotoUtil imageUtil;
    private View menu_back;
    private String url;
    private String routeId;
    private String venueId;
    private String travelId;
    private String travelTitle;
    private String tags;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Copies the upload target details out of uploadImageEntity so startUploadPhotos can build a
     * fresh entity later. init runs last because its listeners and the upload adapter use the two
     * lists created just before it.
     */
    public GalleryDialog(Activity activity, PhotoUtil imageUtil, UploadImageEntity uploadImageEntity) {
        this.activity = activity;
        this.routeId = String.valueOf(uploadImageEntity.getRouteId());
        this.venueId = uploadImageEntity.getVenueId();
        this.url = uploadImageEntity.getUploadUrl();
        this.travelId = uploadImageEntity.getTravelId();
        this.imageUtil = imageUtil;
        this.tags = uploadImageEntity.getTravelTag();
        this.travelTitle = uploadImageEntity.getTravelTitle();
        this.selectedItems = new ArrayList<>();
        tempSelectedItems = new ArrayList<>();
        init();
    }

    /**
     * Builds one AlbumEntity per image bucket, ordered by the most recent photo taken in each.
     * Each album holds the bucket row's photo followed by up to two more from getImageList.
     */
    private ArrayList<AlbumEntity> getAlbumList() {
        ArrayList<AlbumEntity> photoAlbums = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID
        };

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = activity.getContentResolver();
        // The selection closes the WHERE clause early to group rows per bucket
        Cursor cursor = cr.query(uri, projection, "1" + ") GROUP BY 1,(2", null, "MAX(datetaken) DESC");


        // The resolver wraps the selection in parentheses, so the clause becomes WHERE (1) GROUP
        // BY 1,(2). Every row passes, rows are grouped by the first two projected columns (bucket
        // id and bucket name), and MAX(datetaken) DESC puts the bucket with the newest photo
        // first. A null cursor yields an empty list.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String bucketName;
                String date;
                String data;
                int id;

                // Column indexes are looked up once, outside the loop; DATA is the file path and
                // _ID the row id of the one image each grouped row carries.
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                do {
                    // Get the field values
                    bucketName = cursor.getString(bucketColumn);
                    date = cursor.getString(dateColumn);
                    data = cursor.getString(dataColumn);
                    id = cursor.getInt(idColumn);


                    AlbumEntity albumEntity = new AlbumEntity();
                    albumEntity.setTitle(bucketName);
                    albumEntity.setPhotoEntities(new ArrayList<>());
                    PhotoEntity photoEntity = new PhotoEntity();
                    photoEntity.setId(id);
                    photoEntity.setPath(data);
                    photoEntity.setReferenceAlbumName(bucketName);
                    albumEntity.getPhotoEntities().add(photoEntity);

                    photoAlbums.add(albumEntity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Second pass queries per album by title, so a folder name shared by several directories
        // pulls images from all of them. With limit 1,2 the newest match is skipped and the next
        // two are taken: a folder with five images adds its second and third newest.
        for (AlbumEntity album : photoAlbums) {
            ArrayList<PhotoEntity> photoList = getImageList(album.getTitle(), 1, 2);
            for (PhotoEntity photoEntity : photoList) {
                if (album.getPhotoEntities() != null) {
                    album.getPhotoEntities().add(photoEntity);
                }
            }
        }
        return photoAlbums;
    }

    /**
     * Returns images whose path contains /albumName/ as a directory segment, newest added first,
     * with size read from the file on disk and a MIME type guessed from the extension. minLimit
     * and maxLimit become the provider's limit parameter in SQLite's offset,count form.
     */
    private ArrayList<PhotoEntity> getImageList(String albumName, int minLimit, int maxLimit) {
        ArrayList<PhotoEntity> images = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.PARENT,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
        };
        // MEDIA_TYPE 1 is MediaStore's image type, so videos and other files in the folder are
        // excluded.
        String selection = MediaStore.Files.FileColumns.DATA +
                " LIKE ?" +
                " AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE +
                "=1)";
        // The slashes on both sides make the name match a whole directory segment: Camera matches
        // /sdcard/DCIM/Camera/a.jpg but not /sdcard/MyCamera/a.jpg.
        String[] selectionArgs = new String[]{"%/" + albumName + "/%"};
        ContentResolver cr = activity.getContentResolver();


        Uri tableUri = MediaStore.Files.getContentUri("external");
        // The limit travels as a query parameter on the files URI; for example, getImageList(name,
        // 0, 100000) asks for up to 100000 rows starting at the first.
        Uri allNonMediaUri = tableUri.buildUpon()
                .encodedQuery("limit=" + minLimit + "," + maxLimit)
                .build();

        Cursor cursor = cr.query(allNonMediaUri, projection,
                selection, selectionArgs,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

        if (cursor != null) {
            // An empty cursor skips the loop, because the do-while would otherwise read from a
            // cursor with no current row.
            if (cursor.getCount() > 0) {
                String parent;
                int _id;
                String title;
                String data;
                Long size;

                int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int parentColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.PARENT);
                int titleColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                cursor.moveToFirst();


                do {
                    // Get the field values
                    parent = cursor.getString(parentColumn);
                    _id = cursor.getInt(idColumn);
                    title = cursor.getString(titleColumn);
                    data = cursor.getString(dataColumn);
                    String mime = MimeUtils.guessMimeTypeFromExtension(FileUtil.getExtension(data));
                    // File.length() returns 0 for a path that no longer exists, so a stale
                    // MediaStore row still yields an entity with size 0.
                    size = new File(data).length();

                    PhotoEntity photoEntity = new PhotoEntity();
                    photoEntity.setId(_id);
                    photoEntity.setTitle(title);
                    photoEntity.setPath(data);
                    photoEntity.setSize(size);
                    photoEntity.setReferenceAlbumName(albumName);
                    photoEntity.setContentType(mime);
                    images.add(photoEntity);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return images;
    }

    /**
     * Builds the dialog, wires every button and list, and starts the first album load. All views
     * are looked up here because later methods such as switchToListMode read these fields
     * directly.
     */
    private void init() {
        this.dialog = new Dialog(activity, R.style.AppTheme_Dialog);
        this.dialog.setContentView(R.layout.dialog_photo_gallery);
        this.dialog.setCancelable(true);

        // Back is handled only on key release and when not canceled, so one press acts once. On
        // the album or grid page it acts like the top back button; on the upload page it opens the
        // discard prompt.
        this.dialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {

                if (galleryLayout.isShown()) {
                    this.menu_back.performClick();
                } else {
                    this.selectBack.performClick();
                }
                return true;
            }
            return false;
        });



        // Starts the first album load; its results are filtered and added to albumAdapter in
        // GetAlbumListTask.afterExecute.
        new GetAlbumListTask().execute();

        this.menu = this.dialog.findViewById(R.id.fab_menu);
        this.camera = this.dialog.findViewById(R.id.fab_camera);
        this.gallery = this.dialog.findViewById(R.id.fab_gallery);


        // Gallery button returns to the album list and collapses the button menu.
        this.gallery.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                switchToListMode();
                closeFABMenu();
            }
        });

        // Camera button starts capture through imageUtil and collapses the button menu.
        this.camera.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                imageUtil.launchCamera();
                closeFABMenu();
            }
        });

        this.menu.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
            }
        });

        // Dismissing stops a grid load still running and drops the reference, so a later
        // switchToListMode finds nothing to cancel.
        this.dialog.setOnDismissListener((DialogInterface dialog) -> {
            if (getPhotosVideosListTask != null && getPhotosVideosListTask.getStatus() == AsyncTask.Status.RUNNING) {
                getPhotosVideosListTask.cancel(true);
            }
            getPhotosVideosListTask = null;
        });


        this.selectedLayout = this.dialog.findViewById(R.id.ly_selected_photos);
        this.galleryLayout = this.dialog.findViewById(R.id.ly_gallery);


        this.selectBack = this.dialog.findViewById(R.id.ly_back_select);
        // On the upload page, back asks before discarding: Keep does nothing, while Discard
        // empties the upload adapter and returns to the album list.
        this.selectBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.will_you_cancel_your_selected_photos);
                builder.setNegativeButton(R.string.keep, (dialog1, which) -> {
                });
                builder.setPositiveButton(R.string.discard, (dialog12, which) -> {
                    selectedItemsAdapter.clearItems();
                    selectedItemsAdapter.notifyDataSetChanged();
                    switchToListMode();
                });
                builder.show();

            }
        });

        this.dialog.findViewById(R.id.ly_upload).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                Log.d(TAG, "onClick: size: " + selectedItems.size());
                startUploadPhotos();
            }
        });

        // Top back button: unconfirmed picks are always dropped first. From a folder grid it
        // returns to albums. From the album list it goes to the upload page when picks were
        // confirmed, and otherwise closes the dialog.
        this.menu_back = this.dialog.findViewById(R.id.menu_back);
        this.menu_back.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                tempSelectedItems.clear();
                if (isSelectMode) {
                    switchToListMode();
                } else {
                    if (selectedItems.size() > 0) {
                        galleryLayout.setVisibility(View.GONE);
                        selectedLayout.setVisibility(View.VISIBLE);
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });

        this.topmenu_title = this.dialog.findViewById(R.id.topmenu_title);

        View nexbutton = this.dialog.findViewById(R.id.ly_next);
        this.nextText = this.dialog.findViewById(R.id.txt_next);

        // Next moves this round's picks into selectedItems, clearing any placeholder entry in the
        // upload adapter before the real items go in. With nothing confirmed at all the page stays
        // put; otherwise the gallery hides and the upload page slides in.
        nexbutton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {

                if (selectedItemsAdapter.isEmptyAdded()) {
                    selectedItemsAdapter.clearItems();
                }

                selectedItems.addAll(tempSelectedItems);

                selectedItemsAdapter.notifyDataSetChanged();

                tempSelectedItems.clear();
                if (selectedItems.size() == 0) {
                    return;
                }
                galleryLayout.setVisibility(View.GONE);
                AnimationUtil.slideOutToRight(activity, selectedLayout, () -> {
                });

                selectedLayout.setVisibility(View.VISIBLE);
            }
        });


        this.albumRecyclerView = this.dialog.findViewById(R.id.album_recyclerView);
        this.albumAdapter = new SelectPhotoAlbumAdapter(this.activity, new ArrayList<AlbumEntity>());
        this.albumLayoutManager = new LinearLayoutManager(this.activity);
        this.albumRecyclerView.setLayoutManager(albumLayoutManager);
        this.albumRecyclerView.setAdapter(albumAdapter);
        this.albumAdapter.setItemListener(new SelectPhotoAlbumAdapter.ItemListener() {
            @Override
            public void onItemClick(AlbumEntity item) {
                selectedAlbumEntity = item;
                switchToSelectMode();
            }

            @Override
            public void onItemLongClick(AlbumEntity item) {
            }
        });
        // Loads another batch of albums when the last album row becomes visible, unless a refresh
        // or an album load is under way or mStart has reached mMaxItemsOnScreen.
        this.albumRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!refreshing && (albumLayoutManager.findLastVisibleItemPosition() == albumAdapter.getItemCount() - 1) && mStart < mMaxItemsOnScreen && !albumLoadingData) {
                    new GetAlbumListTask().execute();
                }
            }
        });

        this.itemsRefreshLayout = this.dialog.findViewById(R.id.items_refresh_layout);
        this.itemsRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        this.itemsRefreshLayout.setProgressViewOffset(false, 0, activity.getResources().getDimensionPixelSize(R.dimen.photos_videos_fragment_top_margin));

        //set refresh listener
        this.itemsRefreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh empties the grid and reloads the current folder from offset 0;
            // refreshing blocks scroll loads until afterExecute clears it.
            refreshing = true;
            itemsAdapter.clearItems();
            itemsAdapter._notifyDataSetChanged();
            //reset Start Counter
            mStart = 0;

            getPhotosVideosListTask = new GetPhotosVideosListTask();
            getPhotosVideosListTask.execute();

        });

        RecyclerView recyclerView = this.dialog.findViewById(R.id.items_recyclerView);
        this.itemsAdapter = new SelectPhotoAdapter(this.activity, new ArrayList<PhotoEntity>());

        this.itemsAdapter.setHasStableIds(true);
        this.layoutManager = new GridLayoutManager(this.activity, 4);

        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(this.activity, R.dimen.grid_cell_half_spacing));
        recyclerView.setAdapter(this.itemsAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //enable swipe to refresh only if the first item is visible
                itemsRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);

                // Same end-of-list rule as the album list, gated by itemsLoadingData. The new task
                // replaces the stored reference, so dismiss and switchToListMode cancel the latest
                // one.
                if (!refreshing && (layoutManager.findLastVisibleItemPosition() == itemsAdapter.getItemCount() - 1) && mStart < mMaxItemsOnScreen && !itemsLoadingData) {
                    getPhotosVideosListTask = new GetPhotosVideosListTask();
                    getPhotosVideosListTask.execute();
                    Log.d(TAG, "onScrolled: Task Execute");
                }
            }
        });

        // Selecting a photo stages it in tempSelectedItems. Deselecting removes it from both
        // lists, so a confirmed photo can be dropped from the grid. The title and Next colour are
        // then updated from the grid's selected count.
        this.itemsAdapter.setSelectPhotoListener(detailEntity -> {
            if (detailEntity.isSelected()) {
                tempSelectedItems.add(detailEntity);
            } else {
                tempSelectedItems.remove(detailEntity);
                selectedItems.remove(detailEntity);
            }
            selectedItemsAdapter.notifyDataSetChanged();

            refreshSelectionState();
        });

        RecyclerView selectedPhotosRecyclerView = this.dialog.findViewById(R.id.ryc_selected_photos);
        this.selectedItemsAdapter = new UploadPhotoAdapter(activity, selectedItems);
        selectedPhotosRecyclerView.setAdapter(selectedItemsAdapter);


        GridLayoutManager selectedLayoutManager = new GridLayoutManager(this.activity, 2);
        // Span lookup for two columns: view type 0 takes one column, so two sit side by side;
        // types 1 to 3 take the full row; any other type gets -1.
        selectedLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (selectedItemsAdapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                    case 2:
                    case 3:
                        return selectedLayoutManager.getSpanCount();
                }
                return -1;
            }
        });


        selectedPhotosRecyclerView.setHasFixedSize(true);
        selectedPhotosRecyclerView.setLayoutManager(selectedLayoutManager);
        selectedPhotosRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Unchecks every grid item so flags from the previous folder do not carry into the counts.
     */
    private void clearSelections() {
        if (this.itemsAdapter == null) {
            return;
        }

        for (PhotoEntity photoEntity : this.itemsAdapter.getItems()) {
            photoEntity.setSelected(false);
        }
    }

    /**
     * Counts selected grid items, including pre-selected confirmed photos: with two confirmed in
     * this folder and one more tapped, the title shows 3. At zero it falls back to the album
     * title, so selectedAlbumEntity must be set, as it is in select mode.
     */
    private void refreshSelectionState() {
        int count = getSelectedItemCount();
        if (count > 0) {
            this.topmenu_title.setText(String.format(this.activity.getResources().getString(R.string.selection_detail_title), count));
            this.nextText.setTextColor(ContextCompat.getColor(this.activity, R.color.white));
        } else {
            this.topmenu_title.setText(this.selectedAlbumEntity.getTitle());
            this.nextText.setTextColor(ContextCompat.getColor(this.activity, android.R.color.darker_gray));
        }
    }

    /**
     * Sums getSize over the grid's selected items, where getImageList filled sizes from
     * File.length in bytes; returns 0 when there is no adapter.
     */
    private Long getSelectedItemSize() {
        if (this.itemsAdapter == null) {
            return 0L;
        }
        Long selectedItemSize = 0L;
        for (PhotoEntity photoEntity : this.itemsAdapter.getItems()) {
            if (photoEntity.isSelected()) {
                selectedItemSize += photoEntity.getSize();
            }
        }
        return selectedItemSize;
    }


    private int getSelectedItemCount() {
        if (this.itemsAdapter == null) {
            return 0;
        }
        int count = 0;
        for (PhotoEntity photoEntity : this.itemsAdapter.getItems()) {
            if (photoEntity.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Spins the menu button to 135 degrees over 300 ms and fades in camera then gallery over 500
     * and 1000 ms. Each button becomes visible only when its fade ends, and the listener is
     * removed right after so later animations on that view do not run it again.
     */
    private void showFABMenu() {
        this.isFABOpen = true;
        ViewCompat.animate(menu).rotation(135f).withLayer().setDuration(300).setInterpolator(new LinearInterpolator()).start();
        this.camera.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                camera.setVisibility(View.VISIBLE);
                camera.animate().setListener(null);
            }
        });

        this.gallery.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                gallery.setVisibility(View.VISIBLE);
                gallery.animate().setListener(null);
            }
        });
    }

    /**
     * Closes at once with zero-length animations. Listeners are cleared first, so a fade started
     * by showFABMenu cannot make a button visible after it is hidden here.
     */
    private void closeFABMenu() {
        isFABOpen = false;

        camera.animate().setListener(null).alpha(0f).setDuration(0);
        gallery.animate().setListener(null).alpha(0f).setDuration(0);
        camera.setVisibility(View.INVISIBLE);
        gallery.setVisibility(View.INVISIBLE);

        ViewCompat.animate(menu).rotation(0.0F).withLayer().setDuration(0).setInterpolator(new LinearInterpolator()).start();
    }

    /**
     * Packs the confirmed picks and stored target details into a new UploadImageEntity, starts
     * MultiFileUploadTask, closes the dialog and posts an uploading notification. The notification
     * always uses id 0, so a second upload replaces the first one's notification rather than
     * adding another.
     */
    private void startUploadPhotos() {
        UploadImageEntity uploadImageEntity = new UploadImageEntity();
        uploadImageEntity.setCount(0);
        uploadImageEntity.setFilePath("");
        uploadImageEntity.setPhotos(this.selectedItems);
        // routeId was stored as text in the constructor and is parsed back to an int here.
        uploadImageEntity.setRouteId(Integer.parseInt(this.routeId));
        uploadImageEntity.setTravelId(this.travelId);
        uploadImageEntity.setTravelTag(this.tags);
        uploadImageEntity.setUploadUrl(this.url);
        uploadImageEntity.setTravelTitle(this.travelTitle);
        uploadImageEntity.setVenueId(this.venueId);
        new MultiFileUploadTask(this.activity, uploadImageEntity).execute();
        this.dialog.dismiss();

        this.notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationBuilder = new NotificationCompat.Builder(this.activity)
                .setSmallIcon(R.drawable.ic_upload)
                .setContentTitle(this.travelTitle)
                .setContentText(this.activity.getString(R.string.uploading_photos))
                .setAutoCancel(true);

        this.notificationManager.notify(0, this.notificationBuilder.build());
    }

    /**
     * Resets to the album list: stops any running grid load, leaves select mode, forgets the album
     * and the offset, and shows only the album list. Staged and confirmed picks are left as they
     * are.
     */
    private void switchToListMode() {
        if (this.getPhotosVideosListTask != null && this.getPhotosVideosListTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.getPhotosVideosListTask.cancel(true);
        }
        this.nextText.setTextColor(this.activity.getResources().getColor(android.R.color.darker_gray));
        this.isSelectMode = false;
        this.getPhotosVideosListTask = null;
        this.selectedAlbumEntity = null;
        this.mStart = 0;
        this.topmenu_title.setText(this.activity.getString(R.string.albums));
        this.albumRecyclerView.setVisibility(View.VISIBLE);
        this.itemsRefreshLayout.setVisibility(View.GONE);
        this.selectedLayout.setVisibility(View.GONE);
        this.galleryLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the folder in selectedAlbumEntity, which the album click sets just before calling
     * this. The grid is emptied and reloaded from mStart, which switchToListMode has reset to 0.
     */
    private void switchToSelectMode() {
        clearSelections();
        this.isSelectMode = true;
        this.nextText.setTextColor(this.activity.getResources().getColor(android.R.color.darker_gray));
        this.topmenu_title.setText(this.selectedAlbumEntity.getTitle());
        this.albumRecyclerView.setVisibility(View.GONE);
        this.itemsRefreshLayout.setVisibility(View.VISIBLE);
        if (this.itemsAdapter != null) {
            this.itemsAdapter.clearItems();
            this.itemsAdapter._notifyDataSetChanged();
        }

        this.getPhotosVideosListTask = new GetPhotosVideosListTask();
        this.getPhotosVideosListTask.execute();
    }

    /**
     * Saves the bitmap under a folder named by base_dir_name on external storage and adds the file
     * straight to the upload page, skipping the staging list. A placeholder entry is cleared
     * first, as Next does. GetAlbumListTask hides albums with this folder name, so these shots do
     * not appear in the album list.
     */
    @Override
    public void imageAttachment(String s, Bitmap bitmap) {
        String appFolder = Environment.getExternalStorageDirectory() + File.separator
                + this.activity.getString(R.string.base_dir_name) + File.separator;
        this.imageUtil.createImage(bitmap, s, appFolder, true);
        PhotoEntity photoEntity = new PhotoEntity();
        photoEntity.setPath(this.imageUtil.getFilePath());
        photoEntity.setTitle(s);
        ArrayList<PhotoEntity> photoEntityList = new ArrayList<>();
        photoEntityList.add(photoEntity);
        if (this.selectedItemsAdapter.isEmptyAdded()) {
            this.selectedItemsAdapter.clearItems();
        }
        this.selectedItemsAdapter.addAll(photoEntityList);
        this.selectedItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the visible page: true shows the upload page, false the gallery.
     */
    public void setCameraMode(boolean isCameraMode) {
        if (isCameraMode) {
            this.selectedLayout.setVisibility(View.VISIBLE);
            this.galleryLayout.setVisibility(View.GONE);
        } else {
            this.galleryLayout.setVisibility(View.VISIBLE);
            this.selectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when FragmentUtil reports the activity as down; otherwise resets to the album
     * list, so each showing starts there.
     */
    public void show() {
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        switchToListMode();
        this.dialog.show();
    }


    /**
     * Loads the current folder's images from mStart and appends them to the grid, marking any
     * whose id matches a confirmed pick.
     */
    public class GetPhotosVideosListTask extends BaseTask<ArrayList<PhotoEntity>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            itemsLoadingData = true;
        }

        @Override
        public void afterExecute(ArrayList<PhotoEntity> param) {
            // A cancelled, null or empty result adds nothing, but the grid is still notified and a
            // refresh still ends. Matching checks every confirmed pick per item, so 200 images and
            // 5 picks take 1000 comparisons.
            if (!isCancelled() && param != null && !param.isEmpty()) {
                for (PhotoEntity item : param) {
                    for (PhotoEntity selectedPhoto : selectedItems) {
                        if (item.getId() == selectedPhoto.getId()) {
                            item.setSelected(true);
                        }
                    }

                    itemsAdapter.addItem(item);
                }
            }

            itemsAdapter._notifyDataSetChanged();
            if (refreshing) {
                refreshing = false;
                itemsRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public ArrayList<PhotoEntity> executeRequest() {
            // Asks for up to 100000 images of the current album, starting at mStart.
            return getImageList(selectedAlbumEntity.getTitle(), mStart, 100000);
        }
    }

    /**
     * Loads the album list and appends it, leaving out the album whose name matches the app's own
     * photo folder.
     */
    public class GetAlbumListTask extends BaseTask<ArrayList<AlbumEntity>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            albumLoadingData = true;
        }

        @Override
        public void afterExecute(ArrayList<AlbumEntity> param) {
            if (!isCancelled() && param != null && !param.isEmpty()) {
                for (AlbumEntity item : param) {
                    // Titles are compared exactly with base_dir_name, the folder imageAttachment
                    // saves camera shots into.
                    if (!item.getTitle().equals(activity.getString(R.string.base_dir_name))) {
                        albumAdapter.addItem(item);
                    }
                }
            }

            albumAdapter._notifyDataSetChanged();
        }

        @Override
        public ArrayList<AlbumEntity> executeRequest() {
            return getAlbumList();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            albumAdapter._notifyDataSetChanged();
        }
    }
}
