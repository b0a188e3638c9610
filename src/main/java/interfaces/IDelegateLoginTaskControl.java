package interfaces;

import modelClasses.responses.LoginTaskResponse;

/**
 * Delegate of tasks.LoginTaskController: receives the result of a login or ELD configuration request.
 */
public interface IDelegateLoginTaskControl {

    void onLogin(LoginTaskResponse loginTaskResponse);
}
