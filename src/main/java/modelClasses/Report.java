/*
 * Collects one vehicle inspection report (condition, signature files, pictures, odometer and seal
 * data, and inspection data for the vehicle and each trailer) and turns it into a ReportService.
 * getReportService fills the service from this report and from the client, active driver and
 * vehicle profile held by MySingleton. FillAssetAndDefectiveItem then adds asset entries for the
 * vehicle and the trailers. When work orders are enabled, each asset's selected minor and major
 * points become defect items through AddDefectItem, which keeps parent header entries in the same
 * flat list as their children.
 */
package modelClasses;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.DefectItemFillServer;
import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.ListAssetDVIRDefect;
import modelClasses.dvir.TrailerInspectionData;
import modelClasses.dvir.VehicleInspectionData;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class Report implements Serializable {

    private VehicleCondition condition;
    private File driverSignature;
    private List<PictureFile> pictures;
    private File mechanicSignature;
    private File carrierSignature;
    private VehicleInspectionData vehicleInspectionData;
    private String mechanicName;
    private String carrierName;
    private String remarks;
    private String odometer;
    private String sealNumber;
    private String location;
    private String filename;
    private String filenameLarge;
    private long timestamp;
    private List<TrailerInspectionData> listTrailerInspectionData;

    /**
     * Starts as SATISFACTORY with empty lists and strings. Signatures, vehicleInspectionData, both
     * filenames and timestamp stay null or 0 until they are set.
     */
    public Report() {
        condition = VehicleCondition.SATISFACTORY;
        pictures = new ArrayList<PictureFile>();
        mechanicName = "";
        carrierName = "";
        remarks = "";
        odometer = "";
        sealNumber = "";
        location = "";
        listTrailerInspectionData = new ArrayList<>();
    }

    /**
     * Appends the selected point to a flat list in which a child defect needs a header entry for
     * its parent. A point with parent id 0 is added as a top-level item. Otherwise, a header
     * (defectId = parent id, parent 0) is added only when no item with that defectId exists yet,
     * and then the child follows. Children go to the end of the list, not next to their header:
     * adding parents 5, 7 and 5 gives H5, C5, H7, C7, C5. Nothing checks whether the same child is
     * already present.
     */
    public static void AddDefectItem(List<DefectItem> listDefectItems, InspectionPoint inspectionPointSelected, Context context, InspectionData vehicleInspectionData) {
        try {

            if (inspectionPointSelected.getHosParentDefectId() == 0) {
                DefectItem item = new DefectItem();
                item.setDefectId(inspectionPointSelected.getHosDefectId());
                item.setParentDefectId(inspectionPointSelected.getHosParentDefectId());//0
                listDefectItems.add(item);
            } else {
                int indexHeader = findHeaderDefectItem(listDefectItems, inspectionPointSelected.getHosParentDefectId());
                if (indexHeader == -1) {
                    DefectItem defectItemHeader = new DefectItem();
                    defectItemHeader.setDefectId(inspectionPointSelected.getHosParentDefectId());
                    defectItemHeader.setParentDefectId(0);
                    DefectItem defectItemChild = new DefectItem();
                    defectItemChild.setDefectId(inspectionPointSelected.getHosDefectId());
                    defectItemChild.setParentDefectId(inspectionPointSelected.getHosParentDefectId());
                    // The header goes in before the child, so a later point with the same parent
                    // finds it and adds only itself.
                    listDefectItems.add(defectItemHeader);
                    listDefectItems.add(defectItemChild);
                } else {
                    DefectItem item = new DefectItem();
                    item.setDefectId(inspectionPointSelected.getHosDefectId());
                    item.setParentDefectId(inspectionPointSelected.getHosParentDefectId());
                    listDefectItems.add(item);
                }
            }


        } catch (Exception ex) {
        }
    }

    /**
     * Fills description, report id and category id as well as the ids. The header's description
     * comes from the point's parent resource id, and the child's from its own resource id, both
     * resolved through context.getString. The header lookup runs even for parent id 0. Every
     * getString call happens before any add, so a failed lookup leaves the list unchanged, because
     * the exception is swallowed.
     */
    public static void AddDefectItemFillServer(List<DefectItemFillServer> listDefectItems, InspectionPoint inspectionPointSelected, Context context, InspectionData vehicleInspectionData) {
        try {
            int indexHeader = findHeaderDefectItemServer(listDefectItems, inspectionPointSelected.getHosParentDefectId());
            if (indexHeader == -1) {

                DefectItemFillServer defectItemHeader = new DefectItemFillServer();
                defectItemHeader.setDefectId(inspectionPointSelected.getHosParentDefectId());
                defectItemHeader.setParentDefectId(0);
                defectItemHeader.setDescription(context.getString(inspectionPointSelected.getParentResourceId()));
                defectItemHeader.setReportId(inspectionPointSelected.getReportId());
                defectItemHeader.setCategoryId(inspectionPointSelected.getCategoryId());
                DefectItemFillServer defectItemChild = new DefectItemFillServer();
                defectItemChild.setDefectId(inspectionPointSelected.getHosDefectId());
                defectItemChild.setParentDefectId(inspectionPointSelected.getHosParentDefectId());
                defectItemChild.setDescription(context.getString(inspectionPointSelected.getResourceId()));
                defectItemChild.setReportId(inspectionPointSelected.getReportId());
                defectItemChild.setCategoryId(inspectionPointSelected.getCategoryId());

                listDefectItems.add(defectItemHeader);
                listDefectItems.add(defectItemChild);
            } else {
                DefectItemFillServer item = new DefectItemFillServer();
                item.setDefectId(inspectionPointSelected.getHosDefectId());
                item.setParentDefectId(inspectionPointSelected.getHosParentDefectId());
                item.setDescription(context.getString(inspectionPointSelected.getResourceId()));
                item.setReportId(inspectionPointSelected.getReportId());
                item.setCategoryId(inspectionPointSelected.getCategoryId());
                listDefectItems.add(item);
            }


        } catch (Exception ex) {
        }
    }

    /**
     * Work orders count as enabled only when a client exists and getWorkOrderEnabled() is 1.
     * Without them, each asset is still listed, but with no defect items. The service's asset list
     * is set even when an exception stops the scan part way; in that case it holds only the assets
     * completed before the failure.
     */
    private void FillAssetAndDefectiveItem(ReportService reportService) {
        Context context = MyApplication.GetAppContext();
        ListAssetDVIRDefect listAssetDVIRDefect = new ListAssetDVIRDefect();
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        boolean isWorkOrderEnabled=false;
        if(hosClient!=null) {
            isWorkOrderEnabled = hosClient.getWorkOrderEnabled() == 1;
        }
        try {
            // The vehicle gets asset type 0 and is listed only when it has at least one inspection
            // element. Trailers get type 1 and are each listed whenever the trailer list is
            // non-empty.
            if (vehicleInspectionData != null && vehicleInspectionData.getElements() != null && vehicleInspectionData.getElements().size() > 0) {
                AssetDVIRDefect assetDVIRDefect = new AssetDVIRDefect();
                assetDVIRDefect.setAssetType(0);
                assetDVIRDefect.setHosAssetId(vehicleInspectionData.getAssetId());
                assetDVIRDefect.setAssetNumber(vehicleInspectionData.getAssetNumber());

                if(isWorkOrderEnabled) {

                    for (InspectionElement inspectionElement : vehicleInspectionData.getElements()) {
                        List<InspectionPoint> minorDefectuos = inspectionElement.getMinorDefects();
                        List<InspectionPoint> majorDefectuos = inspectionElement.getMajorDefects();

                        // Minor points are added before major points, which fixes the order of
                        // defect items within an element.
                        for (InspectionPoint inspectionPoint : minorDefectuos) {
                            if (inspectionPoint.isSelected()) {
                                AddDefectItem(assetDVIRDefect.getDefectiveItems(), inspectionPoint, context, vehicleInspectionData);
                            }
                        }
                        for (InspectionPoint inspectionPoint : majorDefectuos) {
                            if (inspectionPoint.isSelected()) {
                                AddDefectItem(assetDVIRDefect.getDefectiveItems(), inspectionPoint, context, vehicleInspectionData);
                            }
                        }
                    }
                }
                listAssetDVIRDefect.getAssetList().add(assetDVIRDefect);

            }
            if (listTrailerInspectionData != null && listTrailerInspectionData.size() > 0) {
                for (TrailerInspectionData trailerInspectionDataItem : listTrailerInspectionData) {
                    AssetDVIRDefect assetDVIRDefect = new AssetDVIRDefect();

                    assetDVIRDefect.setAssetType(1);
                    assetDVIRDefect.setHosAssetId(trailerInspectionDataItem.getAssetId());
                    assetDVIRDefect.setAssetNumber(trailerInspectionDataItem.getAssetNumber());
                    if(isWorkOrderEnabled) {
                        // A trailer with null elements throws here, and the catch then skips it
                        // and every trailer after it.
                        for (InspectionElement inspectionElement : trailerInspectionDataItem.getElements()) {
                            List<InspectionPoint> minorDefectuos = inspectionElement.getMinorDefects();
                            List<InspectionPoint> majorDefectuos = inspectionElement.getMajorDefects();
                            for (InspectionPoint inspectionPoint : minorDefectuos) {
                                if (inspectionPoint.isSelected()) {
                                    AddDefectItem(assetDVIRDefect.getDefectiveItems(), inspectionPoint, context, trailerInspectionDataItem);
                                }
                            }
                            for (InspectionPoint inspectionPoint : majorDefectuos) {
                                if (inspectionPoint.isSelected()) {
                                    AddDefectItem(assetDVIRDefect.getDefectiveItems(), inspectionPoint, context, trailerInspectionDataItem);
                                }
                            }
                        }
                    }
                    listAssetDVIRDefect.getAssetList().add(assetDVIRDefect);

                }
            }

        } catch (Exception ex) {
        }
        reportService.setListAssetDVIRDefect(listAssetDVIRDefect);
    }

    /**
     * Returns the index of the first item whose defectId equals the given parent id, whether or
     * not that item is itself a header, or -1 when none matches. A null list, or an item with a
     * null defectId, throws inside the loop and also ends in -1.
     */
    public static int findHeaderDefectItem(List<DefectItem> listDefectItems, int HosParentDefectId) {
        int index = 0;
        try {
            for (DefectItem item :
                    listDefectItems) {
                if (item.getDefectId().intValue() == HosParentDefectId) {
                    return index;
                }
                index++;
            }
        } catch (Exception ex) {
        }
        return -1;

    }

    /**
     * Does the same search over DefectItemFillServer lists, with the same -1 result for no match,
     * a null list or a null defectId.
     */
    public static int findHeaderDefectItemServer(List<DefectItemFillServer> listDefectItems, int HosParentDefectId) {
        int index = 0;
        try {
            for (DefectItemFillServer item :
                    listDefectItems) {
                if (item.getDefectId().intValue() == HosParentDefectId) {
                    return index;
                }
                index++;
            }
        } catch (Exception ex) {
        }
        return -1;

    }

    /**
     * Returns true at the first selected minor or major point, checking the vehicle elements
     * before each trailer's. Returns false when nothing is selected, or when an exception, such as
     * null elements on a trailer, stops the scan before a selected point is found.
     */
    public boolean ExistDefectiveItem() {
        try {
            if (vehicleInspectionData != null && vehicleInspectionData.getElements() != null && vehicleInspectionData.getElements().size() > 0) {
                for (InspectionElement inspectionElement : vehicleInspectionData.getElements()) {
                    List<InspectionPoint> minorDefectuos = inspectionElement.getMinorDefects();
                    List<InspectionPoint> majorDefectuos = inspectionElement.getMajorDefects();

                    for (InspectionPoint inspectionPoint : minorDefectuos) {
                        if (inspectionPoint.isSelected()) {
                            return true;
                        }
                    }
                    for (InspectionPoint inspectionPoint : majorDefectuos) {
                        if (inspectionPoint.isSelected()) {
                            return true;
                        }
                    }
                }
            }
            if (listTrailerInspectionData != null && listTrailerInspectionData.size() > 0) {
                for (TrailerInspectionData trailerInspectionData : listTrailerInspectionData) {
                    for (InspectionElement inspectionElement : trailerInspectionData.getElements()) {
                        List<InspectionPoint> minorDefectuos = inspectionElement.getMinorDefects();
                        List<InspectionPoint> majorDefectuos = inspectionElement.getMajorDefects();
                        for (InspectionPoint inspectionPoint : minorDefectuos) {
                            if (inspectionPoint.isSelected()) {
                                return true;
                            }
                        }
                        for (InspectionPoint inspectionPoint : majorDefectuos) {
                            if (inspectionPoint.isSelected()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public File getCarrierSignature() {
        return carrierSignature;
    }

    public VehicleCondition getCondition() {
        return condition;
    }

    public File getDriverSignature() {
        return driverSignature;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilenameLarge() {
        return filenameLarge;
    }

    public List<TrailerInspectionData> getListTrailerInspectionData() {
        return listTrailerInspectionData;
    }

    public String getLocation() {
        return location;
    }

    public String getMechanicName() {
        return mechanicName;
    }

    public File getMechanicSignature() {
        return mechanicSignature;
    }

    public String getOdometer() {
        return odometer;
    }

    public List<PictureFile> getPictures() {
        return pictures;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Builds a new ReportService on each call. A missing client, driver or vehicle singleton gives
     * 0 or "" for its fields instead of failing. The timestamp is divided by 1000, turning
     * milliseconds into seconds, so 123456000 becomes 123456.
     */
    public ReportService getReportService() {
        ReportService reportService = new ReportService();
        HosClient client = MySingleton.getInstance().getHosAppClient();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
        reportService.setFileName(filename);
        // A null large file name is sent as an empty string, while filename is passed as stored,
        // null included.
        reportService.setFileNameFull(filenameLarge != null ? filenameLarge : "");
        reportService.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
        reportService.setCondition(VehicleCondition.getValue(condition));
        reportService.setTractorNumber(vehicle != null ? vehicle.getTractorNumber() : "");
        reportService.setTrailerNumber(vehicle != null ? vehicle.getTrailerNumber() : "");
        reportService.setRemark(remarks);
        reportService.setAppVersion(Utils.GetVersionCode());
        reportService.setTimestamp(timestamp / 1000);
        reportService.setWifiOnly(driver != null ? driver.getWiFi() : 0);
        reportService.setHosAssetId(vehicle != null ? vehicle.getHosAssetId() : 0);
        reportService.setHosClientId(client != null ? client.getHosClientId() : 0);
        reportService.setHosClientTimeZoneId(client != null ? client.getTimeZone() : 0);
        reportService.setDriverName(driver != null ? driver.getFirstName() : "");
        reportService.setDriverLastName(driver != null ? driver.getLastName() : "");
        FillAssetAndDefectiveItem(reportService);
        return reportService;
    }

    public String getSealNumber() {
        return sealNumber;
    }

    /**
     * Lists the signature files that are set, always in driver, mechanic, carrier order.
     * getSignatures counts the same three fields, so its result equals the size of this list.
     */
    public List<File> getSignatureList() {
        List<File> list = new ArrayList<>();

        if (driverSignature != null) {
            list.add(driverSignature);
        }

        if (mechanicSignature != null) {
            list.add(mechanicSignature);
        }

        if (carrierSignature != null) {
            list.add(carrierSignature);
        }

        return list;
    }

    public int getSignatures() {
        int signatures = 0;

        if (this.driverSignature != null) {
            signatures++;
        }

        if (this.mechanicSignature != null) {
            signatures++;
        }

        if (this.carrierSignature != null) {
            signatures++;
        }

        return signatures;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns null when the trailer list is null or index is not below its size. The index must be
     * 0 or more: a negative value passes the check and List.get throws.
     */
    public List<InspectionElement> getTrailerInspectionDataElements(int index) {
        if (listTrailerInspectionData != null && listTrailerInspectionData.size() > index) {
            return listTrailerInspectionData.get(index).getElements();
        }
        return null;
    }

    public VehicleInspectionData getVehicleInspectionData() {
        return vehicleInspectionData;
    }

    /**
     * Needs vehicleInspectionData to be set; when it is null this throws NullPointerException
     * instead of returning null as the trailer variant does.
     */
    public List<InspectionElement> getVehicleInspectionDataElements() {
        return vehicleInspectionData.getElements();
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCarrierSignature(File carrierSignature) {
        this.carrierSignature = carrierSignature;
    }

    public void setCondition(VehicleCondition condition) {
        this.condition = condition;
    }

    public void setDriverSignature(File driverSignature) {
        this.driverSignature = driverSignature;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilenameLarge(String filenameLarge) {
        this.filenameLarge = filenameLarge;
    }

    public void setListTrailerInspectionData(List<TrailerInspectionData> listTrailerInspectionData) {
        this.listTrailerInspectionData = listTrailerInspectionData;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMechanicName(String mechanicName) {
        this.mechanicName = mechanicName;
    }

    public void setMechanicSignature(File mechanicSignature) {
        this.mechanicSignature = mechanicSignature;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public void setPictures(List<PictureFile> pictures) {
        this.pictures = pictures;
    }


    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSealNumber(String sealNumber) {
        this.sealNumber = sealNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVehicleInspectionData(VehicleInspectionData vehicleInspectionData) {
        this.vehicleInspectionData = vehicleInspectionData;
    }

    /**
     * Passes the point's id and selection to each InspectionElement.updatePoint, vehicle elements
     * first and then trailers in list order. It stops at the first element that returns true, so
     * only that element is updated. Exceptions are not caught here, so a null element list throws
     * to the caller.
     */
    public void updateInspectionPoint(InspectionPoint updatedPoint) {
        if (this.vehicleInspectionData != null) {
            for (InspectionElement element : this.vehicleInspectionData.getElements()) {
                boolean update = element.updatePoint(updatedPoint.getId(), updatedPoint.isSelected());
                if (update) {
                    return;
                }
            }
        }
        if (this.listTrailerInspectionData != null) {
            for (TrailerInspectionData trailerInspectionData : this.listTrailerInspectionData) {
                for (InspectionElement element : trailerInspectionData.getElements()) {
                    boolean update = element.updatePoint(updatedPoint.getId(), updatedPoint.isSelected());
                    if (update) {
                        return;
                    }
                }
            }

        }
    }

}
