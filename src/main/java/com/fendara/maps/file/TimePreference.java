/*
 * Lets the user pick a time of day in a dialog and stores it as a string such as "9:05". The
 * stored string is parsed into hour and minute fields when the preference starts, those fields set
 * the picker each time the dialog opens, and confirming the dialog saves the picked time through
 * setTime.
 */
package com.fendara.maps.file;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.fendara.mta.alerts.TransitTime;

/**
 * A preference that picks a time of day and keeps it as "H:MM".
 */
public class TimePreference extends DialogPreference
{
    private int _hour;
    private int _minute;
    private TimePicker _picker;

    public static int getHour(String time)
    {
        return TransitTime.getTimeFromString(time).hour;
    }

    public static int getMinute(String time)
    {
        return TransitTime.getTimeFromString(time).minute;
    }

    public TimePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView()
    {
        _picker = new TimePicker(getContext());
        return _picker;
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        // The picker exists here because onCreateDialogView runs first; it shows the last accepted
        // time, not edits from a dialog that was cancelled.
        _picker.setCurrentHour(_hour);
        _picker.setCurrentMinute(_minute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        if (positiveResult)
        {
            setTime(_picker.getCurrentHour(), _picker.getCurrentMinute());
        }
    }

    public void setTime(int hour, int minute)
    {
        // Minutes are zero-padded and hours are not, so hour 9 and minute 5 give "9:05"; the
        // fields, storage and summary change only if the change listener accepts the new value.
        String time = String.format("%d:%02d", hour, minute);
        if (callChangeListener(time))
        {
            _hour = hour;
            _minute = minute;
            persistString(time);
            setSummary(time);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        // When restoring with nothing stored yet, this falls back to "3:00"; otherwise it uses the
        // XML default returned by onGetDefaultValue.
        String time = restorePersistedValue ? getPersistedString("3:00") : (String)defaultValue;
        _hour = getHour(time);
        _minute = getMinute(time);
        setSummary(time);
    }
}
