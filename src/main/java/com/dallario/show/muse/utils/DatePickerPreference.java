/*
 * Preference that edits a date kept as a zero-padded year-month-day string through a DatePicker
 * dialog. The value arrives through onSetInitialValue or setDate and is held as year, 1-based
 * month and day. onBindDialogView loads those fields into the picker that onCreateDialogView
 * builds. On a positive close the picked date goes back into the fields and becomes the summary,
 * and it is persisted if the change listener accepts it.
 */
package com.dallario.show.muse.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.dallario.show.muse.R;

import java.util.Calendar;

public class DatePickerPreference extends DialogPreference {

    /**
     * setDate subtracts this from the current year for its fallback. The picker's latest date uses
     * its own literal 4.
     */
    int PROFILE_DETAILS_FORM_MIN_AGE = 4;
    /**
     * The month is held 1-based, matching the stored string.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private DatePicker mDatePicker;

    public DatePickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPositiveButtonText(context.getResources().getString(R.string.COMMON_SET));
        setNegativeButtonText(context.getResources().getString(R.string.COMMON_CANCEL));
    }

    public DatePickerPreference(Context context) {
        this(context, null, android.R.attr.editTextPreferenceStyle);
    }

    public DatePickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
    }

    /**
     * Splits on '-' and parses part 0. A string with too few parts or with non-digits there
     * throws.
     */
    public static int getYear(String date) {
        return Integer.parseInt(date.split("-")[0]);
    }

    public static int getMonth(String date) {
        return Integer.parseInt(date.split("-")[1]);
    }

    public static int getDay(String date) {
        return Integer.parseInt(date.split("-")[2]);
    }

    @Override
    protected View onCreateDialogView() {
        mDatePicker = new DatePicker(getContext());
        mDatePicker.setCalendarViewShown(false);
        Calendar cal = Calendar.getInstance();
        // The latest selectable date is the current moment moved back four years.
        cal.add(Calendar.YEAR, -4);
        mDatePicker.setMaxDate(cal.getTimeInMillis());
        return mDatePicker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // DatePicker months run 0–11, so the 1-based field is shifted down; month 8 is passed as
        // 7.
        mDatePicker.updateDate(mYear, mMonth - 1, mDay);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        Log.v("date picker", "date picker on closed");
        if (positiveResult) {
            mYear = mDatePicker.getYear();
            // Shifted back to 1-based before formatting.
            mMonth = mDatePicker.getMonth() + 1;
            mDay = mDatePicker.getDayOfMonth();
            // Zero-padded: year 987, month 3 and day 5 become "0987-03-05", the form that getYear,
            // getMonth and getDay parse.
            String date = String.format("%04d-%02d-%02d", mYear, mMonth, mDay);
            setSummary(date);
            // The summary has already changed even if the listener rejects the value; only
            // persisting depends on the listener.
            if (callChangeListener(date)) {
                persistString(date);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String date;
        if (restoreValue) {
            // With no default attribute, a missing persisted value falls back to the fixed string
            // in the call below.
            if (defaultValue == null) {
                date = getPersistedString("2014-08-31");
            } else {
                date = getPersistedString(defaultValue.toString());
            }
        } else {
            // When not restoring, defaultValue is used as is, so it must be non-null here.
            date = defaultValue.toString();
        }
        mYear = getYear(date);
        mMonth = getMonth(date);
        mDay = getDay(date);
    }

    /**
     * Fills the fields without persisting or touching the summary. Both null and "0000-00-00" give
     * today's month and day with the year reduced by PROFILE_DETAILS_FORM_MIN_AGE.
     */
    public void setDate(String date) {
        if (date == null) {
            Calendar cale = Calendar.getInstance();
            mYear = cale.get(Calendar.YEAR) - PROFILE_DETAILS_FORM_MIN_AGE;
            mMonth = cale.get(Calendar.MONTH) + 1;
            mDay = cale.get(Calendar.DAY_OF_MONTH);
        } else if (date.equals("0000-00-00")) {
            Calendar cale = Calendar.getInstance();
            mYear = cale.get(Calendar.YEAR) - PROFILE_DETAILS_FORM_MIN_AGE;
            mMonth = cale.get(Calendar.MONTH) + 1;
            mDay = cale.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] pieces = date.split("-");
            mYear = Integer.parseInt(pieces[0]);
            mMonth = Integer.parseInt(pieces[1]);
            mDay = Integer.parseInt(pieces[2]);
        }
    }
    
    /**
     * Uses the same format that onDialogClosed writes, so the result can be passed back into
     * setDate.
     */
    public String getDateString() {
        String dateString = String.format("%04d-%02d-%02d", mYear, mMonth, mDay);
        return dateString;
    }
}
