/*
 * Base for list adapters that show loading, error, empty and "more" rows inside their own item
 * list. Each add*View method first appends a placeholder through the subclass's addItem and then
 * raises its flag. Each remove*View drops the last item and clears the flag, so a status row has
 * to be the last item when it is removed. Subclasses read the flags directly in getItemViewType to
 * decide how each row is drawn.
 */
package com.melvolin.celebi.ui.adapters;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-private so adapters in this package can test them without the getters.
     */
    boolean loadingAdded = false;
    boolean errorAdded = false;
    boolean emptyAdded = false;
    boolean moreViewAdded = false;

    public abstract <T> void add(T t);

    public abstract <T> void addAll(@Nullable T t);

    public final void addEmptyView() {
        addItem();
        emptyAdded = true;
    }

    public final void addErrorView() {
        addItem();
        errorAdded = true;
    }

    protected abstract void addItem();

    public final void addLoadingView() {
        addItem();
        loadingAdded = true;
    }

    public final void addMoreView() {
        addItem();
        moreViewAdded = true;
    }

    public abstract void clearItems();

    @Nullable
    public abstract <T> T getItem(@IntRange(from = 0) int index);

    public boolean isEmptyAdded() {
        return emptyAdded;
    }

    public boolean isErrorAdded() {
        return errorAdded;
    }

    public boolean isLoadingAdded() {
        return loadingAdded;
    }

    public boolean isMoreViewAdded() {
        return moreViewAdded;
    }

    public final void removeEmptyView() {
        removeLastItem();
        emptyAdded = false;
    }

    public final void removeErrorView() {
        removeLastItem();
        errorAdded = false;
    }

    protected abstract void removeLastItem();

    public final void removeLoadingView() {
        removeLastItem();
        loadingAdded = false;
    }

    public final void removeMoreView() {
        removeLastItem();
        moreViewAdded = false;
    }

    /**
     * Setters change only the flag; the item list is left as it is.
     */
    public void setEmptyAdded(boolean empty) {
        emptyAdded = empty;
    }

    public void setErrorAdded(boolean error) {
        errorAdded = error;
    }

    public abstract void setErrorListener(ErrorListener errorListener);

    public abstract void setItemListener(ItemListener itemListener);

    public void setLoadingAdded(boolean loading) {
        loadingAdded = loading;
    }

    public void setMoreViewAdded(boolean moreView) {
        moreViewAdded = moreView;
    }

    /**
     * Callback for a tap on an error row; VenueListActivity uses it to retry the failed page.
     */
    public interface ErrorListener {
        void OnClick();
    }

    public interface ItemListener<T> {
        void onItemClick(T item);
    }
}
