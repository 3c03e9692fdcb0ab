/*
 * Describes one photo on the device, with album, path, size, tags and selection fields, and loads
 * its thumbnail from the Android media store. All instances share one static cache of decoded
 * bitmaps keyed by the photo id, so repeated requests for the same id reuse a single bitmap. Every
 * other member is a plain getter or setter with no validation.
 */
package com.melvolin.celebi.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.LruCache;

import java.io.Serializable;

public class PhotoEntity implements Serializable {

    private static final long serialVersionUID = -941910303911781118L;
    /**
     * LruCache counts each entry as size 1 by default, so at most 30 bitmaps are kept and the
     * least recently used one is evicted first.
     */
    private static final LruCache<Integer, Bitmap> thumbnailCache = new LruCache<>(30);
    private String contentType;
    private int id;
    private String path;
    private String photoName;
    private String referenceAlbumName;
    private boolean selected;
    private Long size;
    private String tags;
    private String thumbnailPath;
    private String title;

    public String getContentType() {
        return contentType;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getReferenceAlbumName() {
        return referenceAlbumName;
    }

    public Long getSize() {
        return size;
    }

    public String getTags() {
        return tags;
    }

    public Bitmap getThumbnail(Activity act) {
        // An id of 0 means there is no media-store row, so null is returned before the cache is
        // read or written.
        if (id == 0) return null;

        // Locking the shared cache makes check, load and put one step, so two threads asking for
        // one id do not both query the media store.
        synchronized (PhotoEntity.thumbnailCache) {
            Bitmap tb = PhotoEntity.thumbnailCache.get(id);
            if (tb != null) return tb;

            tb = MediaStore.Images.Thumbnails.getThumbnail(act.getApplicationContext().getContentResolver(), id, 3, null);

            // A failed load is not cached, so a later call tries again.
            if (tb != null) {
                PhotoEntity.thumbnailCache.put(id, tb);
            }
            return tb;
        }
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public void setReferenceAlbumName(String referenceAlbumName) {
        this.referenceAlbumName = referenceAlbumName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
