/*
 * Collects a new route on one screen and sends it to the server in two steps. onCreate creates
 * every list the form edits and attaches a picker to each section. Each picker's callback either
 * replaces the matching selection list or appends to it, and redraws that section's grey labels.
 * The name and description fields show one language at a time, and routeLangList holds the text of
 * every language, so saveRouteLang must run before routeLangList is read. onSave checks the form,
 * builds a RouteRequest and chains saveRoute, uploadRouteImage and finish under one progress
 * dialog. An error message of "100" repeats the same call.
 */
package com.melvolin.celebi.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.CountryEntity;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.models.DateEntity;
import com.melvolin.celebi.models.RouteLangEntity;
import com.melvolin.celebi.models.RouteLangList;
import com.melvolin.celebi.models.RouteTypeEntity;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.models.ToDoList;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.models.VenueRequestEntity;
import com.melvolin.celebi.models.VenueRequestList;
import com.melvolin.celebi.requests.RouteRequest;
import com.melvolin.celebi.ui.adapters.TransportListAdapter;
import com.melvolin.celebi.ui.dialogs.AutoCompletePlaceDialog;
import com.melvolin.celebi.ui.dialogs.CountryBottomSheetDialog;
import com.melvolin.celebi.ui.dialogs.DatePickerDialog;
import com.melvolin.celebi.ui.dialogs.RouteTypeBottomSheetDialog;
import com.melvolin.celebi.ui.dialogs.ToDoDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.Copier;
import com.melvolin.celebi.utils.PhotoUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One scrolling form for a new route, built like EditRouteDialog: a name and description per
 * language, cover image, duration, transports, route types, countries, venues and to-dos. It
 * saves with VolleyRequests.saveRoute, then uploads the cover for the returned route id. The
 * form opens as a circle growing from the "x" and "y" extras, where the button was touched.
 */
public class CreateRouteActivity extends AppCompatActivity implements PhotoUtil.ImageAttachmentListener {

    /**
     * Used only by the log line written after a successful image upload.
     */
    private static final String TAG = CreateRouteActivity.class.toString();

    private EditText editRouteName, editDescription;
    private CustomTextView turkishText, engText;
    private LinearLayout typeContainer, countryContainer, venueContainer, toDoContainer;
    /**
     * Ids that go into the request. The type and country lists are rebuilt from the checked
     * entries each time their sheet confirms. The transport list is replaced by whatever list the
     * transport adapter's callback passes.
     */
    private List<Integer> selectedCountryList, selectedTypeList, selectedTransportList;
    /**
     * Duration chosen in the picker. Day, hour and minute all zero counts as unset, and onSave
     * rejects it.
     */
    private DateEntity date;
    private ImageView routeBg;
    private PhotoUtil photoUtil;
    /**
     * Language of the name and description fields; the other language's text is kept in
     * routeLangList while it is not shown.
     */
    private String languageCode;
    /**
     * Path of the cover image written by imageAttachment. It stays null until a photo is picked,
     * and onSave refuses to go on while it is empty.
     */
    private String filepath;
    /**
     * Full list of route types with their checked flags. It is handed to the sheet and replaced by
     * what the sheet returns, so the checks are still there when the sheet is opened again.
     */
    private RouteTypeList typeList;
    /**
     * Countries with their checked flags, filled by getCountries and replaced by the country
     * sheet's result, in the same way as typeList.
     */
    private CountryList countryList;
    /**
     * Holds one entry per language that has any text. The language being shown is only written
     * here when saveRouteLang runs.
     */
    private RouteLangList routeLangList;
    /**
     * Venues in the order they were picked. This is also the order in which they are sent.
     */
    private VenueList venueList;
    /**
     * To-dos of every language together, each one tagged with the langCode that was shown when it
     * was added.
     */
    private ToDoList toDoList;

    /**
     * Adds a grey label to one of the picked-item lists of the form.
     */
    private void addLabel(@NonNull LinearLayout container, String text) {
        TextView item = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin keeps consecutive labels apart.
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        item.setLayoutParams(params);
        item.setTextColor(Color.GRAY);
        item.setText(text);
        container.addView(item);
    }

    /**
     * Boxes to primitives for the request.
     */
    @NonNull
    private int[] convertToArray(@NonNull List<Integer> integerList) {
        // Copies the values in list order, and an empty list gives an empty array. A null element
        // would throw NullPointerException on unboxing.
        int[] results = new int[integerList.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = integerList.get(i);
        }
        return results;
    }

