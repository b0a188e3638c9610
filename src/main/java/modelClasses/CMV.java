package modelClasses;

import java.io.Serializable;

/**
 * A commercial motor vehicle as identified in the events: tractor number and VIN, plus a trailer
 * number.
 */
public class CMV implements Serializable {

    private String tractorNumber = "";
    private String tractorVin = "";
    private String trailerNumber = "";

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }
}
