/*
 * DialogFragment that shows the platform date picker and hands the picked date to the observer
 * along with this fragment's tag, so one observer can serve several pickers. The picker opens on
 * today, or on the date given to initValues if that is called before the dialog is created.
 */
package utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import interfaces.IDelegateDatePicker;

/**
 * Date picker dialog; the picked date goes to the observer with the fragment's tag as target.
 */
public class CustomDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private IDelegateDatePicker observer;
    private int year;
    private int month;
    private int day;

    public CustomDatePicker() {
        initValues(Calendar.getInstance());
    }

    /**
     * Months are zero-based, as in Calendar, both here and in the date handed to the observer.
     * Call this before show so that onCreateDialog opens the picker on the given date.
     */
    public void initValues(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setObserver(IDelegateDatePicker observer) {
        this.observer = observer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(requireActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // When no observer is set, the picked date is dropped.
        if (observer != null) {
            observer.eventDatePicked(view, year, month, dayOfMonth, getTag());
        }
    }
}
