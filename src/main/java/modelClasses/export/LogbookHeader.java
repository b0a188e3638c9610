package modelClasses.export;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.Core;

public class LogbookHeader implements Serializable {
    private String carrierAddress;
    private String carrierName;
    private String coDriverLastName;
    private String coDriverName;
    private String coDriverUserName;
    private String currentDatetime;
    private String currentLocation;
    private int cycle;
    private Map<String, Core.DiagnosticCode> dataDiagnosticStatus;
    private Map<String, Core.MalfunctionCode> dataMalfunctionStatus;
    private String dayStartingTime;
    private String driverLastName;
    private String driverLicenceJurisdiction;
    private String driverLicenceNumber;
    private String driverName;
    private String driverUserName;
    private String eldAuthenticationValue;
    private String eldCertificationId;
    private String eldIdentifier;
    private String eldProvider;
    private String exemptDriverStatus;
    private String fileComment;
    private String homeBaseAddress;
    private String latitude;
    private String longitude;
    private String offDutyTimeDeferral;
    private int operatingZone;
    private String recordDate;
    private String remainingHoursCycle;
    private String totalHoursCycle;
    private String totalHoursShift;
    private List<LogbookCMV> tractors;
    private List<LogbookCMV> trailerNumber;
    private int unidentifiedDrivingRecords;
    private String utcTimeZoneOffset;

    public LogbookHeader() {
        this.recordDate = "";
        this.dayStartingTime = "";
        this.utcTimeZoneOffset = "";
        this.currentLocation = "";
        this.latitude = "";
        this.longitude = "";
        this.fileComment = "";
        this.currentDatetime = "";
        this.driverLastName = "";
        this.driverName = "";
        this.driverUserName = "";
        this.driverLicenceNumber = "";
        this.driverLicenceJurisdiction = "";
        this.coDriverLastName = "";
        this.coDriverName = "";
        this.coDriverUserName = "";
        this.exemptDriverStatus = "";
        this.tractors = new ArrayList<>();
        this.trailerNumber = new ArrayList<>();
        this.carrierName = "";
        this.carrierAddress = "";
        this.homeBaseAddress = "";
        this.operatingZone = 0;
        this.cycle = 0;
        this.totalHoursShift = "";
        this.totalHoursCycle = "";
        this.remainingHoursCycle = "";
        this.offDutyTimeDeferral = "";
        this.dataDiagnosticStatus = new HashMap<>();
        this.unidentifiedDrivingRecords = 0;
        this.dataMalfunctionStatus = new HashMap<>();
        this.eldIdentifier = "";
        this.eldProvider = "";
        this.eldCertificationId = "";
        this.eldAuthenticationValue = "";
    }

    public String getCarrierAddress() {
        return this.carrierAddress;
    }

    public String getCarrierName() {
        return this.carrierName;
    }

    public String getCoDriverLastName() {
        return this.coDriverLastName;
    }

    public String getCoDriverName() {
        return this.coDriverName;
    }

    public String getCoDriverUserName() {
        return this.coDriverUserName;
    }

    public String getCurrentDatetime() {
        return this.currentDatetime;
    }

    public String getCurrentLocation() {
        return this.currentLocation;
    }

    public int getCycle() {
        return this.cycle;
    }

    public Map<String, Core.DiagnosticCode> getDataDiagnosticStatus() {
        return this.dataDiagnosticStatus;
    }

    public Map<String, Core.MalfunctionCode> getDataMalfunctionStatus() {
        return this.dataMalfunctionStatus;
    }

    public String getDayStartingTime() {
        return this.dayStartingTime;
    }

    public String getDriverLastName() {
        return this.driverLastName;
    }

    public String getDriverLicenceJurisdiction() {
        return this.driverLicenceJurisdiction;
    }

    public String getDriverLicenceNumber() {
        return this.driverLicenceNumber;
    }

    public String getDriverName() {
        return this.driverName;
    }

    public String getDriverUserName() {
        return this.driverUserName;
    }

    public String getEldAuthenticationValue() {
        return this.eldAuthenticationValue;
    }

    public String getEldCertificationId() {
        return this.eldCertificationId;
    }

    public String getEldIdentifier() {
        return this.eldIdentifier;
    }

    public String getEldProvider() {
        return this.eldProvider;
    }

    public String getExemptDriverStatus() {
        return this.exemptDriverStatus;
    }

