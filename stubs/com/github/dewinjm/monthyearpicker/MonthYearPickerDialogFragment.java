// Plain replacement for the month-year picker library, so this app runs under Robolectric; not the
// real library. An AlertDialog with a month and a year NumberPicker (tags "month" and "year").
package com.github.dewinjm.monthyearpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public class MonthYearPickerDialogFragment extends DialogFragment {
    private MonthYearPickerDialog.OnDateSetListener listener;

    /** month is zero-based (0 = January). */
    public static MonthYearPickerDialogFragment getInstance(int month, int year) {
        Bundle args = new Bundle();
        args.putInt("month", month);
        args.putInt("year", year);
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
        final NumberPicker months = new NumberPicker(getActivity());
        months.setTag("month");
        months.setMinValue(0);
        months.setMaxValue(11);
        months.setDisplayedValues(Arrays.copyOf(DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths(), 12));
        months.setValue(getArguments().getInt("month"));

        final NumberPicker years = new NumberPicker(getActivity());
        years.setTag("year");
        years.setMinValue(1970);
        years.setMaxValue(2100);
        years.setValue(getArguments().getInt("year"));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.addView(months);
        layout.addView(years);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateSet(years.getValue(), months.getValue());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
