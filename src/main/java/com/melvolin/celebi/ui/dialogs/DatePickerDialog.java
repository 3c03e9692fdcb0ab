/*
 * Shows a dialog with three wheels for day, hour and minute, starting from the values of a given
 * DateEntity. loadData fills the wheels and copies the entity's values into the day, hour and
 * minute fields, and onItemSelected keeps those fields in step as each wheel turns. Done writes
 * the fields back into the same DateEntity object that was passed in and hands it to the listener,
 * so setListener needs to have been called by then.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aigestudio.wheelpicker.WheelPicker;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.DateEntity;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

/*
* Sample using:
* DateEntity date = new DateEntity();
                date.setDay(10);
                date.setHour(11);
                date.setMinute(15);
                datePicker = new DatePickerDialog(this, date);
                datePicker.setListener(new DatePickerDialog.DialogListener() {
                    @Override
                    public void onPositive(Object value) {

                    }
                });
                datePicker.show();
* */

public class DatePickerDialog implements WheelPicker.OnItemSelectedListener {
    private static final String TAG = DatePickerDialog.class.toString();

    public interface DialogListener {
        void onPositive(Object value);
    }

    private Activity activity;
    private Dialog dialog;
    private WheelPicker wheelLeft, wheelRight, wheelCenter;
    /**
     * The caller's object, which is changed in place on Done rather than copied.
     */
    private DateEntity date;
    /**
     * Last value reported by the matching wheel; it starts from the entity and is what Done
     * stores.
     */
    private int day;
    private int hour;
    private int minute;
    private DialogListener listener;

    public DatePickerDialog(Activity activity, DateEntity curDate) {
        this.activity = activity;
        this.date = curDate;
        init();
    }

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_picker);
        dialog.setCancelable(true);
        CustomTextView tvDone  = dialog.findViewById(R.id.txt_done);
        wheelLeft =  dialog.findViewById(R.id.main_wheel_left);
        wheelLeft.setOnItemSelectedListener(this);
        wheelCenter =  dialog.findViewById(R.id.main_wheel_center);
        wheelCenter.setOnItemSelectedListener(this);
        wheelRight =  dialog.findViewById(R.id.main_wheel_right);
        wheelRight.setOnItemSelectedListener(this);
        loadData();
        tvDone.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                date.setDay(day);
                date.setHour(hour);
                date.setMinute(minute);
                listener.onPositive(date);
                dialog.dismiss();
            }
        });
    }

    public DialogListener getListener() {
        return listener;
    }

    /**
     * Wheel contents are days 0 to 365 (366 values), hours 0 to 23, and minutes stepping by 15,
     * that is i = 0, 15, 30, 45 before 60 ends the loop.
     */
    public void loadData() {
        List<Integer> DATA_HOUR = new ArrayList<>();
        List<Integer> DATA_MINUTE = new ArrayList<>();
        List<Integer> DATA_DAY = new ArrayList<>();
        for (int i=0; i<24; i++) {
            DATA_HOUR.add(i);
        }

        for (int i=0; i<366; i++) {
            DATA_DAY.add(i);
        }

        for (int i=0; i<60; i=i+15) {
            DATA_MINUTE.add(i);
        }
        wheelLeft.setData(DATA_DAY);
        wheelCenter.setData(DATA_HOUR);
        wheelRight.setData(DATA_MINUTE);
        // Seeds the fields from the entity so that Done keeps the starting value of any wheel the
        // user never turns.
        day = date.getDay();
        hour = date.getHour();
        minute = date.getMinute();
        if (date != null) {
            // Each wheel is placed at the index of its value; a minute of 10, which is not among
            // 0, 15, 30 and 45, gives indexOf -1, while the minute field keeps 10 until the right
            // wheel reports a pick.
            wheelLeft.setSelectedItemPosition(DATA_DAY.indexOf(date.getDay()));
            wheelCenter.setSelectedItemPosition(DATA_HOUR.indexOf(date.getHour()));
            wheelRight.setSelectedItemPosition(DATA_MINUTE.indexOf(date.getMinute()));
        }
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // All three wheels share this listener, so the view id tells which field to update; data
        // is one of the Integer values from loadData, turned back into an int through its text.
        switch (picker.getId()) {
            case R.id.main_wheel_left:
                day = Integer.parseInt(String.valueOf(data));
                break;
            case R.id.main_wheel_center:
                hour = Integer.parseInt(String.valueOf(data));
                break;
            case R.id.main_wheel_right:
                minute = Integer.parseInt(String.valueOf(data));
                break;
            default:
                break;
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        // The window size is set after show, stretching the dialog to full width while its height
        // follows the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }
}
