/*
 * Builds a cancelable, title-less dialog that lists languages as tappable rows and reports the
 * chosen language code through DialogListener. A code-to-name map supplies one row per entry. Each
 * row carries its code as the view tag. A tap stores that code, passes it to the listener's onSave
 * and closes the dialog. All rows are created once in the constructor. show() then displays the
 * dialog at full width unless the activity is down.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanguageDialog
{
    private static final String TAG = LanguageDialog.class.toString();

    private Activity activity;
    private Dialog dialog;
    /**
     * Holds the code of the last tapped row, e.g. "TR"; it stays null until a row is tapped.
     */
    private String selectedLanguage;
    private ArrayList<String> langCodes;

    /**
     * Must be set through setListener before the user taps a row, because the click handler calls
     * onSave on it directly.
     */
    private DialogListener listener;

    public LanguageDialog (Activity activity)
    {
        this.activity = activity;
        init();
    }

    private void init ()
    {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_language);
        dialog.setCancelable(true);

        /*
            key : code of the language. i. e. 'TR'
            value : name of the language that will be shown on dialog.i. e. 'T\u00fcrk\u00e7e'
         */

        HashMap<String, String> lngs = new HashMap<>();

        lngs.put("EN","English");
        lngs.put("TR","T\u00fcrk\u00e7e");

        // Keeps only the codes that also appear in the built-in map, so a list of "TR" and "DE"
        // leaves a single Türkçe row.
        if (langCodes != null)
        {
            HashMap<String, String> map = new HashMap<>();
            for (int i = 0; i < langCodes.size(); i++)
            {
                if (lngs.containsKey(langCodes.get(i)))
                {
                    String lng = lngs.get(langCodes.get(i));
                    map.put(langCodes.get(i), lng);
                }
            }
            lngs = map;
        }

        LinearLayout lyLng = dialog.findViewById(R.id.ly_lng);

        // HashMap iteration order is not fixed, so the rows are not guaranteed to appear in any
        // particular order.
        for (Map.Entry<String, String> entry  : lngs.entrySet())
        {
            CustomTextView customTextView = new CustomTextView(activity);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setPadding takes raw pixels, so this is 15 px above and below, not density-scaled.
            customTextView.setPadding(0,15,0,15);
            customTextView.setTextColor(ContextCompat.getColor(activity, R.color.black));
            customTextView.setGravity(Gravity.LEFT);
            customTextView.setText(entry.getValue().toString());
            customTextView.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_gray_bg));
            // The dimension is read in pixels and applied with the pixel unit, so the resource
            // value is used as-is without further scaling.
            customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.language_text_size));
            customTextView.setLayoutParams(params);

            // The tag is how the click handler below recovers the language code for this row.
            customTextView.setTag(entry.getKey());

            lyLng.addView(customTextView);

            customTextView.setOnClickListener(new OnOneClickListener()
            {
                @Override
                public void onOneClick(View v) {
                    // Reads the code back from the tapped view's tag, then notifies the listener
                    // before closing the dialog.
                    selectedLanguage = (String) v.getTag();
                    listener.onSave(selectedLanguage);
                    dialog.dismiss();
                }
            });
        }

    }

    public LanguageDialog.DialogListener getListener()
    {
        return listener;
    }

    public void setListener(LanguageDialog.DialogListener listener)
    {
        this.listener = listener;
    }

    public void show ()
    {
        if (FragmentUtil.isActivityDown(activity))
            return;

        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        // The width fills the screen and the height wraps the list of rows.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface DialogListener
    {
        /**
         * Receives the code of the chosen row, e.g. "EN".
         */
        void onSave(String languageCode);
    }
}
