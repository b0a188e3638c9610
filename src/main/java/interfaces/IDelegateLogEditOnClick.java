package interfaces;

import android.view.MotionEvent;
import android.view.View;

import modelClasses.Coordinates;

/**
 * Told when a point of the logbook graph is touched for editing.
 */
public interface IDelegateLogEditOnClick {

    void eventOnClickEditLog(String idPoint, Coordinates coordinates, View view, MotionEvent motionEvent);
}
