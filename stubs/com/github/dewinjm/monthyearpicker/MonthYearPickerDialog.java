// Plain replacement for the month-year picker library, so this app runs under Robolectric; not the
// real library. Holds only the listener type; the dialog is built by MonthYearPickerDialogFragment.
package com.github.dewinjm.monthyearpicker;

public final class MonthYearPickerDialog {
    private MonthYearPickerDialog() {
    }

    public interface OnDateSetListener {
        /** monthOfYear is zero-based, as Calendar.MONTH. */
        void onDateSet(int year, int monthOfYear);
    }
}
