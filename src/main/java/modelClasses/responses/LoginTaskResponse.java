/*
 * Plain holder for the outcome of a login step, carrying a Driver, a message, a success flag, an
 * action and a code; it has no Gson keys and is not Serializable.
 */
package modelClasses.responses;

import modelClasses.Driver;

public class LoginTaskResponse {

    private Driver driver;

    private String message;

    /**
     * Boxed, so the no-argument constructor leaves it null while action and code start at 0;
     * getSuccessful can therefore return null.
     */
    private Boolean isSuccessful;

    private int action;

    private int code;

    public LoginTaskResponse() { }

    public LoginTaskResponse(Driver driver, String message, Boolean isSuccessful, int action, int code) {
        this.driver = driver;
        this.message = message;
        this.isSuccessful = isSuccessful;
        this.action = action;
        this.code = code;
    }

    public int getAction() { return action; }

    public int getCode() { return code; }

    public Driver getDriver() { return driver; }

    public String getMessage() { return message; }

    public Boolean getSuccessful() { return isSuccessful; }

    public void setAction(int action) { this.action = action; }

    public void setCode(int code) { this.code = code; }

    public void setDriver(Driver driver) { this.driver = driver; }

    public void setMessage(String message) { this.message = message; }

    public void setSuccessful(Boolean successful) { isSuccessful = successful; }

}
