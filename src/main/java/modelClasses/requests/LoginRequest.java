package modelClasses.requests;

/**
 * What LoginTaskController is asked to do (login or ELD configuration request) and the
 * credentials typed by the user.
 */
public class LoginRequest {

    private int action;
    private String hosUsername;
    private String password;

    public LoginRequest(int action, String hosUsername, String password) {
        this.action = action;
        this.hosUsername = hosUsername;
        this.password = password;
    }

    public int getAction() {
        return action;
    }

    public String getHosUsername() {
        return hosUsername;
    }

    public String getPassword() {
        return password;
    }
}
