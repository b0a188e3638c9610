/*
 * Holds the outcome of one ELD file submission. It is filled either by Gson from stored JSON under
 * the keys fm1 to fm6, or by parseXML from the SOAP reply text, after which the caller sets the
 * timestamp separately. parseXML reads the reply event by event and tracks the name of the current
 * element. Text goes to whichever field that element names. A ValidationError element opens a
 * nested scope that fills a new error object, and the object is appended to the list when its end
 * tag arrives.
 */
package modelClasses.fmcsa;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import utils.Utils;

/**
 * Reply of the FMCSA ELD web service to the Submit of an ELD output file: submission id, status,
 * broadcast message and the validation errors found in the file, plus the time it was received.
 */
public class FMCSAResponse implements Serializable {

    @SerializedName("fm1")
    private String submissionId;
    @SerializedName("fm2")
    private String status;
    @SerializedName("fm3")
    private String broadcast;
    @SerializedName("fm4")
    private int errorCount;
    @SerializedName("fm5")
    private List<ValidationError> errors;
    @SerializedName("fm6")
    private long timestamp;

    /**
     * Every field starts non-null and empty, so the getters still return usable values after a
     * partial parse or none at all.
     */
    public FMCSAResponse() {
        submissionId = "";
        status = "";
        broadcast = "";
        errorCount = 0;
        errors = new ArrayList<>();
        timestamp = 0;
    }

    /**
     * Reads the SOAP reply of Submit. Elements are matched by local name, whatever prefixes the
     * reply uses: SubmissionId, Status, Broadcast and ErrorCount of the result, and each
     * ValidationError with its ErrorType, Message and Detail.
     */
    public void parseXML(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return the name without its prefix. Without it, a
            // prefixed element such as ns:Status would not match "Status".
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            ValidationError currentError = null;
            // Holds the innermost open element's name. It is cleared at every end tag, so
            // whitespace between elements is not assigned to the element that encloses it.
            String tag = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("ValidationError".equals(tag)) {
                        currentError = new ValidationError();
                    }
                } else if (eventType == XmlPullParser.TEXT && tag != null) {
                    // Text is trimmed, so line breaks and indentation around a value are dropped.
                    String text = parser.getText() != null ? parser.getText().trim() : "";
                    // While an error is open, only ErrorType, Message and Detail are used. A
                    // Status or SubmissionId nested inside a ValidationError therefore never
                    // overwrites the submission-level fields.
                    if (currentError != null) {
                        if ("ErrorType".equals(tag)) {
                            currentError.setErrorType(text);
                        } else if ("Message".equals(tag)) {
                            currentError.setMessage(text);
                        } else if ("Detail".equals(tag)) {
                            currentError.setDetail(text);
                        }
                    } else if ("SubmissionId".equals(tag)) {
                        submissionId = text;
                    } else if ("Status".equals(tag)) {
                        status = text;
                    } else if ("Broadcast".equals(tag)) {
                        broadcast = text;
                    } else if ("ErrorCount".equals(tag) && text.length() > 0) {
                        // An empty ErrorCount is skipped by the length check. Non-numeric text
                        // throws NumberFormatException, which ends the parse at the catch and
                        // keeps the fields read so far.
                        errorCount = Integer.parseInt(text);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // An error is appended only when its own end tag is reached, so an error left
                    // unclosed when the document ends is dropped.
                    if ("ValidationError".equals(parser.getName()) && currentError != null) {
                        errors.add(currentError);
                        currentError = null;
                    }
                    tag = null;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A failure is only logged. The object keeps whatever had been parsed before it, and a
            // failed parse looks the same as a reply that had empty fields.
            Utils.CreateLogFile("FMCSAResponse.parseXML: " + e.getMessage());
        }
    }

    public String getSubmissionId() {
        return submissionId;
    }

    public String getStatus() {
        return status;
    }

    public List<ValidationError> getErrors() {
        return errors;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
