package interfaces;

import modelClasses.csv.ELDDataFileResponse;

/**
 * Delegate of tasks.ELDDataFileCreatorTaskController: receives the created file and the result code.
 */
public interface IDelegateELDDataFileCreatorTaskControl {

    void onResponse(ELDDataFileResponse eldDataFileResponse);
}
