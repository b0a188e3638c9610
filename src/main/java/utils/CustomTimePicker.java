/*
 * DialogFragment that shows the platform time picker in 24-hour mode and forwards the picked hour
 * and minute, with this fragment's tag, to the observer through eventTimePicked. The picker opens
 * on the current time, or on the time given to initValues.
 */
package utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import interfaces.IDelegateDatePicker;

/**
 * Time picker dialog (24 hours); the picked time goes to the observer with the fragment's tag as target.
 */
public class CustomTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private IDelegateDatePicker observer;
    private int hour;
    private int minute;

    public CustomTimePicker() {
        initValues(Calendar.getInstance());
    }

    public void initValues(Calendar calendar) {
        // HOUR_OF_DAY runs from 0 to 23, which matches the 24-hour picker that onCreateDialog
        // builds.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    public void setObserver(IDelegateDatePicker observer) {
        this.observer = observer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // When no observer is set, the picked time is dropped.
        if (observer != null) {
            observer.eventTimePicked(view, hourOfDay, minute, getTag());
        }
    }
}
