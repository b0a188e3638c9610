package modelClasses.fmcsa;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A validation error or warning that the FMCSA ELD web service reports for a submitted ELD
 * output file: its type, short message and detail.
 */
public class ValidationError implements Serializable {

    @SerializedName("fv1")
    private String errorType;
    @SerializedName("fv2")
    private String message;
    @SerializedName("fv3")
    private String detail;

    public ValidationError() {
        errorType = "";
        message = "";
        detail = "";
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
