/*
 * A full-screen dialog for editing an existing route. It rebuilds a RouteEntity from a JSON
 * argument and fills the name, description, duration, transports, types and countries, with the
 * text switchable between Turkish and English. Country options come from a network call and type
 * options from App's cached list; each is held both as an option list with checked flags and as a
 * list of the selected ids, and the bottom sheets replace both. Saving validates the form and
 * sends an UpdateRouteRequest. Only after that succeeds is a picked image uploaded, and then the
 * dialog closes and EditRouteListener.onSave runs.
 */
package com.melvolin.celebi.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.CountryEntity;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.models.DateEntity;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.RouteLangEntity;
import com.melvolin.celebi.models.RouteTypeEntity;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.requests.UpdateRouteRequest;
import com.melvolin.celebi.ui.adapters.TransportListAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.EmojiCustomEditText;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.PhotoUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EditRouteDialog extends DialogFragment implements PhotoUtil.ImageAttachmentListener {

    /**
     * Class.toString prefixes the name with "class ", so the tag reads "class
     * com.melvolin...EditRouteDialog".
     */
    private static final String TAG = EditRouteDialog.class.toString();

    private EmojiCustomEditText editRouteName, editDescription;
    private LinearLayout typeContainer, countryContainer;
    /**
     * These are the ids sent in the update request. The country and type lists gain an entry with
     * each added view, and the transport list is replaced as a whole by the adapter callback.
     */
    private List<Integer> selectedCountryList, selectedTypeList, selectedTransportList;
    /**
     * This is parsed from the "Route" argument. Its id, private flag and tags go into the update
     * unchanged.
     */
    private RouteEntity route;
    /**
     * Holds the duration as day, hour and minute. It is split from the route's minutes, replaced
     * by the picker's result, and multiplied back to minutes on save.
     */
    private DateEntity date;
    private ImageView routeBg;
    private PhotoUtil photoUtil;
    /**
     * Set to "TR" or "EN" by the language toggle and sent as the language of the edited title and
     * description.
     */
    private String languageCode;
    /**
     * Empty until an image is picked. When it is non-empty, a successful update is followed by an
     * image upload.
     */
    private String filepath;
    private EditRouteListener listener;
    /**
     * These are the full option lists with checked flags that are handed to the bottom sheets.
     * Each is replaced by the list its sheet returns.
     */
    private RouteTypeList typeList;
    private CountryList countryList;

    private RouteLangEntity selectedRouteLang;

    static String getLogTag() {
        return TAG;
    }

    /**
     * Adds one gray, upper-cased row with weight 1 and a bottom margin, and records the country's
     * id. The view count and selectedCountryList therefore grow together, so callers clear both
     * before rebuilding.
     */
    private void addCountryView(@NonNull CountryEntity country) {
        TextView countyItem = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        countyItem.setLayoutParams(params);
        countyItem.setTextColor(Color.GRAY);
        countyItem.setText(country.getCountryName().toUpperCase());
        countryContainer.addView(countyItem);

        selectedCountryList.add(country.getId());
    }

    /**
     * Does the same for route types, keeping typeContainer and selectedTypeList in step.
     */
    private void addTypeView(@NonNull RouteTypeEntity routeType) {
        TextView countyItem = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        countyItem.setLayoutParams(params);
        countyItem.setTextColor(Color.GRAY);
        countyItem.setText(routeType.getTypeName().toUpperCase());
        typeContainer.addView(countyItem);

        selectedTypeList.add(routeType.getId());
    }

    /**
     * Splits a total in minutes into day, hour and minute on date. For example, 1530 gives 30
     * minutes and 25 hours, then 1 day and 1 hour. 2880 gives 0 minutes and 48 hours, then 2 days
     * and 0 hours, and 1440 gives 1 day and 0 hours. updateRoute multiplies these back to the same
     * total.
     */
    private void calculateDuration(int total) {
        int minute = (total % 60);
        int hour = 0, day = 0;
        if (minute > 0)
            hour = (total - minute) / 60;
        else
            hour = total / 60;
        int hhCal = hour % 24;
        if (hhCal > 0) {
            day = (hour - hhCal) / 24;
            hour = hhCal;
        } else {
            // With hour % 24 equal to 0, hour is either a multiple of 24 or below 24. Below 24 it
            // must be 0, so nothing changes. For example, a total of 0 leaves all three fields at
            // 0, which the save check rejects.
            if (hour >= 24) {
                day = hour / 24;
                hour = 0;
            }
        }

        date.setMinute(minute);
        date.setHour(hour);
        date.setDay(day);
    }

    /**
     * When the route has an entry for languageCode, its title and its description (converted from
     * HTML to plain text) fill the fields. Otherwise, an empty entity is selected and both fields
     * are cleared.
     */
    private void changeRouteInfoByLanguage() {
        if (SupportUtil.checkLanguageRoute(route.getRouteLang(), languageCode)) {
            selectedRouteLang = SupportUtil.getRouteInfoByLanguage(route.getRouteLang(), languageCode);
            editRouteName.setText(selectedRouteLang.getTitle());
            editDescription.setText(SupportUtil.fromHtml(selectedRouteLang.getDescription()).toString());
        }
        else {
            selectedRouteLang = new RouteLangEntity();
            editRouteName.setText("");
            editDescription.setText("");
        }
    }

    /**
     * Boxes the list into Integer[] and unboxes it through toPrimitive. A null list gives an empty
     * array.
     */
    @NonNull
    private int[] convertToArray(@NonNull List<Integer> integerList) {
        Integer[] list = integerList != null ? integerList.toArray(new Integer[integerList.size()]) : null;
        return toPrimitive(list);
    }

    /**
     * Requests every country. Each one the route already has is marked checked and shown, and a
     * clone of each (with its flag) goes into countryList. countryList fills only when this
     * response arrives.
     */
    private void getCountries() {
        VolleyRequests.getCountries(getActivity(), new ResponseListener<CountryList>() {
            @Override
            public void onError(@Nullable String message) {
                // A message equal to "100" sends the same request again, each time it comes back.
                // Other errors are ignored, leaving the country views and countryList empty.
                if (message != null && "100".equals(message)) {
                    getCountries();
                }
            }

            @Override
            public void onSuccess(@Nullable CountryList response) {
                // addCountryView needs getResources, which throws once the fragment is detached,
                // so a late response is dropped.
                if (!isAdded()) return;
                if (response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        CountryEntity item = response.get(i);
                        for (CountryEntity data : route.getCountries()) {
                            if (data.getId() == item.getId()) {
                                item.setChecked(true);
                                addCountryView(item);
                            }
                        }
                        countryList.add(new CountryEntity().clone(item));
                    }
                }
            }
        });
    }

    /**
     * Reads the JSON that newInstance stored under "Route". If the key holds no string, an empty
     * RouteEntity is returned.
     */
    private RouteEntity getRoute() {
        Gson gson = new Gson();
        Bundle args = getArguments();
        RouteEntity result = new RouteEntity();
        String responseString = args.getString("Route");
        if (responseString != null) {
            Type jsonType = new TypeToken<RouteEntity>() {
            }.getType();
            result = gson.fromJson(responseString, jsonType);
        }
        return result;
    }

    /**
     * The route argument is expected to be a RouteEntity serialized as JSON, as getRoute parses
     * it. The Dialog_FullScreen style is set here, and onActivityCreated stretches the window.
     */
    @NonNull
    public static EditRouteDialog newInstance(String route) {
        Bundle argument = new Bundle();
        argument.putString("Route", route);
        EditRouteDialog dialogFragment = new EditRouteDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        dialogFragment.setArguments(argument);
        return dialogFragment;
    }

    /**
     * Unboxes each element in order. A null array gives a zero-length array instead of null.
     */
    @NonNull
    private int[] toPrimitive(@NonNull Integer[] array) {
        int[] results;
        if (array != null) {
            results = new int[array.length];
            for (int i = 0; i < array.length; i++) {
                results[i] = array[i];
            }
        } else {
            results = new int[0];
        }
        return results;
    }

    /**
     * Shows a progress dialog that stays up across the whole update and upload chain. It is
     * dismissed on a final error, on success without an image, or at the end of uploadRouteImage.
     */
    private void updateRoute(@NonNull final RouteEntity head) {
        ProgressDialogUtil.show(getContext(), getString(R.string.edit_route_update_message));
        UpdateRouteRequest request = new UpdateRouteRequest();
        request.setId(head.getId());
        // The ids come from the current selection lists, not from the route, so removed countries,
        // types or transports are dropped on the server side of this request.
        request.setCountryList(convertToArray(selectedCountryList));
        request.setDescription(editDescription.getText().toString());
        request.setPrivateRoute(head.isPrivateRoute());
        request.setRouteTypeList(convertToArray(selectedTypeList));
        request.setTags(head.getTags());
        request.setLanguageCode(languageCode);
        // Converts back to minutes. For example, 1 day, 1 hour and 30 minutes gives 1440 + 60 + 30
        // = 1530, the same total calculateDuration split.
        request.setDuration(date.getDay() * 24 * 60 + date.getHour() * 60 + date.getMinute());
        request.setTitle(editRouteName.getText().toString());
        request.setTransportList(convertToArray(selectedTransportList));
        VolleyRequests.updateRoute(getActivity(), request, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String message) {
                // A "100" message rebuilds and resends the request with the current field values.
                // Any other error closes only the progress dialog, and the edit dialog stays open.
                if (message != null && "100".equals(message)) {
                    updateRoute(head);
                } else {
                    ProgressDialogUtil.dismiss();
                }
            }

            @Override
            public void onSuccess(Boolean response) {
                // The image upload runs only after the route update succeeded and reuses the
                // route's id.
                if (!ValidationUtil.isEmpty(filepath)) {
                    uploadRouteImage(String.valueOf(head.getId()));
                } else {
                    ProgressDialogUtil.dismiss();
                    getDialog().dismiss();
                    if (listener != null) {
                        listener.onSave();
                    }
                }
            }
        });
    }

    /**
     * Uploads the file at filepath to the API base URL plus the update_route_url path. routeId
     * arrives as a string and is parsed back to an int.
     */
    private void uploadRouteImage(final String routeId) {
        String url = App.getApiUrl(getActivity());
        url += getString(R.string.update_route_url);
        VolleyRequests.uploadRouteImage(getActivity(), url, filepath, Integer.parseInt(routeId), new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String message) {
                // "100" repeats the upload. Any other error still closes the dialog and calls
                // onSave, because the route fields were already saved, and then shows a toast that
                // only the image failed.
                if (message != null && "100".equals(message)) {
                    uploadRouteImage(String.valueOf(routeId));
                } else {
                    ProgressDialogUtil.dismiss();
                    getDialog().dismiss();
                    if (listener != null) {
                        listener.onSave();
                    }
                    Toast.makeText(getContext(), getString(R.string.route_image_upload_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Boolean response) {
                Log.d(getLogTag(), "onSuccess: Rota resim yükleme başarılı");
                ProgressDialogUtil.dismiss();
                getDialog().dismiss();
                if (listener != null) {
                    listener.onSave();
                }
            }
        });
    }

    public EditRouteListener getListener() {
        return listener;
    }

    /**
     * PhotoUtil calls this with a picked image. The bitmap is written under the app's directory on
     * external storage, and its path is kept in filepath for the upload. A full-quality JPEG of
     * the same bitmap is shown in routeBg, replacing the route's own image.
     */
    @Override
    public void imageAttachment(@NonNull String file, @NonNull Bitmap file2) {
        String baseDir = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.base_dir_name) + File.separator;
        photoUtil.createImage(file2, file, baseDir, true);

        filepath = photoUtil.getFilePath();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        file2.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        Glide.with(this).load(stream.toByteArray()).into(routeBg);
    }

    /**
     * Stretches the window to full width and height after the dialog exists. Without a dialog, the
     * layout is left unchanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // safety check
        if (getDialog() == null)
            return;

        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

    }

    /**
     * PhotoUtil receives the picker's results here, since it was created with this dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        photoUtil.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle panel) {
        return inflater.inflate(R.layout.dialog_edit_route, container);
    }

    /**
     * Forwards permission results to PhotoUtil without calling super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        photoUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Finds the views and creates the lists before the activity check, so the fields are never
     * null even when setup stops early. Then the route is parsed, the text language is chosen, and
     * every listener is wired.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Offset the toolbar below the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout toolbar = view.findViewById(R.id.ly_toolbar);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, SupportUtil.getStatusBarHeight(getContext()), 0, 0);
            toolbar.setLayoutParams(layoutParams);
        }

        // Starts empty and is filled by calculateDuration below.
        date = new DateEntity();
        CustomTextView btnSave = view.findViewById(R.id.txt_save);
        editRouteName = view.findViewById(R.id.et_route_name);
        CustomTextView btnAddCategory = view.findViewById(R.id.txt_add_category);
        CustomTextView btnAddCountry = view.findViewById(R.id.txt_add_country);
        LinearLayout englishButtonLayout = view.findViewById(R.id.ly_english);
        LinearLayout turkishButtonLayout = view.findViewById(R.id.ly_turkish);
        CustomTextView engText = view.findViewById(R.id.txt_english);
        CustomTextView turkishText = view.findViewById(R.id.txt_turkish);
        typeContainer = view.findViewById(R.id.type_container);
        countryContainer = view.findViewById(R.id.country_container);
        editDescription = view.findViewById(R.id.et_description);
        ImageView btnAddImage = view.findViewById(R.id.img_add_button);
        routeBg = view.findViewById(R.id.route_bg);
        final CustomTextView txtDay = view.findViewById(R.id.txt_day),
                txtHour = view.findViewById(R.id.txt_hour),
                txtMinute = view.findViewById(R.id.txt_minute);
        CustomTextView btnAddTime = view.findViewById(R.id.txt_add_time);
        View btnBack = view.findViewById(R.id.img_button_back);
        selectedTypeList = new ArrayList<>();
        selectedTransportList = new ArrayList<>();
        selectedCountryList = new ArrayList<>();
        countryList = new CountryList();

        if (FragmentUtil.isActivityDown(getActivity())) {
            return;
        }

        // The one-argument getRouteInfoByLanguage picks the starting language entry, and its code
        // becomes languageCode.
        route = getRoute();
        selectedRouteLang = SupportUtil.getRouteInfoByLanguage(route.getRouteLang());
        languageCode = selectedRouteLang.getLangCode();

        // Starts the asynchronous country load. Its views may appear after the rest of the form is
        // filled.
        getCountries();
        calculateDuration(route.getDuration());
        txtDay.setText(String.valueOf(date.getDay()));
        txtHour.setText(String.valueOf(date.getHour()));
        txtMinute.setText(String.valueOf(date.getMinute()));

        btnBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                getDialog().dismiss();
            }
        });


        // Opens the project's DatePickerDialog on the current date. Its result replaces date
        // entirely and refreshes the three counters.
        btnAddTime.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                 DatePickerDialog dialog = new DatePickerDialog(getActivity(), date);
                dialog.setListener(response -> {
                    date = (DateEntity) response;
                    txtDay.setText(String.valueOf(date.getDay()));
                    txtHour.setText(String.valueOf(date.getHour()));
                    txtMinute.setText(String.valueOf(date.getMinute()));
                });
                dialog.show();
            }
        });

        // Toggles between the two languages based on the Turkish tag. The tag must be a Boolean on
        // both layouts before the first click, or the cast fails. The fields are reloaded for the
        // new language, so unsaved text in the other language is dropped. A tap (the view is
        // pressed) on Turkish while Turkish is shown changes nothing.
        turkishButtonLayout.setOnClickListener(v -> {
            if (v.isPressed() && (Boolean) turkishButtonLayout.getTag()) return;
            if (!(Boolean) turkishButtonLayout.getTag()) {
                turkishButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_turkish_pressed));
                englishButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_english));
                languageCode = "TR";
                turkishButtonLayout.setTag(true);
                englishButtonLayout.setTag(false);
                turkishText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                engText.setTextColor(ContextCompat.getColor(getActivity(), R.color.stage_bg));
            } else {
                turkishButtonLayout.setTag(false);
                englishButtonLayout.setTag(true);
                languageCode = "EN";
                turkishText.setTextColor(ContextCompat.getColor(getActivity(), R.color.stage_bg));
                engText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                turkishButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_turkish));
                englishButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_english_pressed));
            }
            changeRouteInfoByLanguage();
        });

        // Delegates to the Turkish handler, which toggles, only while English is not shown.
        englishButtonLayout.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (!(Boolean) englishButtonLayout.getTag()) turkishButtonLayout.performClick();
            }
        });

        // The tags are set to the opposite of the route's language, so that the performClick below
        // toggles onto it. "TR" gives Turkish a false tag, so the click selects Turkish. Any other
        // code gives Turkish a true tag, so the click selects English and languageCode becomes
        // "EN".
        if (languageCode.equals("TR")) {
            turkishButtonLayout.setTag(false);
            englishButtonLayout.setTag(true);
        } else {
            turkishButtonLayout.setTag(true);
            englishButtonLayout.setTag(false);
        }
        turkishButtonLayout.performClick();

        // Both of Glide's caches are skipped, so the image is fetched from the URL each time the
        // dialog opens. A half-size thumbnail of the same image is shown first.
        Glide.with(this).load(route.getImage().getImageUrl()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).thumbnail(0.5f).into(routeBg);

        RecyclerView transportHolder = view.findViewById(R.id.ryc_transport_list);
        transportHolder.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // selectedTransportList starts empty and is filled only by this callback, which replaces
        // it with the id list the adapter reports.
        TransportListAdapter transportListAdapter = new TransportListAdapter(getActivity(), route.getTransports(), App.getTransportImageList(), App.getActiveTransportImageList(), response -> selectedTransportList = (List<Integer>) response);
        transportHolder.setAdapter(transportListAdapter);

        // performClick above has already run changeRouteInfoByLanguage synchronously, so
        // selectedRouteLang here is the entry it picked, and these lines set the same values
        // again.
        editRouteName.setText(selectedRouteLang.getTitle());
        editDescription.setText(SupportUtil.fromHtml(selectedRouteLang.getDescription()).toString());

        // If App has no type list, typeList stays empty and no type views are shown.
        typeList = new RouteTypeList();
        if (App.getRouteTypeList() != null) {
            for (int i = 0; i < App.getRouteTypeList().size(); i++) {
                RouteTypeEntity item = new RouteTypeEntity().clone(App.getRouteTypeList().get(i));
                // Marks and shows the types the route already has, on clones, so the entries of
                // App.getRouteTypeList() stay as they are for the next route.
                for (RouteTypeEntity data : route.getRouteType()) {
                    if (data.getId() == item.getId()) {
                        item.setChecked(true);
                        addTypeView(item);
                    }
                }
                typeList.add(item);
            }
        }

        // Creates the PhotoUtil that imagePicker, the result forwarding and the permission
        // forwarding all go through.
        photoUtil = new PhotoUtil(this, 2, 1);

        btnAddCategory.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                RouteTypeBottomSheetDialog dialog = new RouteTypeBottomSheetDialog();
                dialog = RouteTypeBottomSheetDialog.newInstance(typeList);
                // The sheet returns the whole list with updated flags. The ids and views are
                // cleared and rebuilt from the checked items, and the returned list is kept for
                // the next opening.
                dialog.setListener(response -> {
                    RouteTypeList data = (RouteTypeList) response;
                    selectedTypeList.clear();
                    typeContainer.removeAllViews();
                    for (RouteTypeEntity item : data) {
                        if (item.isChecked()) {
                            addTypeView(item);
                        }
                    }
                    typeList = data;
                });
                dialog.show(getChildFragmentManager(), dialog.getTag());
            }
        });
        btnAddCountry.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                CountryBottomSheetDialog selectCountryBottomSheetDialog = new CountryBottomSheetDialog();
                selectCountryBottomSheetDialog = CountryBottomSheetDialog.newInstance(countryList);
                // Rebuilds the country ids and views from the checked entries in the same way,
                // then keeps the returned list.
                selectCountryBottomSheetDialog.setListener(response -> {
                    CountryList list = (CountryList) response;
                    selectedCountryList.clear();
                    countryContainer.removeAllViews();
                    for (CountryEntity item : list) {
                        if (item.isChecked()) {
                            addCountryView(item);
                        }
                    }
                    countryList = list;
                });
                selectCountryBottomSheetDialog.show(getChildFragmentManager(), selectCountryBottomSheetDialog.getTag());
            }
        });
        btnAddImage.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                photoUtil.imagePicker();
            }
        });

        // The checks run in order, and the first failure shows its toast and stops the save.
        // updateRoute runs only when all of them pass.
        btnSave.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // This passes once routeBg holds any drawable, whether it is the route's loaded
                // image or a picked one.
                if (routeBg.getDrawable() == null) {
                    Toast.makeText(getContext(), R.string.please_add_an_image, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ValidationUtil.isEmpty(editRouteName.getText().toString())) {
                    Toast.makeText(getContext(), R.string.please_write_a_route_name, Toast.LENGTH_SHORT).show();
                    editRouteName.requestFocus();
                    return;
                }

                if (ValidationUtil.isEmpty(editDescription.getText().toString())) {
                    Toast.makeText(getContext(), R.string.please_write_a_description, Toast.LENGTH_SHORT).show();
                    editDescription.requestFocus();
                    return;
                }

                if (selectedTransportList.size() == 0) {
                    Toast.makeText(getContext(), R.string.please_choose_a_transport_type_of_at_least, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedTypeList.size() == 0) {
                    Toast.makeText(getContext(), R.string.please_choose_a_type_of_at_least, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedCountryList.size() == 0) {
                    Toast.makeText(getContext(), R.string.please_choose_a_country_of_at_least, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A duration of zero in all three parts is rejected. This also covers a route
                // whose duration was 0 and was never changed in the picker.
                if (date.getDay() == 0 && date.getHour() == 0 && date.getMinute() == 0) {
                    Toast.makeText(getContext(), R.string.please_set_duration_for_route, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ValidationUtil.isEmpty(languageCode)) {
                    Toast.makeText(getContext(), R.string.please_select_language_code, Toast.LENGTH_SHORT).show();
                    return;
                }

                updateRoute(route);
            }
        });

        // Logs the event each time the view is created.
        FirebaseLogUtil.event("route_edit_clicked");
    }

    public void setListener(EditRouteListener listener) {
        this.listener = listener;
    }

    /**
     * onSave is called after the route update succeeds, whether or not an image upload followed it
     * or that upload failed.
     */
    public interface EditRouteListener {
        void onSave();
    }
}
