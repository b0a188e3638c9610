package interfaces;

import modelClasses.fmcsa.FMCSAFileSenderResponse;

/**
 * Delegate of tasks.FMCSAFileSenderTaskController: receives the FMCSA web service answer.
 */
public interface IDelegateFMCSAFileSenderTaskControl {

    void onResponse(FMCSAFileSenderResponse fmcsaFileSenderResponse);
}
