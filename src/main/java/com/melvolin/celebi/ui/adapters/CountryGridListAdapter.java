/*
 * Shows countries as square cards in a two-column grid; each card has the country's name, its
 * route count, and either its image or a placeholder. The list passed to the constructor is read
 * by position, and addItem and clearItems change it without notifying the view. Each bind sizes
 * the card from the screen width and picks which of the two image views to show. It also sets a
 * click that opens the country's category detail and logs an analytics event.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.CountryEntity;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.util.List;

/**
 * Ülke grid listesi adapter sınıfı
 */
public class CountryGridListAdapter extends RecyclerView.Adapter<CountryGridListAdapter.CountryGridVH> {
    /**
     * Shared with the caller through getItems; no copy is made.
     */
    private List<CountryEntity> countryList;
    private Activity activity;
    private RequestManager glide;

    public CountryGridListAdapter(Activity activity, RequestManager glide, List<CountryEntity> countryList) {
        this.countryList = countryList;
        this.activity = activity;
        this.glide = glide;
    }

    public void setItemListener(ItemListener itemListener) {

    }

    /**
     * Appends without notifying the RecyclerView, so the caller must refresh the view.
     */
    public void addItem(CountryEntity item) {
        countryList.add(item);
    }

    /**
     * Empties the list without notifying the view.
     */
    public void clearItems() {
        countryList.clear();
    }

    @Override
    public int getItemCount() {
        return countryList != null ? countryList.size() : 0;
    }

    /**
     * Returns null for a null or empty list, and otherwise the entry at the position.
     */
    public @Nullable
    CountryEntity getItem(int position) {
        if (countryList == null || countryList.size() <= 0) return null;
        return countryList.get(position);

    }

    public List<CountryEntity> getItems() {
        return countryList;
    }

    @NonNull
    @Override
    public CountryGridVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the Activity rather than the parent's context.
        LayoutInflater layoutInfater = LayoutInflater.from(activity);
        View view = layoutInfater.inflate(R.layout.item_grid_country, parent, false);
        return new CountryGridVH(view);
    }

    /**
     * Ülke listesi için herbir item oluşturuluyor
     */
    @Override
    public void onBindViewHolder(@NonNull final CountryGridVH holder, final int position) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Each card is half of the screen width left after four grid margins. For example, a width
        // of 1080 px with a 16 px margin gives (1080 - 64) / 2 = 508 px per side, used for both
        // width and height.
        int cardSize = (displaymetrics.widthPixels - activity.getResources().getDimensionPixelSize(R.dimen.country_grid_margin) * 4) / 2;
        holder.cardView.getLayoutParams().width = cardSize;
        holder.cardView.getLayoutParams().height = cardSize;

        final CountryEntity country = countryList.get(position);
        holder.countryName.setText(country.getCountryName());
        holder.routeCount.setText(String.format(activity.getString(R.string.country_list_routes_count), country.getRouteCount()));

        // Exactly one of the two image views ends up visible. The chosen one is made visible at
        // the end because a recycled holder may have hidden it in an earlier bind.
        ImageView visibleImageView = null;

        if (!ValidationUtil.isEmpty(country.getImageUrl())) {
            // The decoded image is kept in Glide's disk cache, and a half-size thumbnail is shown
            // first.
            glide.load(country.getImageUrl())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .thumbnail(0.5f)
                    .into(holder.countryImage);
            holder.noRouteImage.setVisibility(View.INVISIBLE);
            visibleImageView = holder.countryImage;

        } else {
            // With no image URL, the placeholder drawable is loaded into the second image view.
            glide.load(R.drawable.ic_country_placeholder).into(holder.noRouteImage);
            holder.countryImage.setVisibility(View.INVISIBLE);
            visibleImageView = holder.noRouteImage;
        }
        visibleImageView.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Opens the category detail screen with "country" as the category type, passing
                // the id as a string with the name, image URL and route count.
                NavigationUtil.goCategoryDetail(activity, "country", String.valueOf(country.getId()), country.getCountryName(),
                        country.getImageUrl(), country.getRouteCount());

                // Logs a "country_detail_clicked" event carrying the country id.
                FirebaseLogUtil.event("country_detail_clicked", "country_id", String.valueOf(country.getId()));
            }
        });
    }

    private interface ItemListener {
        void onItemClick(UserEntity entity);
    }

    static class CountryGridVH extends RecyclerView.ViewHolder {
        @NonNull
        public final CustomTextView countryName;
        @NonNull
        final ImageView countryImage;
        @NonNull
        final ImageView noRouteImage;
        @NonNull
        public final CustomTextView routeCount;
        /**
         * Not final, because each bind overwrites its layout width and height.
         */
        CardView cardView;

        public CountryGridVH(@NonNull View itemView) {
            super(itemView);
            countryName = (CustomTextView) itemView.findViewById(R.id.txt_country_name);
            routeCount = (CustomTextView) itemView.findViewById(R.id.txt_route_count);

            countryImage = (ImageView) itemView.findViewById(R.id.img_country);
            noRouteImage = (ImageView) itemView.findViewById(R.id.img_none_route);

            cardView = (CardView) itemView.findViewById(R.id.card);
        }


    }
}
