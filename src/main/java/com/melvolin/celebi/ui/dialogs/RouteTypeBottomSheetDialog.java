/*
 * Presents a bottom sheet of route types that the user can check and then confirm back to a
 * DialogListener. newInstance stores the RouteTypeList in the fragment arguments, and setupDialog
 * reads it back. setupDialog then fills backUpRouteTypeList with one cloned entity per entry and
 * gives that list to RouteTypeListAdapter, so checking and clearing work on backUpRouteTypeList.
 * Confirm needs at least one checked entry; it then points routeTypeList at the copy and reports
 * it, while cancel only dismisses. A BottomSheetBehavior callback answers each drag by asking for
 * the expanded state and dismisses the fragment once the sheet is hidden.
 */
package com.melvolin.celebi.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.RouteTypeEntity;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.ui.adapters.RouteTypeListAdapter;
import com.melvolin.celebi.ui.views.CustomButton;

import java.util.Objects;

public class RouteTypeBottomSheetDialog extends BottomSheetDialogFragment {
    private RouteTypeListAdapter adapter;

    /**
     * The list travels through the arguments Bundle under the "TypeList" key, which setupDialog
     * reads back, so it has to be Serializable.
     */
    public static RouteTypeBottomSheetDialog newInstance(RouteTypeList routeTypeList) {
        RouteTypeBottomSheetDialog instance = new RouteTypeBottomSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TypeList", routeTypeList);
        instance.setArguments(bundle);
        return instance;
    }

    private RouteTypeList routeTypeList;
    /**
     * Holds the editable copies that the adapter shows. It starts empty and receives one clone per
     * entry each time setupDialog runs.
     */
    private RouteTypeList backUpRouteTypeList = new RouteTypeList();

    private DialogListener listener;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.dialog_country, null);
        dialog.setContentView(contentView);
        // requireNonNull throws a NullPointerException at once if the fragment was created without
        // arguments, that is, not through newInstance.
        this.routeTypeList = (RouteTypeList) Objects.requireNonNull(getArguments()).getSerializable("TypeList");

        // work on copies so that changes are only applied on confirm
        for (RouteTypeEntity entity : this.routeTypeList) {
            backUpRouteTypeList.add(new RouteTypeEntity().clone(entity));
        }
        Button btn_negative = ((CustomButton) dialog.findViewById(R.id.btn_dialog_negative));
        Button btn_positive = ((CustomButton) dialog.findViewById(R.id.btn_dialog_positive));
        Button btn_clear = ((CustomButton) dialog.findViewById(R.id.btn_dialog_clear));
        btn_negative.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.dismiss();
            }
        });
        btn_positive.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Becomes true once any copy is checked. With none checked, the dialog stays open
                // and shows a toast instead.
                boolean email = false;
                for (RouteTypeEntity rt : backUpRouteTypeList) {
                    if (rt.isChecked()) {
                        email = true;
                    }
                }
                if (email) {
                    // From here on, routeTypeList is the same object the adapter edits, and the
                    // listener receives that object.
                    routeTypeList = backUpRouteTypeList;
                    // Delivered only when a listener was set through setListener, which does not
                    // survive recreation.
                    if (listener != null) {
                        listener.onPositive(routeTypeList);
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), getString(R.string.please_choose_country), Toast.LENGTH_SHORT).show();
                }


            }
        });
        btn_clear.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Clearing goes through the adapter, which holds backUpRouteTypeList, and nothing
                // is reported unless the user confirms afterwards.
                adapter.clearItems();
            }
        });
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.ryc_country_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RouteTypeListAdapter(getActivity(), backUpRouteTypeList);
        recyclerView.setAdapter(adapter);
        //noinspection ConstantConditions
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_DRAGGING:
                            Log.e("Bottom Sheet Behaviour", "STATE_DRAGGING");
                            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
                            break;
                        case BottomSheetBehavior.STATE_SETTLING:
                            Log.e("Bottom Sheet Behaviour", "STATE_SETTLING");
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED:
                            Log.e("Bottom Sheet Behaviour", "STATE_EXPANDED");
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            Log.e("Bottom Sheet Behaviour", "STATE_COLLAPSED");
                            break;
                        case BottomSheetBehavior.STATE_HIDDEN:
                            Log.e("Bottom Sheet Behaviour", "STATE_HIDDEN");
                            // Reaching STATE_HIDDEN dismisses the fragment without calling the
                            // listener, the same result as pressing the negative button.
                            dismiss();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }


    }


    public interface DialogListener {
        void onPositive(Object data);
    }

}