    public String getFileComment() {
        return this.fileComment;
    }

    public String getHomeBaseAddress() {
        return this.homeBaseAddress;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getOffDutyTimeDeferral() {
        return this.offDutyTimeDeferral;
    }

    public int getOperatingZone() {
        return this.operatingZone;
    }

    public String getRecordDate() {
        return this.recordDate;
    }

    public String getRemainingHoursCycle() {
        return this.remainingHoursCycle;
    }

    public String getTotalHoursCycle() {
        return this.totalHoursCycle;
    }

    public String getTotalHoursShift() {
        return this.totalHoursShift;
    }

    public List<LogbookCMV> getTractors() {
        return this.tractors;
    }

    public List<LogbookCMV> getTrailerNumber() {
        return this.trailerNumber;
    }

    public int getUnidentifiedDrivingRecords() {
        return this.unidentifiedDrivingRecords;
    }

    public String getUtcTimeZoneOffset() {
        return this.utcTimeZoneOffset;
    }

    public void setCarrierAddress(String carrierAddress) {
        this.carrierAddress = carrierAddress;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCoDriverLastName(String coDriverLastName) {
        this.coDriverLastName = coDriverLastName;
    }

    public void setCoDriverName(String coDriverName) {
        this.coDriverName = coDriverName;
    }

    public void setCoDriverUserName(String coDriverUserName) {
        this.coDriverUserName = coDriverUserName;
    }

    public void setCurrentDatetime(String currentDatetime) {
        this.currentDatetime = currentDatetime;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public void setDataDiagnosticStatus(Map<String, Core.DiagnosticCode> dataDiagnosticStatus) {
        this.dataDiagnosticStatus = dataDiagnosticStatus;
    }

    public void setDataMalfunctionStatus(Map<String, Core.MalfunctionCode> dataMalfunctionStatus) {
        this.dataMalfunctionStatus = dataMalfunctionStatus;
    }

    public void setDayStartingTime(String dayStartingTime) {
        this.dayStartingTime = dayStartingTime;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public void setDriverLicenceJurisdiction(String driverLicenceJurisdiction) {
        this.driverLicenceJurisdiction = driverLicenceJurisdiction;
    }

    public void setDriverLicenceNumber(String driverLicenceNumber) {
        this.driverLicenceNumber = driverLicenceNumber;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverUserName(String driverUserName) {
        this.driverUserName = driverUserName;
    }

    public void setEldAuthenticationValue(String eldAuthenticationValue) {
        this.eldAuthenticationValue = eldAuthenticationValue;
    }

    public void setEldCertificationId(String eldCertificationId) {
        this.eldCertificationId = eldCertificationId;
    }

    public void setEldIdentifier(String eldIdentifier) {
        this.eldIdentifier = eldIdentifier;
    }

    public void setEldProvider(String eldProvider) {
        this.eldProvider = eldProvider;
    }

    public void setExemptDriverStatus(String exemptDriverStatus) {
        this.exemptDriverStatus = exemptDriverStatus;
    }

    public void setFileComment(String fileComment) {
        this.fileComment = fileComment;
    }

    public void setHomeBaseAddress(String homeBaseAddress) {
        this.homeBaseAddress = homeBaseAddress;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOffDutyTimeDeferral(String offDutyTimeDeferral) {
        this.offDutyTimeDeferral = offDutyTimeDeferral;
    }

    public void setOperatingZone(int operatingZone) {
        this.operatingZone = operatingZone;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public void setRemainingHoursCycle(String remainingHoursCycle) {
        this.remainingHoursCycle = remainingHoursCycle;
    }

    public void setTotalHoursCycle(String totalHoursCycle) {
        this.totalHoursCycle = totalHoursCycle;
    }

    public void setTotalHoursShift(String totalHoursShift) {
        this.totalHoursShift = totalHoursShift;
    }

    public void setTractors(List<LogbookCMV> tractors) {
        this.tractors = tractors;
    }

    public void setTrailerNumber(List<LogbookCMV> trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public void setUnidentifiedDrivingRecords(int unidentifiedDrivingRecords) {
        this.unidentifiedDrivingRecords = unidentifiedDrivingRecords;
    }

    public void setUtcTimeZoneOffset(String utcTimeZoneOffset) {
        this.utcTimeZoneOffset = utcTimeZoneOffset;
    }
}
