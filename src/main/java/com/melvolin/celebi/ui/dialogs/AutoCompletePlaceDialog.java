/*
 * Lets the user type a place name, search venues through VolleyRequests.searchPlace and pick one
 * result. The picked result goes to a PlaceSelectListener, then the dialog closes. Each text
 * change calls cancelAllRequest and then either clears the list or starts a new query. Each
 * response replaces the whole list with VenueEntity items built from the venue search response. An
 * optional city filter, chosen in a SearchCountryFilterDialog opened from the floating button, is
 * kept in a field and applied to each later search until the user closes its banner.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.FoursquareSearchVenueEntity;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.ui.adapters.PlaceListAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;

import java.util.List;

public class AutoCompletePlaceDialog {

    private Activity activity;
    private PlaceListAdapter adapter;
    /**
     * City filter passed to each search; null means no filter. A change does not rerun the current
     * query and takes effect on the next text change.
     */
    private String city;
    private Dialog dialog;
    /**
     * Called without a null check when a result is tapped, so setListener has to be called before
     * results appear.
     */
    private PlaceSelectListener listener;
    private RecyclerView recyclerView;
    private View searchInfoLayout;
    private CustomTextView searchInfoText;

    public interface PlaceSelectListener {
        void onSelect(VenueEntity place);
    }

    public AutoCompletePlaceDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private void hideSoftKeyboard(@NonNull View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void init() {
        dialog = new Dialog(activity, R.style.AppTheme_Dialog);
        dialog.setContentView(R.layout.dialog_auto_complete_place);
        dialog.getWindow().getAttributes().windowAnimations =
                R.style.AppTheme_Dialog;
        dialog.setCancelable(true);

        searchInfoLayout = dialog.findViewById(R.id.search_info_layout);
        searchInfoText = dialog.findViewById(R.id.txt_search_info);
        // Closing the filter banner also clears the city, so later searches are unfiltered.
        dialog.findViewById(R.id.img_close_info).setOnClickListener(v -> {
            searchInfoLayout.setVisibility(View.GONE);
            city = null;
        });

        FloatingActionButton fab = dialog.findViewById(R.id.fab);
        fab.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                SearchCountryFilterDialog dialog = new SearchCountryFilterDialog(activity);
                dialog.show();
                // The chosen filter is stored as city and shown in the banner through the
                // search_for_city format string.
                dialog.setListener(filter -> {
                    city = filter;
                    searchInfoText.setText(String.format(activity.getString(R.string.search_for_city), city));
                    searchInfoLayout.setVisibility(View.VISIBLE);
                });
            }
        });

        //Init recyclerview
        recyclerView = (RecyclerView) dialog.findViewById(R.id.ryc_place_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // A tapped item is cast to VenueEntity and handed to listener, then the dialog is
        // dismissed.
        adapter = new PlaceListAdapter(activity, new VenueList(), item -> {
            listener.onSelect((VenueEntity) item);
            dismiss();
        });
        recyclerView.setAdapter(adapter);

        final FrameLayout buttonClose = (FrameLayout) dialog.findViewById(R.id.img_close);
        final EditText searchView = (EditText) dialog.findViewById(R.id.search_view);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                Log.d("", "onTextChanged: " + start);
                // Called before the length check, so shortening the text below three characters
                // also calls cancelAllRequest.
                VolleyRequests.cancelAllRequest(activity);
                // Queries shorter than 3 characters clear the list and hide the clear button, so
                // "ab" clears and "abc" searches; the second test already covers length 0.
                if (s.length() == 0 || s.length() <= 2) {
                    buttonClose.setVisibility(View.GONE);
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                } else {
                    buttonClose.setVisibility(View.VISIBLE);
                    searchVenues(s.toString(), city);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        //Edit text focus listener
        searchView.setOnFocusChangeListener((v, hasFocus) -> {
            // When the field gains focus, the window asks for the soft keyboard to stay visible.
            if (hasFocus) {
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        //Clear button click listener
        buttonClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                buttonClose.setVisibility(View.GONE);
                // Setting empty text fires onTextChanged with length 0, which clears the list.
                searchView.setText("");
                searchView.setCursorVisible(true);
            }
        });

        //Back button click listener
        dialog.findViewById(R.id.img_button_back).setOnClickListener(
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        dialog.dismiss();
                    }
                });

        // Hides the keyboard on any dismissal, using the search field's window token.
        dialog.setOnDismissListener(dialog -> hideSoftKeyboard(searchView));
    }

    private void searchVenues(final String query, String city) {
        VolleyRequests.searchPlace(activity, query, city, new ResponseListener<FoursquareSearchVenueEntity>() {
            @Override
            public void onSuccess(@Nullable FoursquareSearchVenueEntity entity) {
                // A null entity or response leaves the current list untouched.
                if (entity == null || entity.getResponse() == null) return;
                List<FoursquareSearchVenueEntity.Venue> venues = entity.getResponse().getVenues();
                VenueList venueList = new VenueList();
                if (venues != null && venues.size() != 0) {
                    for (FoursquareSearchVenueEntity.Venue venue : entity.getResponse().getVenues()) {
                        VenueEntity venueEntity = new VenueEntity();
                        // Only the first category is used; its icon URL is prefix + bg_88 +
                        // suffix, so prefix a/ and suffix .png give a/bg_88.png.
                        if (venue.getCategories() != null && !venue.getCategories().isEmpty()) {
                            FoursquareSearchVenueEntity.Icon icon = venue.getCategories().get(0).getIcon();
                            venueEntity.setIconUrl(icon.getPrefix() + "bg_88" + icon.getSuffix());
                            venueEntity.setIcon(icon.getPrefix() + "bg_88" + icon.getSuffix());
                            venueEntity.setCategoryId(venue.getCategories().get(0).getId());
                        }
                        venueEntity.setVenueId(venue.getId());
                        venueEntity.setTitle(venue.getName());
                        StringBuilder address = new StringBuilder();
                        // Each address part is followed by a space, so ["1 Main St",
                        // "Springfield"] becomes "1 Main St Springfield " with a trailing space.
                        for (String location : venue.getLocation().getFormattedAddress()) {
                            address.append(location).append(" ");
                        }
                        venueEntity.setAddress(address.toString());
                        venueEntity.setLatitude(venue.getLocation().getLat());
                        venueEntity.setLongitude(venue.getLocation().getLng());
                        venueEntity.setState(venue.getLocation().getState());
                        venueEntity.setCountry(venue.getLocation().getCountry());
                        venueEntity.setCity(venue.getLocation().getCity());
                        venueList.add(venueEntity);
                    }
                }

                // The result replaces the whole list, so a missing or empty venue list clears it.
                adapter.removeLoadingView();
                adapter.clearItems();
                adapter.addAll(venueList);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(String errCode) {

            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public PlaceSelectListener getListener() {
        return listener;
    }

    public void setListener(PlaceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if the activity is gone; otherwise the window is sized to full screen after
     * show.
     */
    public void show() {
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }
}
