// Plain replacement for the month-year picker library, so this app runs under Robolectric; not the
// real library. An AlertDialog with a month and a year NumberPicker (tags "month" and "year").
package com.github.dewinjm.monthyearpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public class MonthYearPickerDialogFragment extends DialogFragment {
    public static final String MONTH_TAG = "month";
    public static final String YEAR_TAG = "year";
    public static final int MIN_YEAR = 1970;
    public static final int MAX_YEAR = 2100;

    private static final String ARG_MONTH = "month";
    private static final String ARG_YEAR = "year";
    private static final String STATE_MONTH = "picked_month";
    private static final String STATE_YEAR = "picked_year";

    private MonthYearPickerDialog.OnDateSetListener listener;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    public MonthYearPickerDialogFragment() {
    }

    /** month is zero-based (0 = January). */
    public static MonthYearPickerDialogFragment getInstance(int month, int year) {
        Bundle args = new Bundle();
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_YEAR, year);
        MonthYearPickerDialogFragment fragment = new MonthYearPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** May be called before the dialog exists; it is read when "OK" is pressed. */
    public void setOnDateSetListener(MonthYearPickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int month = args.getInt(ARG_MONTH, 0);
        int year = args.getInt(ARG_YEAR, MIN_YEAR);
        if (savedInstanceState != null) {
            month = savedInstanceState.getInt(STATE_MONTH, month);
            year = savedInstanceState.getInt(STATE_YEAR, year);
        }

        monthPicker = new NumberPicker(context);
        monthPicker.setTag(MONTH_TAG);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(
                DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths(), 12));
        monthPicker.setValue(Math.max(0, Math.min(11, month)));

        yearPicker = new NumberPicker(context);
        yearPicker.setTag(YEAR_TAG);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(Math.max(MIN_YEAR, Math.min(MAX_YEAR, year)));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) (16 * context.getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        layout.addView(monthPicker, params);
        layout.addView(yearPicker, params);

        final NumberPicker months = monthPicker;
        final NumberPicker years = yearPicker;
        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDateSet(years.getValue(), months.getValue());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (monthPicker != null && yearPicker != null) {
            outState.putInt(STATE_MONTH, monthPicker.getValue());
            outState.putInt(STATE_YEAR, yearPicker.getValue());
        }
    }
}
