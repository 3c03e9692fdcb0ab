/*
 * Shows every country from the server in a two-column grid. The adapter is created only when the
 * reply arrives, so the grid stays empty until then.
 */
package com.melvolin.celebi.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.ui.adapters.CountryGridListAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;

public class CountryGridActivity extends AppCompatActivity {
    private RecyclerView countryList;
    private String routeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_detail);

        CustomTextView title = findViewById(R.id.txt_title);
        title.setText(R.string.country_screen_title);

        View button = findViewById(R.id.img_button_back);
        button.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });

        countryList = findViewById(R.id.ryc_country_list);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        countryList.setLayoutManager(gridLayoutManager);

        getCountries();
    }

    /**
     * An error of exactly "100" re-sends the request; other errors and a null reply are ignored,
     * leaving the grid empty. Each successful reply installs a new adapter built from that reply.
     */
    private void getCountries() {
        VolleyRequests.getCountries(this, new ResponseListener<CountryList>() {
            @Override
            public void onError(String errorMessage) {
                if (errorMessage != null) {
                    if ("100".equals(errorMessage)) {
                        getCountries();
                    }
                }
            }

            @Override
            public void onSuccess(@Nullable CountryList countries) {
                if (countries != null) {
                    CountryGridListAdapter countryListAdapter = new CountryGridListAdapter(CountryGridActivity.this, Glide.with(CountryGridActivity.this), countries);
                    countryList.setAdapter(countryListAdapter);
                }
            }
        });
    }
}
