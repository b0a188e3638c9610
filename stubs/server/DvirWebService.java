/*
 * Stand-in for the backend of the app (test and development use only): the methods of
 * DVIRWebService.asmx that dataAccess/WebServiceControl calls (GetDVIRReportsForDriver,
 * UploadDVIRReportWithDefects2, UploadFullDVIRReport, DownloadDVIRReportFile), over the DVIR
 * reports and report files the server holds (BackendData).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;

import modelClasses.dvir.UploadDVIRReportRequest;

final class DvirWebService {

    private final BackendData data;
    private final Gson gson = new Gson();

    DvirWebService(BackendData data) {
        this.data = data;
    }

    /**
     * Answers one call; returns the SOAP reply body. Throws IllegalArgumentException for an
     * unknown method or a file the server does not hold.
     */
    String call(SoapMessage request) {
        String method = request.getMethod();
        switch (method) {
            case "GetDVIRReportsForDriver":
                return SoapMessage.response(method, getReports(request.intValue("HOSDriverId")));
            case "UploadDVIRReportWithDefects2":
                return SoapMessage.response(method, String.valueOf(uploadReport(request.text("Report"))));
            case "UploadFullDVIRReport":
                return SoapMessage.response(method, String.valueOf(uploadFullReport(request.text("PDFFileName"), request.bytes("File"))));
            case "DownloadDVIRReportFile":
                return SoapMessage.response(method, downloadFile(request.text("PDFFileName")));
            default:
                throw new IllegalArgumentException("DVIRWebService has no method " + method);
        }
    }

    /** {"result": number of reports, "data": [reports]} with the keys ReportService reads. */
    private String getReports(int hosDriverId) {
        JsonArray list = new JsonArray();
        for (BackendData.DvirReport item : data.dvirReports) {
            UploadDVIRReportRequest report = item.report;
            if (report.getHosDriverId() != hosDriverId) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("HOSDriverId", report.getHosDriverId());
            json.addProperty("Timestamp", report.getTimestamp());
            json.addProperty("PDFFileName", report.getFileName() != null ? report.getFileName() : "");
            json.addProperty("PDFFileNameFull", report.getFileNameFull() != null ? report.getFileNameFull() : "");
            json.addProperty("TractorNumber", BackendData.tractorNumber(report));
            list.add(json);
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", list.size());
        response.add("data", list);
        return response.toString();
    }

    /** Stores the report and its PDF; returns the report id (greater than 0). */
    private int uploadReport(String reportJson) {
        UploadDVIRReportRequest report = gson.fromJson(reportJson, UploadDVIRReportRequest.class);
        if (report == null || report.getHosDriverId() == 0) {
            throw new IllegalArgumentException("The report has no driver");
        }
        byte[] file = SoapMessage.decodeBase64(report.getFile());
        return data.storeDvirReport(report, file);
    }

    /** Stores the full PDF of a report under its name; false when there is no name or no content. */
    private boolean uploadFullReport(String fileName, byte[] file) {
        if (fileName.trim().length() == 0 || file.length == 0) {
            return false;
        }
        data.dvirFiles.put(fileName.trim(), file);
        return true;
    }

    private String downloadFile(String fileName) {
        byte[] file = data.dvirFiles.get(fileName.trim());
        if (file == null) {
            throw new IllegalArgumentException("No DVIR report file " + fileName);
        }
        return Base64.getEncoder().encodeToString(file);
    }
}
