package com.melvolin.celebi.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.melvolin.celebi.models.CountryEntity;
import com.melvolin.celebi.models.CountryList;

/**
 * Spinner adapter over the countries; each row shows CountryEntity.toString, the country name.
 */
public class CountrySpinnerAdapter extends ArrayAdapter<CountryEntity> {

    public CountrySpinnerAdapter(Context context, CountryList countries) {
        // The countries become the adapter's backing list. The closed spinner uses the simple item
        // layout and the open list uses the dropdown layout.
        super(context, android.R.layout.simple_spinner_item, countries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
