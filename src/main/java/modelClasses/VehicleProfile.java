/*
 * Groups the identifying details of one tractor and up to three trailers: number, VIN, license
 * plate and registration for each. Beside these it holds three mileage values, a last ECM mileage
 * reading and client and asset ids. The full constructor copies each argument as given, so any
 * field can be null. The no-arg constructor sets every string to empty, every number to zero and
 * the last ECM reading to zero at the epoch, so a default profile has no null field. All other
 * members are plain accessors with no checks or derived values.
 */
package modelClasses;

import ecm.data.ECMDoubleValue;

import java.util.Date;

public class VehicleProfile {
    private String tractorNumber;
    private String tractorVin;
    private String tractorLicensePlate;
    private String tractorRegistration;
    private String trailerNumber;
    private String trailerVin;
    private String trailerLicensePlate;
    private String trailerRegistration;
    /**
     * The three mileage fields are boxed Double, so they may hold null when set through the full
     * constructor or setters. Unboxing a null in arithmetic throws NullPointerException.
     */
    private Double visualVehicleMile;
    private Double offsetVehicleMile;
    private Double ecmVehicleMiles;
    /**
     * Holds an ECMDoubleValue, which the no-arg constructor builds from a number and a Date.
     */
    private ECMDoubleValue lastEcmVehicleMiles;
    /**
     * Second-trailer details, parallel to the first-trailer fields above.
     */
    private String trailerNumber2;
    private String trailerVin2;
    private String trailerLicensePlate2;
    private String trailerRegistration2;
    /**
     * The ids are boxed Integer, so unlike int fields they can be null when passed in that way.
     */
    private Integer hosClientId;
    private Integer hosAssetId;
    /**
     * Third-trailer details, parallel to the first- and second-trailer fields.
     */
    private String trailerNumber3;
    private String trailerVin3;
    private String trailerLicensePlate3;
    private String trailerRegistration3;

    /**
     * Parameters run tractor, first trailer, the three mileages, last ECM reading, second trailer,
     * client id, asset id, then third trailer. Many neighbouring parameters share the String type,
     * so swapping two of them in a call still compiles. Check the order when editing callers.
     */
    public VehicleProfile( String tractorNumber, String tractorVin, String tractorLicensePlate,
            String tractorRegistration, String trailerNumber, String trailerVin,
            String trailerLicensePlate, String trailerRegistration, Double visualVehicleMile,
            Double offsetVehicleMile, Double ecmVehicleMiles, ECMDoubleValue lastEcmVehicleMiles,
            String trailerNumber2, String trailerVin2, String trailerLicensePlate2,
            String trailerRegistration2, Integer hosClientId, Integer hosAssetId,
            String trailerNumber3, String trailerVin3, String trailerLicensePlate3,
            String trailerRegistration3) {
        this.tractorNumber = tractorNumber;
        this.tractorVin = tractorVin;
        this.tractorLicensePlate = tractorLicensePlate;
        this.tractorRegistration = tractorRegistration;
        this.trailerNumber = trailerNumber;
        this.trailerVin = trailerVin;
        this.trailerLicensePlate = trailerLicensePlate;
        this.trailerRegistration = trailerRegistration;
        this.visualVehicleMile = visualVehicleMile;
        this.offsetVehicleMile = offsetVehicleMile;
        this.ecmVehicleMiles = ecmVehicleMiles;
        this.lastEcmVehicleMiles = lastEcmVehicleMiles;
        this.trailerNumber2 = trailerNumber2;
        this.trailerVin2 = trailerVin2;
        this.trailerLicensePlate2 = trailerLicensePlate2;
        this.trailerRegistration2 = trailerRegistration2;
        this.hosClientId = hosClientId;
        this.hosAssetId = hosAssetId;
        this.trailerNumber3 = trailerNumber3;
        this.trailerVin3 = trailerVin3;
        this.trailerLicensePlate3 = trailerLicensePlate3;
        this.trailerRegistration3 = trailerRegistration3;
    }

    /**
     * Empty strings and zeros instead of null let callers use a fresh profile directly, e.g.
     * concatenating tractorNumber or unboxing a mileage without a null check.
     */
    public VehicleProfile() {
        this.tractorNumber = "";
        this.tractorVin = "";
        this.tractorLicensePlate = "";
        this.tractorRegistration = "";
        this.trailerNumber = "";
        this.trailerVin = "";
        this.trailerLicensePlate = "";
        this.trailerRegistration = "";
        this.visualVehicleMile = 0.0;
        this.offsetVehicleMile = 0.0;
        this.ecmVehicleMiles = 0.0;
        // new Date(0) is the epoch instant; with 0.0 it forms the initial last reading, so the
        // getter never returns null on a default profile.
        this.lastEcmVehicleMiles = new ECMDoubleValue(0.0, new Date(0));
        this.trailerNumber2 = "";
        this.trailerVin2 = "";
        this.trailerLicensePlate2 = "";
        this.trailerRegistration2 = "";

        // Chained assignment: 0 is boxed to Integer, stored in hosAssetId, and the same value is
        // then stored in hosClientId.
        this.hosClientId = this.hosAssetId = 0;
        this.trailerNumber3 = "";
        this.trailerVin3 = "";
        this.trailerLicensePlate3 = "";
        this.trailerRegistration3 = "";
    }