    private void getCountries() {
        // As in EditRouteDialog: error "100" asks again; the sheet shows clones of the response.
        VolleyRequests.getCountries(this, new ResponseListener<CountryList>() {
            @Override
            public void onError(@Nullable String message) {
                if (message != null && "100".equals(message)) {
                    getCountries();
                }
            }

            @Override
            public void onSuccess(@Nullable CountryList response) {
                // A null response adds nothing, so the country sheet has no rows to offer.
                if (response != null) {
                    for (CountryEntity item : response) {
                        // New clones are appended to the list object created in onCreate.
                        countryList.add(new CountryEntity().clone(item));
                    }
                }
            }
        });
    }

    @Nullable
    private RouteLangEntity getRouteLang(String code) {
        for (RouteLangEntity lang : routeLangList) {
            if (lang.getLangCode().equals(code)) return lang;
        }
        return null;
    }

    /**
     * Keeps the shown name and description under languageCode. A language left blank has no
     * entry, so it is not sent.
     */
    private void saveRouteLang() {
        RouteLangEntity lang = getRouteLang(languageCode);
        String title = editRouteName.getText().toString();
        String description = editDescription.getText().toString();
        // When both fields are blank, any existing entry is removed, so emptying a language drops
        // it from the request. If only one field has text, the entry is kept. For example, name
        // "Stroll" with an empty description is stored, and onSave's completeness loop catches it
        // later.
        if (ValidationUtil.isEmpty(title) && ValidationUtil.isEmpty(description)) {
            routeLangList.remove(lang);
            return;
        }
        // The first text typed in a language creates its entry here, tagged with the current
        // languageCode.
        if (lang == null) {
            lang = new RouteLangEntity();
            lang.setLangCode(languageCode);
            routeLangList.add(lang);
        }
        lang.setTitle(title);
        lang.setDescription(description);
    }

    private void selectLanguage(String code) {
        // The text shown must be stored under the old code before languageCode changes, or it
        // would end up filed under the new language. On the first call from onCreate nothing is
        // shown yet, so the null check skips the save.
        if (languageCode != null) saveRouteLang();
        languageCode = code;
        // Only exactly "TR" styles the Turkish button as selected; any other code is styled as
        // English.
        boolean isTurkish = "TR".equals(code);
        turkishText.setBackground(ContextCompat.getDrawable(this, isTurkish ? R.drawable.button_turkish_pressed : R.drawable.button_turkish));
        engText.setBackground(ContextCompat.getDrawable(this, isTurkish ? R.drawable.button_english : R.drawable.button_english_pressed));
        turkishText.setTextColor(ContextCompat.getColor(this, isTurkish ? R.color.white : R.color.stage_bg));
        engText.setTextColor(ContextCompat.getColor(this, isTurkish ? R.color.stage_bg : R.color.white));
        // Fills the fields from the stored entry of the new language, or blanks them when there is
        // none. Clicking the language already shown therefore stores and reloads the same text.
        RouteLangEntity lang = getRouteLang(code);
        editRouteName.setText(lang != null ? lang.getTitle() : "");
        editDescription.setText(lang != null ? lang.getDescription() : "");
    }

    private void saveRoute(@NonNull final RouteRequest request) {
        // If the error is not a "100" retry, only the progress dialog is hidden. The form stays
        // open with all of its contents, so the user can save again. On success the progress
        // dialog stays up, and the returned route id goes on to the image upload.
        VolleyRequests.saveRoute(this, request, new ResponseListener<Integer>() {
            @Override
            public void onError(@Nullable String message) {
                if (message != null && "100".equals(message)) {
                    saveRoute(request);
                } else {
                    ProgressDialogUtil.dismiss();
                }
            }

            @Override
            public void onSuccess(Integer routeId) {
                uploadRouteImage(routeId);
            }
        });
    }

