/*
 * Shows a bottom sheet where the user ticks countries from a CountryList passed in through
 * newInstance, and reports the edited list through DialogListener once confirmed. setupDialog
 * reads the list from the fragment arguments, fills backUpCountryList with one entry built through
 * clone for each item, and hands that working list to CountryListAdapter, so ticks and the clear
 * button act on backUpCountryList. The positive button requires at least one ticked entry before
 * it delivers the list. The negative button and hiding the sheet both close the dialog without
 * calling the listener.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.CountryEntity;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.ui.adapters.CountryListAdapter;
import com.melvolin.celebi.ui.views.CustomButton;

public class CountryBottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * Working list shown by the adapter; it is created empty in the constructor and only holds
     * entries after setupDialog has run.
     */
    private CountryList backUpCountryList;
    /**
     * Holds the list read from the arguments until a confirm, when it is replaced by
     * backUpCountryList.
     */
    private CountryList countryList;
    private CountryListAdapter adapter;
    private DialogListener listener;
    public interface DialogListener {
        void onPositive(CountryList value);
    }
    public CountryBottomSheetDialog() {
        backUpCountryList = new CountryList();
    }

    /**
     * Stores the list in the arguments under the same key that setupDialog reads back, so the list
     * travels with the fragment's arguments rather than with a field.
     */
    public static CountryBottomSheetDialog newInstance(CountryList list) {
        CountryBottomSheetDialog f = new CountryBottomSheetDialog();
        Bundle b = new Bundle();
        b.putSerializable("CountryList", list);
        f.setArguments(b);
        return f;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void setupDialog(@NonNull final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.dialog_country, null);
        dialog.setContentView(contentView);
        countryList = (CountryList) getArguments().getSerializable("CountryList");
        // Builds the working list entry by entry through clone on a fresh CountryEntity, so the
        // adapter is never handed the argument list itself.
        for (CountryEntity tag : countryList) {
            backUpCountryList.add(new CountryEntity().clone(tag));
        }
        CustomButton btnNegative = dialog.findViewById(R.id.btn_dialog_negative);
        CustomButton btnPositive = dialog.findViewById(R.id.btn_dialog_positive);
        CustomButton btnClear = dialog.findViewById(R.id.btn_dialog_clear);
        btnNegative.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.dismiss();
            }
        });
        btnPositive.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Confirm needs at least one ticked entry: for example, three entries with none
                // ticked produce only the toast, and the sheet stays open.
                boolean isOneChoosed = false;
                for (CountryEntity item : backUpCountryList) {
                    if (item.isChecked()) {
                        isOneChoosed = true;
                        break;
                    }
                }
                if (isOneChoosed) {
                    // The edited copy becomes the result; it is delivered only when a listener was
                    // set through setListener, which does not survive recreation.
                    countryList = backUpCountryList;
                    if (listener != null) {
                        listener.onPositive(countryList);
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), R.string.please_choose_country, Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnClear.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                adapter.clearItems();
            }
        });
        RecyclerView rycView = dialog.findViewById(R.id.ryc_country_list);
        rycView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CountryListAdapter(getActivity(), backUpCountryList);
        rycView.setAdapter(adapter);

        // The cast requires the parent of the inflated view to carry CoordinatorLayout params; the
        // behavior found on them is the one that moves the sheet.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if( behavior != null && behavior instanceof BottomSheetBehavior )
        {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    @NonNull
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
}