    /**
     * Returns the boxed value, which is null if set so; callers that unbox must handle that case.
     */
    public Double getEcmVehicleMiles() {
        return ecmVehicleMiles;
    }

    public Integer getHosAssetId() {
        return hosAssetId;
    }

    public Integer getHosClientId() {
        return hosClientId;
    }

    /**
     * Returns the held reference, not a copy.
     */
    public ECMDoubleValue getLastEcmVehicleMiles() {
        return lastEcmVehicleMiles;
    }

    public Double getOffsetVehicleMile() {
        return offsetVehicleMile;
    }

    public String getTractorLicensePlate() {
        return tractorLicensePlate;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorRegistration() {
        return tractorRegistration;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public String getTrailerLicensePlate() {
        return trailerLicensePlate;
    }

    /**
     * The numbered trailer getters return the second or third trailer's values exactly as stored,
     * including empty strings on a default profile.
     */
    public String getTrailerLicensePlate2() {
        return trailerLicensePlate2;
    }

    public String getTrailerLicensePlate3() {
        return trailerLicensePlate3;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public String getTrailerNumber2() {
        return trailerNumber2;
    }

    public String getTrailerNumber3() {
        return trailerNumber3;
    }

    public String getTrailerRegistration() {
        return trailerRegistration;
    }

    public String getTrailerRegistration2() {
        return trailerRegistration2;
    }

    public String getTrailerRegistration3() {
        return trailerRegistration3;
    }

    public String getTrailerVin() {
        return trailerVin;
    }

    public String getTrailerVin2() {
        return trailerVin2;
    }

    public String getTrailerVin3() {
        return trailerVin3;
    }

    public Double getVisualVehicleMile() {
        return visualVehicleMile;
    }

    /**
     * Stores the boxed value as given; a null is accepted and returned later by the getter.
     */
    public void setEcmVehicleMiles(Double ecmVehicleMiles) {
        this.ecmVehicleMiles = ecmVehicleMiles;
    }

    public void setHosAssetId(Integer hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setHosClientId(Integer hosClientId) {
        this.hosClientId = hosClientId;
    }

    /**
     * Stores the reference as given; null is accepted, which removes the non-null guarantee of the
     * default constructor.
     */
    public void setLastEcmVehicleMiles(ECMDoubleValue lastEcmVehicleMiles) {
        this.lastEcmVehicleMiles = lastEcmVehicleMiles;
    }

    public void setOffsetVehicleMile(Double offsetVehicleMile) {
        this.offsetVehicleMile = offsetVehicleMile;
    }

    public void setTractorLicensePlate(String tractorLicensePlate) {
        this.tractorLicensePlate = tractorLicensePlate;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorRegistration(String tractorRegistration) {
        this.tractorRegistration = tractorRegistration;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setTrailerLicensePlate(String trailerLicensePlate) {
        this.trailerLicensePlate = trailerLicensePlate;
    }

    /**
     * The numbered trailer setters write only their own trailer slot and leave the other trailers
     * unchanged.
     */
    public void setTrailerLicensePlate2(String trailerLicensePlate2) {
        this.trailerLicensePlate2 = trailerLicensePlate2;
    }

    public void setTrailerLicensePlate3(String trailerLicensePlate3) {
        this.trailerLicensePlate3 = trailerLicensePlate3;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public void setTrailerNumber2(String trailerNumber2) {
        this.trailerNumber2 = trailerNumber2;
    }

    public void setTrailerNumber3(String trailerNumber3) {
        this.trailerNumber3 = trailerNumber3;
    }

    public void setTrailerRegistration(String trailerRegistration) {
        this.trailerRegistration = trailerRegistration;
    }

    public void setTrailerRegistration2(String trailerRegistration2) {
        this.trailerRegistration2 = trailerRegistration2;
    }

    public void setTrailerRegistration3(String trailerRegistration3) {
        this.trailerRegistration3 = trailerRegistration3;
    }

    public void setTrailerVin(String trailerVin) {
        this.trailerVin = trailerVin;
    }

    public void setTrailerVin2(String trailerVin2) {
        this.trailerVin2 = trailerVin2;
    }

    public void setTrailerVin3(String trailerVin3) {
        this.trailerVin3 = trailerVin3;
    }

    public void setVisualVehicleMile(Double visualVehicleMile) {
        this.visualVehicleMile = visualVehicleMile;
    }
}