    private void uploadRouteImage(final int routeId) {
        // The upload address is the app's API base followed by the update_route_url string
        // resource.
        String url = App.getApiUrl(this) + getString(R.string.update_route_url);
        // Sends the cover file stored by imageAttachment for the new route id. A "100" error
        // repeats the call with the same id.
        VolleyRequests.uploadRouteImage(this, url, filepath, routeId, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String message) {
                if (message != null && "100".equals(message)) {
                    uploadRouteImage(routeId);
                } else {
                    // The route itself is saved, so the form still closes.
                    ProgressDialogUtil.dismiss();
                    Toast.makeText(CreateRouteActivity.this, R.string.route_image_upload_failed, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onSuccess(Boolean response) {
                Log.d(TAG, "onSuccess: route image uploaded");
                // A successful upload ends the whole chain: the progress dialog is hidden and the
                // form closes.
                ProgressDialogUtil.dismiss();
                finish();
            }
        });
    }

    private void onSave() {
        // The checks run in EditRouteDialog's order and stop at the first failure.
        if (ValidationUtil.isEmpty(filepath)) {
            Toast.makeText(this, R.string.please_add_an_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stores the text currently in the fields before routeLangList is counted. Without this
        // call, a form typed in only one language would look empty.
        saveRouteLang();
        // An empty list means that no language has either a name or a description.
        if (routeLangList.size() == 0) {
            Toast.makeText(this, R.string.please_write_a_route_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // A language with only a name or only a description is shown for completing.
        for (RouteLangEntity lang : routeLangList) {
            if (ValidationUtil.isEmpty(lang.getTitle()) || ValidationUtil.isEmpty(lang.getDescription())) {
                selectLanguage(lang.getLangCode());
                // The toast asks for whichever field is missing, checking the name first. For
                // example, an EN entry with title "Stroll" and an empty description switches the
                // form to EN and asks for a description.
                Toast.makeText(this, ValidationUtil.isEmpty(lang.getTitle()) ? R.string.please_write_a_route_name : R.string.please_write_a_description, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (selectedTransportList.size() == 0) {
            Toast.makeText(this, R.string.please_choose_a_transport_type_of_at_least, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedTypeList.size() == 0) {
            Toast.makeText(this, R.string.please_choose_a_type_of_at_least, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedCountryList.size() == 0) {
            Toast.makeText(this, R.string.please_choose_a_country_of_at_least, Toast.LENGTH_SHORT).show();
            return;
        }
        // Any single non-zero part, such as 0 days, 0 hours and 5 minutes, is enough to pass.
        if (date.getDay() == 0 && date.getHour() == 0 && date.getMinute() == 0) {
            Toast.makeText(this, R.string.please_set_duration_for_route, Toast.LENGTH_SHORT).show();
            return;
        }
        if (venueList.size() == 0) {
            Toast.makeText(this, R.string.edit_venue_list_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // The request is only built once every check has passed. Worked example for the duration:
        // 1 day, 2 hours and 30 minutes gives 1440 + 120 + 30 = 1590 minutes.
        RouteRequest request = new RouteRequest();
        request.setRouteLang(routeLangList);
        request.setCountryList(convertToArray(selectedCountryList));
        request.setRouteTypeList(convertToArray(selectedTypeList));
        request.setTransportList(convertToArray(selectedTransportList));
        // Minutes in total, as in EditRouteDialog.
        request.setDuration(date.getDay() * 24 * 60 + date.getHour() * 60 + date.getMinute());
        // Venues are sent as request entities, in the order they were added.
        VenueRequestList venueRequestList = new VenueRequestList();
        for (VenueEntity venueEntity : venueList) {
            VenueRequestEntity venueRequestEntity = new VenueRequestEntity();
            // Copier fills each new request entity from the picked venue.
            Copier.copy(venueEntity, venueRequestEntity);
            venueRequestList.add(venueRequestEntity);
        }
        request.setVenueList(venueRequestList);
        // The to-do list is sent whole, holding entries of every language, each tagged with its
        // langCode.
        request.setToDoList(toDoList);
        // From here on, every end of the save and upload chain hides this dialog; only the "100"
        // retries leave it up.
        ProgressDialogUtil.show(this, getString(R.string.edit_route_update_message));
        saveRoute(request);
    }

    @Override
    public void imageAttachment(String file, Bitmap bitmap) {
        String baseDir = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.base_dir_name) + File.separator;
        photoUtil.createImage(bitmap, file, baseDir, true);
        filepath = photoUtil.getFilePath();
        Glide.with(this).load(bitmap).into(routeBg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the picker's result to PhotoUtil, which is what leads to imageAttachment.
        photoUtil.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaving drops the whole form, so it is confirmed first.
        new AlertDialog.Builder(this)
                .setTitle(R.string.create_route_cancellation)
                .setMessage(R.string.create_route_cancel_warning)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, (dialog, which) -> finish())
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_route);

        final View root = findViewById(R.id.root_layout);
        // The reveal runs only when the activity is first created, not after it is recreated from
        // saved state. It also needs Lollipop, where circular reveal became available.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself so the reveal runs once, on the first layout,
                    // when the width and height are known. The end radius is the view's diagonal,
                    // so the circle covers the whole view from any starting point; a 1080×1920
                    // view gives about 2203. Missing extras start the reveal at 0,0, the top-left
                    // corner.
                    v.removeOnLayoutChangeListener(this);
                    ViewAnimationUtils.createCircularReveal(v, getIntent().getIntExtra("x", 0), getIntent().getIntExtra("y", 0),
                            0, (float) Math.hypot(v.getWidth(), v.getHeight())).start();
                }
            });
        }

        // Every list is created before selectLanguage and getCountries, which read routeLangList
        // and countryList.
        date = new DateEntity();
        selectedTypeList = new ArrayList<>();
        selectedTransportList = new ArrayList<>();
        selectedCountryList = new ArrayList<>();
        countryList = new CountryList();
        routeLangList = new RouteLangList();
        venueList = new VenueList();
        toDoList = new ToDoList();
        photoUtil = new PhotoUtil(this, false);

        editRouteName = findViewById(R.id.et_route_name);
        editDescription = findViewById(R.id.et_description);
        turkishText = findViewById(R.id.txt_turkish);
        engText = findViewById(R.id.txt_english);
        typeContainer = findViewById(R.id.type_container);
        countryContainer = findViewById(R.id.country_container);
        venueContainer = findViewById(R.id.venue_container);
        toDoContainer = findViewById(R.id.to_do_container);
        routeBg = findViewById(R.id.route_bg);
        final CustomTextView txtDuration = findViewById(R.id.txt_duration);
        // The label shows zeros until a duration is picked.
        txtDuration.setText(String.format(getString(R.string.duration_type), 0, 0, 0));

        // languageCode is still null here, so this first call only loads a language and stores
        // nothing.
        selectLanguage(App.getLanguage());
        turkishText.setOnClickListener(v -> selectLanguage("TR"));
        engText.setOnClickListener(v -> selectLanguage("EN"));

        // The country request starts now, so the sheet has rows by the time the user opens it.
        getCountries();

        typeList = new RouteTypeList();
        // If the app holds no route types, typeList stays empty and the type sheet has nothing to
        // check.
        if (App.getRouteTypeList() != null) {
            for (RouteTypeEntity item : App.getRouteTypeList()) {
                // The copies start unchecked, whatever the shared entries hold.
                RouteTypeEntity type = new RouteTypeEntity().clone(item);
                type.setChecked(false);
                typeList.add(type);
            }
        }

        RecyclerView transportHolder = findViewById(R.id.ryc_transport_list);
        transportHolder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each callback replaces the selected transport ids with the list the adapter passes, cast
        // to a list of integers.
        transportHolder.setAdapter(new TransportListAdapter(this, App.getTransportImageList(), App.getActiveTransportImageList(), response -> selectedTransportList = (List<Integer>) response));

        findViewById(R.id.img_button_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.txt_save).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onSave();
            }
        });
        findViewById(R.id.img_add_button).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                photoUtil.imagePicker();
            }
        });

        txtDuration.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The picker opens on the current duration. Its result replaces date and relabels
                // the field; for example, 0 days, 2 hours and 0 minutes is formatted through
                // duration_type.
                DatePickerDialog dialog = new DatePickerDialog(CreateRouteActivity.this, date);
                dialog.setListener(response -> {
                    date = (DateEntity) response;
                    txtDuration.setText(String.format(getString(R.string.duration_type), date.getDay(), date.getHour(), date.getMinute()));
                });
                dialog.show();
            }
        });

        findViewById(R.id.txt_add_category).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The sheet gets the current typeList, including its checked flags.
                RouteTypeBottomSheetDialog dialog = RouteTypeBottomSheetDialog.newInstance(typeList);
                dialog.setListener(response -> {
                    // Ids and labels are rebuilt from the checked entries, as in EditRouteDialog.
                    typeList = (RouteTypeList) response;
                    selectedTypeList.clear();
                    typeContainer.removeAllViews();
                    for (RouteTypeEntity item : typeList) {
                        if (item.isChecked()) {
                            // Labels are shown in upper case, for example "FOOD AND DRINK".
                            addLabel(typeContainer, item.getTypeName().toUpperCase());
                            selectedTypeList.add(item.getId());
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        });

        findViewById(R.id.txt_add_country).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                CountryBottomSheetDialog dialog = CountryBottomSheetDialog.newInstance(countryList);
                // The returned list replaces countryList, so the checks survive the next opening.
                // The ids and labels are then rebuilt from the checked entries, as for types.
                dialog.setListener(list -> {
                    countryList = list;
                    selectedCountryList.clear();
                    countryContainer.removeAllViews();
                    for (CountryEntity item : list) {
                        if (item.isChecked()) {
                            addLabel(countryContainer, item.getCountryName().toUpperCase());
                            selectedCountryList.add(item.getId());
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        });

        findViewById(R.id.txt_add_venue).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                AutoCompletePlaceDialog dialog = new AutoCompletePlaceDialog(CreateRouteActivity.this);
                dialog.setListener(place -> {
                    // Each pick appends one venue and one label, in pick order.
                    venueList.add(place);
                    addLabel(venueContainer, place.getTitle());
                });
                dialog.show();
            }
        });

        findViewById(R.id.txt_add_to_do).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ToDoDialog dialog = new ToDoDialog(CreateRouteActivity.this);
                // A to-do belongs to the language shown when it is added.
                dialog.setListener(toDoEntity -> {
                    toDoEntity.setLangCode(languageCode);
                    toDoList.add(toDoEntity);
                    // The label carries the language code, for example "EN: Climb the gallery".
                    addLabel(toDoContainer, languageCode + ": " + toDoEntity.getTitle());
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PhotoUtil after the framework has handled it.
        photoUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
