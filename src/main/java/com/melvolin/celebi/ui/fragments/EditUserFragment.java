/*
 * Lets the signed-in user edit username, full name, birthday, gender and country, prefilled from
 * App.getUser_2(). The country list comes from the App cache or from the network via getCountries,
 * and both paths end in loadCountry, which sorts the list, binds the spinner and selects the
 * user's current country. The spinner and date picker listeners store the user's choices in the
 * countryId, gender and birthday fields, which updateUser later reads to build the request. On
 * submit the form is validated, then either updated directly or, when the username changed,
 * checked for availability first. A successful update is followed by getProfileData, which stores
 * the refreshed user in App, dismisses the progress dialog and navigates back.
 */
package com.melvolin.celebi.ui.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.CountryEntity;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.requests.GeneralRequest;
import com.melvolin.celebi.requests.UserUpdateRequest;
import com.melvolin.celebi.ui.adapters.CountrySpinnerAdapter;
import com.melvolin.celebi.ui.views.CustomEditText;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnFocusChangeListener so the username field can be validated when it loses focus; the
 * listener is registered only on usernameText.
 */
public class EditUserFragment extends Fragment implements View.OnFocusChangeListener {

    private CustomEditText usernameText, fullnameText;
    private CustomTextView birthdayText;
    private Spinner spinnerCountry;

    /**
     * Id of the country chosen in the spinner; 0 means no selection was reported, and updateUser
     * then leaves the country out of the request.
     */
    private int countryId;
    /**
     * Gender label text as shown in the spinner, sent unchanged in the update; null until the
     * spinner reports a selection.
     */
    private String gender;

    /**
     * Date the picker opens on; startMonth is zero-based as Calendar and DatePicker expect, while
     * startDay and startYear hold the displayed values.
     */
    private int startYear, startDay, startMonth;
    /**
     * Birthday in the request format, assigned only when a date is picked in the dialog during
     * this view's life; null until then.
     */
    private String birthday;

    /**
     * Assigned in loadCountry; null until a country list has been bound.
     */
    @Nullable
    private CountrySpinnerAdapter adapter;

    private boolean isValidUsername;

    @NonNull
    public static EditUserFragment newInstance() {
        return new EditUserFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user, container, false);
        final Calendar calendar = Calendar.getInstance();
        usernameText = view.findViewById(R.id.et_username);
        fullnameText = view.findViewById(R.id.et_fullname);
        birthdayText = view.findViewById(R.id.txt_birthday);
        spinnerCountry = view.findViewById(R.id.spn_country);
        final Spinner genderSpinner = view.findViewById(R.id.spn_gender);

        // The cached list avoids a network call; otherwise getCountries fetches the list and calls
        // loadCountry asynchronously, possibly after this method has returned.
        if (App.getCountryList() != null) {
            loadCountry(App.getCountryList());
        } else {
            getCountries();
        }

        // Without a user there is nothing to prefill, so the view is returned with the picker,
        // back, spinner and submit listeners all left unattached.
        if (App.getUser_2() == null) {
            return view;
        }

        // Returns the bare view when FragmentUtil reports the activity down, since the steps below
        // read resources and the context.
        if (FragmentUtil.isActivityDown(getActivity())) {
            return view;
        }

        usernameText.setText(App.getUser_2().getUsername());
        usernameText.setOnFocusChangeListener(this);
        fullnameText.setText(App.getUser_2().getFullName());

