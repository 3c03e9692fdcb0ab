/*
 * Lets the user pick a country and then a city from two spinners, and returns the chosen city name
 * through SelectCityListener when Save is pressed. Countries come from App.getCountryList, sorted
 * by name. getCityByCountry requests the cities of one country, and the city spinner stays
 * disabled until a matching reply arrives. isSpinnerTouched separates the selection the spinner
 * makes by itself from the user's choices. countryCode records the latest requested country so
 * that the reply handler can tell which country is current. Save passes selectedCity, which can be
 * null, for example before any city list has loaded.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.CityEntity;
import com.melvolin.celebi.models.CityList;
import com.melvolin.celebi.models.CountryEntity;
import com.melvolin.celebi.utils.FragmentUtil;

import java.util.Collections;

public class SearchCountryFilterDialog {
    private static final String TAG = SearchCountryFilterDialog.class.toString();

    public SearchCountryFilterDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private Dialog dialog;
    private Activity activity;
    private SelectCityListener listener;
    private String selectedCity, countryCode;
    private Spinner citySpinner;
    /**
     * False until the first touch on the country spinner, and while it is false onItemSelected
     * returns without doing anything.
     */
    private boolean isSpinnerTouched;

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search_filter_country);
        dialog.setCancelable(false);

        Button btnSave = dialog.findViewById(R.id.btn_save);
        Spinner countrySpinner = dialog.findViewById(R.id.spn_country);
        citySpinner = dialog.findViewById(R.id.spn_cities);
        // The city spinner stays disabled until a city list for the current country has loaded.
        citySpinner.setEnabled(false);

        dialog.findViewById(R.id.img_close).setOnClickListener(v -> dialog.dismiss());


        btnSave.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (listener != null) {
                    listener.onSelected(selectedCity);
                }
                dialog.dismiss();
            }
        });
        // Collections.sort reorders the list it is given using String.compareTo on country names,
        // so the order is case-sensitive.
        Collections.sort(App.getCountryList(), (o1, o2) -> o1.getCountryName().compareTo(o2.getCountryName()));

        countrySpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, App.getCountryList()));
        countrySpinner.setPrompt(activity.getString(R.string.select_country));
        // Returns false so the touch still opens the spinner; the first touch also loads the
        // cities of the country already shown.
        countrySpinner.setOnTouchListener((v, event) -> {
            // On the first touch, the country already shown has not yet been acted on because its
            // automatic selection was ignored, so its cities are requested here. Later touches
            // skip this and rely on onItemSelected.
            if (!isSpinnerTouched && countrySpinner.getSelectedItem() instanceof CountryEntity) {
                isSpinnerTouched = true;
                countryCode = ((CountryEntity) countrySpinner.getSelectedItem()).getCountryCode();
                getCityByCountry(countryCode);
            }
            // Set on every touch, even when the selected item is not a CountryEntity, so that
            // later selections are no longer ignored.
            isSpinnerTouched = true;
            return false;
        });
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                // ignore the initial selection made before the user touches the spinner
                if (!isSpinnerTouched) {
                    return;
                }
                countryCode = ((CountryEntity) parent.getItemAtPosition(position)).getCountryCode();
                // Clearing the city stops Save from returning a city of the previous country while
                // the new list loads.
                selectedCity = null;
                citySpinner.setEnabled(false);
                // Each new country sends a fresh request; a reply for an earlier country is
                // ignored.
                getCityByCountry(countryCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The countryCode parameter is captured by the callback and compared with the field when the
     * reply arrives. If requests go out for A and then B and A answers last, A no longer equals
     * the field, so B's list stays in place.
     */
    private void getCityByCountry(String countryCode) {
        VolleyRequests.getCitiesByCountry(activity, countryCode, new ResponseListener<CityList>() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(CityList response) {
                if (response != null && TextUtils.equals(countryCode, SearchCountryFilterDialog.this.countryCode)) {
                    citySpinner.setEnabled(true);
                    Collections.sort(response, (o1, o2) -> o1.getName().compareTo(o2.getName()));

                    ArrayAdapter cityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, response);
                    // The new adapter replaces the previous country's cities, and the listener set
                    // below records the name of whichever city ends up selected.
                    citySpinner.setAdapter(cityAdapter);
                    citySpinner.setPrompt(activity.getString(R.string.select_city));

                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                            // Only the name is kept, because that is what Save passes to the
                            // listener.
                            selectedCity = ((CityEntity) parent.getItemAtPosition(position)).getName();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }
        });
    }

    public void setListener(SelectCityListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface SelectCityListener {
        void onSelected(String data);
    }
}
