package interfaces;

import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Observer of the date and time pickers; target tells which field the pick is for.
 */
public interface IDelegateDatePicker {

    void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String target);

    void eventTimePicked(TimePicker view, int hourOfDay, int minute, String target);
}
