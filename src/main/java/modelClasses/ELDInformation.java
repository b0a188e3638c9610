/*
 * Carries seven identity strings for the ELD, each set to an empty string at declaration, so every
 * getter returns "" rather than null until a setter runs. The class only stores values; it does
 * not format, check or convert them.
 */
package modelClasses;

import java.io.Serializable;

/**
 * Identity of this ELD for roadside display and data transfer: provider, identifier,
 * certification and authentication values (Canada), registration name/id and model identifier
 * (FMCSA).
 */
public class ELDInformation implements Serializable {

    private String eldProvider = "";
    private String eldIdentifier = "";
    private String eldCertification = "";
    private String eldAuthentication = "";
    /**
     * This deviceName is separate from the deviceName field of ELD; the two classes share no
     * state.
     */
    private String deviceName = "";
    private String modelIdentifier = "";
    private String registrationId = "";

    public String getEldProvider() {
        return eldProvider;
    }

    /**
     * Setters take any string, including null, which then replaces the empty default and is
     * returned by the matching getter.
     */
    public void setEldProvider(String eldProvider) {
        this.eldProvider = eldProvider;
    }

    public String getEldIdentifier() {
        return eldIdentifier;
    }

    public void setEldIdentifier(String eldIdentifier) {
        this.eldIdentifier = eldIdentifier;
    }

    public String getEldCertification() {
        return eldCertification;
    }

    public void setEldCertification(String eldCertification) {
        this.eldCertification = eldCertification;
    }

    public String getEldAuthentication() {
        return eldAuthentication;
    }

    public void setEldAuthentication(String eldAuthentication) {
        this.eldAuthentication = eldAuthentication;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModelIdentifier() {
        return modelIdentifier;
    }

    public void setModelIdentifier(String modelIdentifier) {
        this.modelIdentifier = modelIdentifier;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
