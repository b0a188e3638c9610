package interfaces;

import modelClasses.Driver;
import modelClasses.Event;

/**
 * Actions on a row of the duty status list.
 */
public interface IDelegateLogListOnclick {

    void eventOnRemoveClick(int position);

    void eventOnAssignClick(int index, Event duty, Driver codriver, String selectedItem);

    void eventOnClickEditLog(int position);

    void eventOnClickAddAnnotation(int position);
}
