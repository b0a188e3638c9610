package interfaces;

/**
 * Delegate of tasks.LogoutTaskController: told how the logout of the active driver ended.
 */
public interface IDelegateLogoutTaskController {

    /** The driver was logged out and no driver is left on this device. */
    void onLogout();

    /** The logout could not be done; the driver stays logged in. */
    void onLogoutFailure();

    /** The driver was logged out and the co-driver is now the active driver. */
    void onAnotherDriverLogged();

    /** The driver was logged out; the co-driver, now active, has carrier edits to review. */
    void onCarrierEdit();
}
