/*
 * Stand-in for the FMCSA ELD submission web service (test and development use only): answers the
 * SOAP 1.2 Submit that dataAccess/WebServiceControl.sendELDDataFile posts. It checks the posted
 * ELD output file (segments, header, the line data check value of each line and the file data
 * check value, computed with the app's own utils.Utils functions) and answers with a submission
 * id, a status (Accepted or Rejected) and the errors found, in the reply that
 * modelClasses.fmcsa.FMCSAResponse.parseXML reads.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;

import utils.Utils;

final class FmcsaSubmissionService {

    static final String FMCSA_NAMESPACE = "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
    static final String SUBMIT_RESPONSE_ACTION = FMCSA_NAMESPACE + "/IELDSubmissionService/SubmitResponse";
    static final String STATUS_ACCEPTED = "Accepted";
    static final String STATUS_REJECTED = "Rejected";

    /** Segments of an ELD output file, in their order. */
    static final List<String> SEGMENTS = Arrays.asList(
            "ELD File Header Segment:",
            "User List:",
            "CMV List:",
            "ELD Event List:",
            "ELD Event Annotations or Comments:",
            "Driver's Certification/Recertification Actions:",
            "Malfunctions and Data Diagnostic Events:",
            "ELD Login/Logout Report:",
            "CMV Engine Power-Up and Shut Down Activity:",
            "Unidentified Driver Profile Records:",
            "End of File:");

    /** Lines of the header segment: driver, co-driver, CMV, carrier, shipping, time and place, ELD. */
    static final int HEADER_LINES = 7;

    private final BackendData data;

    FmcsaSubmissionService(BackendData data) {
        this.data = data;
    }

    /** Answers a Submit; returns the SOAP 1.2 reply. Throws IllegalArgumentException for another operation. */
    String call(SoapMessage request) {
        if (!"Submit".equals(request.getMethod())) {
            throw new IllegalArgumentException("The ELD submission service has no operation " + request.getMethod());
        }
        Element submitData = SoapMessage.firstChild(request.getOperation(), "data");
        if (submitData == null) {
            throw new IllegalArgumentException("Submit has no data");
        }
        String eldIdentifier = SoapMessage.text(submitData, "ELDIdentifier").trim();
        String registrationId = SoapMessage.text(submitData, "ELDRegistrationId").trim();
        String fileBody = SoapMessage.text(submitData, "OutputFileBody");
        String comment = SoapMessage.text(submitData, "OutputFileComment");
        String fileName = SoapMessage.text(submitData, "OutputFilename").trim();
        boolean test = "true".equalsIgnoreCase(SoapMessage.text(submitData, "Test").trim());

        List<String[]> errors = new ArrayList<>();
        if (registrationId.length() == 0 || "null".equals(registrationId)) {
            errors.add(error("Missing ELD registration id", "The ELDRegistrationId of the submission is empty."));
        }
        if (eldIdentifier.length() == 0 || "null".equals(eldIdentifier)) {
            errors.add(error("Missing ELD identifier", "The ELDIdentifier of the submission is empty."));
        }
        if (fileName.length() == 0 || "null".equals(fileName)) {
            errors.add(error("Missing file name", "The OutputFilename of the submission is empty."));
        }
        checkFile(fileBody, registrationId, eldIdentifier, errors);

        String status = errors.isEmpty() ? STATUS_ACCEPTED : STATUS_REJECTED;
        String submissionId = UUID.randomUUID().toString();
        List<String> details = new ArrayList<>();
        for (String[] item : errors) {
            details.add(item[1] + ": " + item[2]);
        }
        data.submissions.add(new BackendServer.FmcsaSubmission(submissionId, status, eldIdentifier, registrationId, fileName,
                comment, test, fileBody, details));
        return reply(submissionId, status, errors);
    }

    /** Checks the segments, the header and the check values of the file; adds what it finds to errors. */
    private void checkFile(String fileBody, String registrationId, String eldIdentifier, List<String[]> errors) {
        if (fileBody == null || fileBody.trim().length() == 0) {
            errors.add(error("Empty file", "The OutputFileBody of the submission is empty."));
            return;
        }
        String[] lines = fileBody.split("\r?\n|\r");
        int nextSegment = 0;
        String segment = null;
        int headerLines = 0;
        int lineCheckValuesSum = 0;
        String fileCheckValue = null;

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int lineNumber = i + 1;
            if (line.length() == 0) {
                continue;
            }
            int segmentIndex = SEGMENTS.indexOf(line);
            if (segmentIndex >= 0) {
                if (segmentIndex < nextSegment) {
                    errors.add(error("Segment out of order", "Line " + lineNumber + ": \"" + line + "\" appears after a later segment."));
                } else {
                    for (int missing = nextSegment; missing < segmentIndex; missing++) {
                        errors.add(error("Missing segment", "The file has no \"" + SEGMENTS.get(missing) + "\" segment."));
                    }
                    nextSegment = segmentIndex + 1;
                }
                segment = line;
                continue;
            }
            if (segment == null) {
                errors.add(error("Missing segment", "Line " + lineNumber + " comes before \"" + SEGMENTS.get(0) + "\"."));
                segment = "";
                continue;
            }
            if (SEGMENTS.get(SEGMENTS.size() - 1).equals(segment)) {
                if (fileCheckValue == null) {
                    fileCheckValue = line;
                }
                continue;
            }

            int comma = line.lastIndexOf(',');
            String declared = comma >= 0 ? line.substring(comma + 1).trim() : "";
            if (comma < 0 || !declared.matches("[0-9A-Fa-f]{2}")) {
                errors.add(error("Missing line data check value", "Line " + lineNumber + " (" + segment + ") does not end with a line data check value."));
                continue;
            }
            String expected = Utils.CalculateLineCheckValue(line.substring(0, comma + 1));
            if (!declared.equalsIgnoreCase(expected)) {
                errors.add(error("Wrong line data check value", "Line " + lineNumber + " (" + segment + "): the line data check value is "
                        + declared + ", the line gives " + expected + "."));
            }
            lineCheckValuesSum += Integer.parseInt(declared, 16);

            if (SEGMENTS.get(0).equals(segment)) {
                headerLines++;
                if (headerLines == HEADER_LINES) {
                    checkEldLine(line.substring(0, comma), lineNumber, registrationId, eldIdentifier, errors);
                }
            }
        }

        for (int missing = nextSegment; missing < SEGMENTS.size(); missing++) {
            errors.add(error("Missing segment", "The file has no \"" + SEGMENTS.get(missing) + "\" segment."));
        }
        if (headerLines != HEADER_LINES && nextSegment > 0) {
            errors.add(error("Wrong header segment", "The header segment has " + headerLines + " lines instead of " + HEADER_LINES + "."));
        }
        if (nextSegment == SEGMENTS.size()) {
            String expected = Utils.CalculateFileCheckValue(lineCheckValuesSum);
            if (fileCheckValue == null) {
                errors.add(error("Missing file data check value", "The \"End of File:\" segment has no file data check value."));
            } else if (!fileCheckValue.equalsIgnoreCase(expected)) {
                errors.add(error("Wrong file data check value", "The file data check value is " + fileCheckValue
                        + ", the line data check values give " + expected + "."));
            }
        }
    }

    /** The ELD line of the header starts with the registration id and the ELD identifier of the submission. */
    private void checkEldLine(String line, int lineNumber, String registrationId, String eldIdentifier, List<String[]> errors) {
        String[] fields = line.split(",", -1);
        String fileRegistrationId = fields.length > 0 ? fields[0].trim() : "";
        String fileEldIdentifier = fields.length > 1 ? fields[1].trim() : "";
        if (!fileRegistrationId.equals(registrationId)) {
            errors.add(error("ELD registration id mismatch", "Line " + lineNumber + ": the file gives ELD registration id \""
                    + fileRegistrationId + "\", the submission \"" + registrationId + "\"."));
        }
        if (!fileEldIdentifier.equals(eldIdentifier)) {
            errors.add(error("ELD identifier mismatch", "Line " + lineNumber + ": the file gives ELD identifier \""
                    + fileEldIdentifier + "\", the submission \"" + eldIdentifier + "\"."));
        }
    }

    private static String[] error(String message, String detail) {
        return new String[]{"Error", message, detail};
    }

    private static String reply(String submissionId, String status, List<String[]> errors) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<s:Envelope xmlns:s=\"").append(SoapMessage.SOAP12_NAMESPACE).append("\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">");
        xml.append("<s:Header><a:Action s:mustUnderstand=\"1\">").append(SUBMIT_RESPONSE_ACTION).append("</a:Action></s:Header>");
        xml.append("<s:Body>");
        xml.append("<SubmitResponse xmlns=\"").append(FMCSA_NAMESPACE).append("\">");
        xml.append("<SubmitResult>");
        xml.append("<Broadcast>").append(SoapMessage.escape(errors.isEmpty()
                ? "The ELD output file was received." : "The ELD output file has " + errors.size() + " error(s).")).append("</Broadcast>");
        xml.append("<ErrorCount>").append(errors.size()).append("</ErrorCount>");
        xml.append("<Errors>");
        for (String[] item : errors) {
            xml.append("<ValidationError>");
            xml.append("<ErrorType>").append(SoapMessage.escape(item[0])).append("</ErrorType>");
            xml.append("<Message>").append(SoapMessage.escape(item[1])).append("</Message>");
            xml.append("<Detail>").append(SoapMessage.escape(item[2])).append("</Detail>");
            xml.append("</ValidationError>");
        }
        xml.append("</Errors>");
        xml.append("<Status>").append(status).append("</Status>");
        xml.append("<SubmissionId>").append(submissionId).append("</SubmissionId>");
        xml.append("</SubmitResult>");
        xml.append("</SubmitResponse>");
        xml.append("</s:Body>");
        xml.append("</s:Envelope>");
        return xml.toString();
    }
}