        if (App.getUser_2().getBorn() != null) {
            // Born is parsed as day/month/year separated by slashes, e.g. "05/11/1990" gives
            // startDay 5, startMonth 11, startYear 1990; fewer than three parts or non-numeric
            // parts throw here.
            String[] calendarArray = App.getUser_2().getBorn().split("/");
            startDay = Integer.parseInt(calendarArray[0]);
            startMonth = Integer.parseInt(calendarArray[1]);
            startYear = Integer.parseInt(calendarArray[2]);
            birthdayText.setText(String.format(getString(R.string.date_format), startDay, startMonth, startYear));
            // The month is displayed one-based and then made zero-based for DatePickerDialog, so
            // 11 becomes 10, which the picker shows as November.
            startMonth = startMonth - 1;
        } else {
            startYear = calendar.get(Calendar.YEAR) - 13; // Default the picker to thirteen years ago
            startMonth = calendar.get(Calendar.MONTH);
            startDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        birthdayText.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The callback writes back the start fields so reopening the dialog shows the last
                // choice, and adds 1 to the zero-based month for both the displayed text and the
                // request string.
                final DatePickerDialog dialog = new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
                    startYear = year;
                    startMonth = month;
                    startDay = dayOfMonth;
                    birthdayText.setText(String.format(getString(R.string.date_format), dayOfMonth, month + 1, year));
                    birthday = String.format(getString(R.string.date_request_format), dayOfMonth, month + 1, year);
                }, startYear, startMonth, startDay);
                // The maximum is the moment captured when the view was created, so dates after
                // that cannot be picked.
                dialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
                dialog.show();
            }
        });

        View backButton = view.findViewById(R.id.img_button_back);
        backButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                getActivity().onBackPressed();
            }
        });

        spinnerCountry.setPrompt(getString(R.string.select_country));
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                // Items come from CountrySpinnerAdapter as CountryEntity objects; only the id is
                // kept, for updateUser.
                CountryEntity country = (CountryEntity) parent.getItemAtPosition(position);
                countryId = country.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing is selected
            }
        });

        // Order matters: the selection below uses indexOf on these labels, so the stored gender
        // must equal one of these strings to be preselected.
        List<String> listGender = new ArrayList<>();
        listGender.add(getString(R.string.unknown));
        listGender.add(getString(R.string.male));
        listGender.add(getString(R.string.female));

        // Creation adapter
        ArrayAdapter<String> adapterGender = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, listGender);
        genderSpinner.setAdapter(adapterGender);
        // indexOf returns -1 when the stored gender matches none of the labels.
        genderSpinner.setSelection(listGender.indexOf(App.getUser_2().getGender()));
        genderSpinner.setPrompt(getString(R.string.select_gender));
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                // An item is selected
                gender = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing is selected
            }
        });

        View updateButton = view.findViewById(R.id.btn_submit);
        updateButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Checks run in order, and only the first failing field gets an error.
                if (!ValidationUtil.isValidUserName(usernameText.getText().toString())) {
                    usernameText.setError(getString(R.string.username_valid));
                } else if (!ValidationUtil.isValidFullName(fullnameText.getText().toString())) {
                    fullnameText.setError(getString(R.string.fullname_valid));
                } else {
                    // An unchanged username skips the availability check; a changed one goes
                    // through isExistUsername, which calls updateUser on success.
                    if (App.getUser_2().getUsername().equals(usernameText.getText().toString())) {
                        updateUser();
                    } else {
                        isExistUsername(usernameText.getText().toString());
                    }
                }
            }
        });
        return view;
    }

    /**
     * Fetches countries over the network; on a null result or an error the spinner is left without
     * an adapter.
     */
    private void getCountries() {
        VolleyRequests.getCountries(getActivity(), new ResponseListener<CountryList>() {
            @Override
            public void onSuccess(@Nullable CountryList countryEntities) {
                if (countryEntities != null) {
                    loadCountry(countryEntities);
                }
            }

            @Override
            public void onError(String messages) {
                return;
            }
        });
    }

    private void loadCountry(CountryList countries) {
        // Sorts by country name using String.compareTo, which is case-sensitive; the index loop
        // below relies on this same order.
        Collections.sort(countries, new Comparator<CountryEntity>() {
            @Override
            public int compare(@NonNull CountryEntity country1, @NonNull CountryEntity country2) {
                return country1.getCountryName().compareTo(country2.getCountryName());
            }
        });
        this.adapter = new CountrySpinnerAdapter(getActivity(), countries);
        spinnerCountry.setAdapter(adapter);
        // This checks for a user itself, since the network path can call it before
        // onCreateView has checked for a user.
        if (App.getUser_2() != null && App.getUser_2().getCountry() != null) {
            // index is the position in the sorted list, matching the adapter order; if no country
            // matches, the spinner keeps its default selection.
            int index = 0;
            for (CountryEntity country : countries) {
                if (country.getId() == App.getUser_2().getCountry().getId()) {
                    spinnerCountry.setSelection(index);
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Builds the request from the form fields; the privacy and push settings are copied unchanged
     * from App.getUser_2().
     */
    private void updateUser() {
        UserUpdateRequest updateRequest = new UserUpdateRequest();
        updateRequest.setUsername(usernameText.getText().toString().trim());
        updateRequest.setFullName(fullnameText.getText().toString().trim());
        updateRequest.setPrivateAccount(App.getUser_2().isPrivateAccount());
        updateRequest.setPushPref(App.getUser_2().isPushPref());
        // The born value sent is the birthday field, which stays null unless a date was picked in
        // the dialog.
        if (birthdayText.getText() != null) {
            updateRequest.setBorn(birthday);
        }
        if (gender != null) {
            updateRequest.setGender(gender);
        }
        // Zero means the spinner never reported a country, so the field is left unset.
        if (countryId != 0) {
            updateRequest.setCountryId(countryId);
        }

        // This dialog is dismissed in the error path below or in the callbacks of getProfileData.
        ProgressDialogUtil.show(getContext(), getString(R.string.user_updating_please_wait));

        VolleyRequests.updateUser(getActivity(), updateRequest, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                getProfileData();
            }

            @Override
            public void onError(@Nullable String messages) {
                // Error code "100" reruns updateUser with a freshly built request and keeps the
                // dialog open; this repeats for every "100" response.
                if (messages != null && "100".equals(messages)) {
                    updateUser();
                    return;
                }
                // The toast is shown only while an activity is attached; the dialog is dismissed
                // either way.
                if (getActivity() != null) {
                    Toast.makeText(getContext(), R.string.user_info_could_not_be_updated,
                            Toast.LENGTH_SHORT).show();
                }
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Reloads the user after a successful update so that App holds the server's copy.
     */
    private void getProfileData() {
        VolleyRequests.getUser(getActivity(), new ResponseListener<UserEntity>() {
            @Override
            public void onSuccess(@NonNull UserEntity user) {
                if (user != null) {
                    // App is updated and the dialog dismissed before the activity check, so both
                    // happen even after the screen has gone.
                    App.setUser(user);
                    ProgressDialogUtil.dismiss();
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getContext(), R.string.user_information_updated_successfully,
                            Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onError(@Nullable String messages) {
                // Error code "100" repeats the fetch, as in updateUser, with the dialog still
                // showing.
                if (messages != null && "100".equals(messages)) {
                    getProfileData();
                    return;
                }
                Log.d("Error", "Profile isn't get data error");
                if (getActivity() != null) {
                    Toast.makeText(getContext(), R.string.user_info_could_not_be_updated,
                            Toast.LENGTH_SHORT).show();
                }
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Success counts as the username being available and continues to updateUser; error "902"
     * marks the field, and any other error ends the flow with no message.
     */
    private void isExistUsername(String username) {
        GeneralRequest request = new GeneralRequest();
        request.setUsername(username);
        VolleyRequests.isExistUsername(getActivity(), request, new ResponseListener<String>() {
            @Override
            public void onSuccess(@Nullable String s) {
                isValidUsername = true;
                updateUser();
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // isAdded guards getString, which needs the fragment to be attached.
                if (errorCode != null && "902".equals(errorCode) && isAdded()) {
                    usernameText.setError(getString(R.string.valid_username));
                    isValidUsername = false;
                }
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        String userName;

        if (view == null) {
            return;
        }

        // The cast relies on this listener being set only on CustomEditText views, as it is for
        // usernameText.
        userName = ((CustomEditText) view).getText().toString();

        // Validates only when focus leaves the username field, using the same rule as the submit
        // button.
        if (!hasFocus && view.getId() == R.id.et_username && !ValidationUtil.isValidUserName(userName)) {
            usernameText.setError(getString(R.string.username_valid));
        }
    }
}
