/*
 * Manages the local queue of pending server transfers and applies the server's replies to local
 * data. The small wrappers add, delete, read and update Transfer rows through the MySQLClass
 * singleton; each catches and logs its own exceptions, and the read methods return an empty list
 * on failure. processResponseFromDownload parses a reply according to the transfer's motive and
 * updates driver CMV rows, events, the HOS client, drivers, the ELD record, saved keys and
 * MySingleton state. processResponseFromUnload copies server-assigned ids back onto locally stored
 * events, violations and assets, and patches later queued event transfers. Both processors delete
 * the handled transfer as their last step, so an exception thrown earlier leaves it in the queue.
 */
package bussinessLogic;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dataAccess.MySQLClass;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.DriverCMV;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.ConfirmationTransfersRequest;
import modelClasses.requests.TransferStatusRequest;
import modelClasses.responses.CheckAppVersionResponse;
import modelClasses.responses.CurrentCMVResponse;
import modelClasses.responses.EventResponse;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;
import modelClasses.responses.UpdateDateResponse;
import modelClasses.responses.Version168UpdateResponse;
import modelClasses.responses.VersionUpdateResponse;
import modelClasses.responses.ViolationResponse;

import services.BluetoothService;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Holds only static methods and no fields; all shared state is read from and written to
 * MySingleton, the database and saved keys.
 */
public class TransferBL {
    /**
     * Queues a download request: the transfer has empty data, the given driver id and motive, and
     * the DOWNLOAD task ordinal. The motive is a Core.TransferMotive ordinal, and
     * processResponseFromDownload later branches on that same value.
     */
    public static void AddTransferToDownload(int typeMotive, int driverId) {
        try {
            // Any exception while building or storing the transfer is only logged, so the caller
            // is never told that nothing was queued.
            Transfer transfer = new Transfer();
            transfer.setData("");
            transfer.setHosDriverId(driverId);
            transfer.setMotive(typeMotive);
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            AddTransferToTransfer(transfer);
        } catch (Exception e){
            Utils.CreateLogFile("TransferBL.AddTransferToDownload: " + e.getMessage());
        }
    }

    /**
     * Inserts the row through the database singleton, which is obtained with the application
     * context. Failures are logged and swallowed, so callers cannot tell whether the insert
     * happened.
     */
    public static void AddTransferToTransfer(Transfer transfer) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("TransferBL.AddTransferToTransfer: " + e.getMessage());
        }
    }

    /**
     * Removes every queued transfer for the given driver id in a single database call.
     */
    public static void DeleteTransferByHOSDriverId(int driverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTransfers(driverId);
        } catch (Exception e) {
            Utils.CreateLogFile("TransferBL.DeleteTransferByHOSDriverId: " + e.getMessage());
        }
    }

    /**
     * Removes one queued transfer by its id. Both response processors call this as their final
     * step.
     */
    public static void DeleteTransferFromTransfer(int transferId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTransfer(transferId);
        } catch (Exception e) {
            Utils.CreateLogFile("TransferBL.DeleteTransferFromTransfer: " + e.getMessage());
        }
    }

    /**
     * The list starts as an empty ArrayList, so a database exception yields an empty list and not
     * null. On success, whatever the database layer returns is passed through unchanged.
     */
    public static List<Transfer> GetTransfersByMotive(int typeMotive) {
        List<Transfer> list = new ArrayList<>();
        try {
           list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetTransfersByMotive(typeMotive);
        } catch (Exception e) {
            Utils.CreateLogFile("TransferBL.GetTransfersFromTransferByMotive: " + e.getMessage());
        }
        return list;
    }

    /**
     * Returns the queued transfers for one driver. On failure it falls back to the empty list, as
     * GetTransfersByMotive does.
     */
    public static List<Transfer> GetTransfersFromTransfer(int driverId) {
        List<Transfer> list = new ArrayList<>();
        try {
            list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetTransfers(driverId);
        } catch (Exception e) {
            Utils.CreateLogFile("TransferBL.GetTransfersFromTransfer: " + e.getMessage());
        }

        return list;
    }

    /**
     * Selects transfers by task type, such as the DOWNLOAD ordinal set in AddTransferToDownload.
     * It falls back to an empty list on failure.
     */
    public static List<Transfer> GetTransfersFromTransferByTask(int task) {
        List<Transfer> list = new ArrayList<>();
        try {
            list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetTransfersByTypeOfTask(task);
        } catch (Exception e) {
            Utils.CreateLogFile("TransferBL.GetTransfersFromTransfer: " + e.getMessage());
        }
        return list;
    }

    /**
     * Writes a changed transfer back. The ADD_ASSETS handling uses this to persist event data it
     * has rewritten.
     */
    public static void UpdateTransfer(Transfer transfer) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("TransferBL.UpdateTransfer: " + e.getMessage());
        }
    }

    /**
     * Each motive is checked with its own if. The motives are distinct ordinals of the same enum,
     * so at most one branch matches a given transfer. A null response skips all parsing, but the
     * transfer is still deleted at the end.
     */
    public static void processResponseFromDownload(Transfer transfer, String response) {
        try {
            if(response != null){
                Gson gson = new Gson();
                // The CMV download motives return the drivers' current CMV assignments, plus
                // events that must be adjusted for the CMV change.
                if(transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVERS_CMV.ordinal() || 
                        transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV.ordinal()){
                    Type typeCurrentCMVResponse = new TypeToken<CurrentCMVResponse>(){
                        
                    }.getType();
                    CurrentCMVResponse responseCMV = gson.fromJson(response, typeCurrentCMVResponse);
                    if(responseCMV != null){
                        // Deletion runs before the list is checked, so the response fully replaces
                        // local CMV rows. A null or empty list from the server leaves no CMV rows
                        // at all.
                        DriverCMVBL.DeleteAllDriverCMV();
                        List<DriverCMV> driverCMVS = responseCMV.getDriversCMVList();
                        if(responseCMV.getDriversCMVList() != null && driverCMVS.size() > 0){
                            for(DriverCMV driverCMV: driverCMVS){
                                DriverCMVBL.AddDriver(driverCMV);
                            }
                        }
                        List<Event> events = responseCMV.getEventCMVList();
                        // Event adjustment is skipped when the list is missing or empty, so the
                        // replaced CMV rows are the only change in that case.
                        if(events != null && events.size() > 0){
                            EventBL.adjustEventsForChangeCMV(responseCMV.getEventCMVList());   
                        }
                    }
                }
                // The version-update reply carries a generic data payload, and its own motive
                // field picks the sub-motive that decides how to read it.
                if(transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal()){
                    Type typeVersionUpdateResponse = new TypeToken<VersionUpdateResponse>(){}.getType();
                    VersionUpdateResponse versionUpdateResponse = gson.fromJson(response, typeVersionUpdateResponse);
                    if(versionUpdateResponse != null && versionUpdateResponse.getData() != null){
                        if(versionUpdateResponse.getMotive() == Core.TransferSubMotive.MISSING_ASSET_INFO.ordinal()){
                            Type typeUpdateResponse168 = new TypeToken<Version168UpdateResponse>(){}.getType();
                            // The generic data is turned into a JSON tree and back into a string
                            // so it can be parsed into the concrete type. If the data is not a
                            // JSON object, getAsJsonObject throws, the outer catch logs it, and
                            // the transfer is not deleted.
                            String json = gson.toJsonTree(versionUpdateResponse.getData()).getAsJsonObject().toString();
                            Version168UpdateResponse updateResponse = gson.fromJson(json, typeUpdateResponse168);
                            if(updateResponse != null){
                                // The CMV replacement here follows the same delete-then-insert
                                // order as the CMV download branch above, so an empty list also
                                // clears all local rows.
                                DriverCMVBL.DeleteAllDriverCMV();
                                List<DriverCMV> driverCMVS = updateResponse.getDriversCMVList();
                                if(updateResponse.getDriversCMVList() != null && driverCMVS.size() > 0){
                                    for(DriverCMV driverCMV: driverCMVS){
                                        DriverCMVBL.AddDriver(driverCMV);
                                    }
                                }
                                List<Event> events = updateResponse.getEventCMVList();
                                if(events != null && events.size() > 0){
                                    EventBL.adjustEventsForChangeCMV(updateResponse.getEventCMVList());   
                                }
                                // The force-asset-selection flag is saved to the database and also
                                // put back into the singleton, so the in-memory client matches the
                                // stored one.
                                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                                if(hosClient != null){
                                    hosClient.setForceAssetSelection(updateResponse.getForceAssetSelection());
                                    HosClientBL.UpdateHosClient(hosClient);
                                    MySingleton.getInstance().setHosAppClient(hosClient);
                                }
                                // The asset list from the response is handed to AssetBL even when
                                // null; what happens then depends on ManageAsset.
                                AssetBL.ManageAsset(updateResponse.getAssets());
                            }

                        }else if(versionUpdateResponse.getMotive() == Core.TransferSubMotive.RESTORED_REQUEST_EDIT_SERVER.ordinal()){
                            // Nothing to process for this sub-motive
                        }else if(versionUpdateResponse.getMotive() == Core.TransferSubMotive.DOWNLOAD_HOS_CLIENT.ordinal()){
                            // Reads a full HosClient from the data payload. The drivers are read
                            // first because they are needed both for the re-upload and for the
                            // Canada checks below.
                            Type typeHosClient = new TypeToken<HosClient>(){}.getType();
                            String jsonHos = gson.toJsonTree(versionUpdateResponse.getData()).getAsJsonObject().toString();
                            HosClient hosClient = gson.fromJson(jsonHos, typeHosClient);
                            Driver driver1 = MySingleton.getInstance().getActiveDriver();
                            Driver driver2 = MySingleton.getInstance().getCoDriver();
                            if(hosClient != null){
                               // The server copy says Canada is disabled, but the local rule set
                               // is Canadian. The flag is turned on and the client is queued back
                               // to the server with the active driver, which may be null here.
                               if(hosClient.getCanadaEnabled().intValue() == 0 && Utils.isRuleSetCanada()){
                                   hosClient.setCanadaEnabled(1);
                                   HosClientBL.AddHosClientToTransfer(hosClient, driver1);
                               }
                                // The singleton gets the downloaded client before ManageHosClient
                                // runs.
                                MySingleton.getInstance().setHosAppClient(hosClient);
                                HosClientBL.ManageHosClient(hosClient);
                                // For each of the active driver and the co-driver whose rule set
                                // is Canadian but whose flag is 0: the flag is set, the driver is
                                // saved locally, queued for upload and stored back in the
                                // singleton. A missing driver is skipped.
                                if(driver1 != null && driver1.getCanadaEnabled().intValue() == 0
                                        && Utils.isCanada(driver1.getRuleSet())) {
                                    driver1.setCanadaEnabled(1);
                                    DriverBL.UpdateDriver(driver1);
                                    DriverBL.AddDriverToTransfer(driver1);
                                    MySingleton.getInstance().setActiveDriver(driver1);
                                }

                                if(driver2 != null && driver2.getCanadaEnabled().intValue() == 0
                                        && Utils.isCanada(driver2.getRuleSet())) {
                                    driver2.setCanadaEnabled(1);
                                    DriverBL.UpdateDriver(driver2);
                                    DriverBL.AddDriverToTransfer(driver2);
                                    MySingleton.getInstance().setCoDriver(driver2);
                                }
                                // When a Bluetooth device is connected, Canada is allowed, the
                                // rule set is Canadian, and the device type is not allowed for
                                // Canada, the ECM link is torn down. That means cleaning upgrade
                                // state, disconnecting, resetting the reported-connection key to
                                // "0", and clearing the service variables and the last odometer.
                                BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
                                if(device != null){
                                    Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());
                                    if(Utils.isAllowToUseCanada() && Utils.isRuleSetCanada() && !Utils.isDeviceAllowToUseCanada(deviceType)){
                                        ECMLinkUpgradeBL.CleanECMLinkUpgrade();
                                        // The disconnect argument is the negation of
                                        // EldBL.forceECMLinkConnection().
                                        BluetoothConnectionManager.getInstance().disconnectDevice(!EldBL.forceECMLinkConnection());
                                        Utils.SaveKey("ECM_CONNECTION_REPORTED","0");
                                        BluetoothService.ResetECMVariables();
                                        ECMDataManager.getInstance().resetLastOdometer();
                                    }
                                }
                            }
                        }
                    }
                    // This runs for every version-update reply, even when its data was null or its
                    // sub-motive matched nothing. For example, an appVersion of 3 is saved as 4
                    // with the version timestamp reset to 0.
                    ELD eld = MySingleton.getInstance().getEld();
                    if(eld != null){
                        eld.setAppVersion(eld.getAppVersion() + 1);
                        eld.setTimestampVersion(0L);
                        EldBL.AddEld(eld);
                    }
                }
                if(transfer.getMotive() == Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal()){
                    // getParameterized builds the ArrayList<HOSTransfer> type at runtime for Gson,
                    // the same as an anonymous TypeToken subclass would.
                    Type typeArrayListHosTransfer = TypeToken.getParameterized(ArrayList.class, HOSTransfer.class).getType();
                    List<HOSTransfer> hosTransfers = gson.fromJson(response, typeArrayListHosTransfer);
                    if(hosTransfers != null && hosTransfers.size() > 0){
                        List<TransferStatusRequest> transferStatusRequests = new ArrayList<>();
                        for(HOSTransfer hosTransfer: hosTransfers){
                            // Every downloaded transfer is stored locally as DOWNLOAD_COMPLETED
                            // before any filtering, including ones for drivers who are not signed
                            // in here.
                            hosTransfer.setStatus(Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                            HOSTransferBL.AddHOSTransfer(hosTransfer);
                            // The driver is resolved per transfer: the active driver if its id
                            // matches, otherwise the co-driver if its id matches, otherwise null.
                            // For example, with active id 10 and co-driver id 20, transfer id 20
                            // picks the co-driver, and id 30 gives null so none of the blocks
                            // below act.
                            Driver driver = MySingleton.getInstance().getActiveDriver();
                            Driver driver2 = MySingleton.getInstance().getCoDriver();

                            if(driver == null || driver.getHosDriverId() != hosTransfer.getHosDriverId()){
                                if(driver2 != null && driver2.getHosDriverId() == hosTransfer.getHosDriverId()){
                                    driver = driver2;
                                }else{
                                    driver = null;
                                }
                            }
                            // Each of the following blocks needs a nonzero driver id, a resolved
                            // driver, non-null data and a nonzero transfer id. Each then matches
                            // its own transfer type code.
                            if(hosTransfer.getHosDriverId().intValue()!= 0){
                                if(driver != null){
                                    if(hosTransfer.getData()!=null && hosTransfer.getTransferId().intValue()!= 0){
                                        if(hosTransfer.getType().equals(Core.TransferType.ADD_HOS_EVENT.getCode()) ||
                                                hosTransfer.getType().equals(Core.TransferType.EDIT_HOS_EVENT.getCode()) ||
                                                hosTransfer.getType().equals(Core.TransferType.DELETE_HOS_EVENT.getCode()) ){
                                            // The confirmation is queued before the payload is
                                            // parsed. It stays even if parsing yields nothing, and
                                            // it is removed only when the change is rejected.
                                            TransferStatusRequest transferStatusRequest = new TransferStatusRequest(hosTransfer.getTransferId(),Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                            transferStatusRequests.add(transferStatusRequest);
                                            Type typeEventResponse = new TypeToken<TransferEvent>(){}.getType();
                                            TransferEvent eventResponse = gson.fromJson(hosTransfer.getData(), typeEventResponse);
                                            if(eventResponse != null && eventResponse.getDriverEvent()!= null){
                                                boolean isRejectTransfer = false;
                                                // Only edit and delete transfers can be rejected; an
                                                // add transfer goes straight to the adjustment.
                                                if(hosTransfer.getType().equals(Core.TransferType.EDIT_HOS_EVENT.getCode()) || 
                                                   hosTransfer.getType().equals(Core.TransferType.DELETE_HOS_EVENT.getCode())){
                                                    int eventType = eventResponse.getDriverEvent().getEventType();
                                                    // Delete actions carry their own event type codes.
                                                    // These are mapped back to the base duty-status or
                                                    // allowed-conditions code so the lookup finds the
                                                    // stored event.
                                                    if(eventType == Core.EventTypeAction.DELETE_DUTY_STATUS.toValue()){
                                                        eventType = Core.EventType.DUTY_STATUS.getCode();
                                                    }else if (eventType == Core.EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()){
                                                        eventType = Core.EventType.ALLOWED_CONDITIONS.getCode();
                                                    }
                                                
                                                    Event event = EventBL.GetEventByFields(eventType,eventResponse.getDriverEvent().getTimestamp(), eventResponse.getDriverEvent().getHosDriverId(),eventResponse.getDriverEvent().getMobileId(), eventResponse.getDriverEvent().getEventSequenceId());
                                                    // A local event already marked INACTIVE_CHANGED
                                                    // means the change from the server is rejected. The
                                                    // rejection is recorded, the stored HOSTransfer is
                                                    // deleted, and that exact confirmation object is
                                                    // removed from the batch.
                                                    if(event != null && event.getEventStatus() == Core.EventStatus.INACTIVE_CHANGED.ordinal()){
                                                        HOSTransferBL.RejectHOSTransfer(hosTransfer, eventResponse);
                                                        HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                                                        transferStatusRequests.remove(transferStatusRequest);
                                                        isRejectTransfer = true;
                                                    }
                                                }
                                                if(!isRejectTransfer){
                                                    // Applies the driver event, then the carrier event
                                                    // if one exists, both tagged with the server
                                                    // transfer id.
                                                    EventBL.adjustEventsEditForServer(eventResponse.getDriverEvent(),driver,hosTransfer.getTransferId());
                                                    if(eventResponse.getCarrierEvent() != null ){
                                                        EventBL.adjustEventsEditForServer(eventResponse.getCarrierEvent(),driver, hosTransfer.getTransferId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(hosTransfer.getHosDriverId().intValue() != 0){
                                if(driver != null){
                                    if(hosTransfer.getData() != null && hosTransfer.getTransferId().intValue() != 0){
                                        // An unidentified-event assignment carries a list of
                                        // events. Each one is applied through the same server-edit
                                        // adjustment, with no rejection check.
                                        if(hosTransfer.getType().equals(Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode())){
                                            TransferStatusRequest transferStatusRequest = new TransferStatusRequest(hosTransfer.getTransferId(),Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                            transferStatusRequests.add(transferStatusRequest);
                                            Type typeEventResponse = new TypeToken<TransferEventType4>() {
                                            }.getType();
                                            TransferEventType4 eventResponse = gson.fromJson(hosTransfer.getData(), typeEventResponse);
                                            if (eventResponse != null && eventResponse.getEventList() != null && eventResponse.getEventList().size() > 0) {
                                                for (Event event : eventResponse.getEventList()) {
                                                    EventBL.adjustEventsEditForServer(event, driver, hosTransfer.getTransferId());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(hosTransfer.getHosDriverId().intValue() != 0){
                                if(driver != null){
                                    if(hosTransfer.getData() != null && hosTransfer.getTransferId().intValue() != 0){
                                        // Same handling as the unidentified assignment: each
                                        // listed event goes through the server-edit adjustment.
                                        if(hosTransfer.getType().equals(Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.getCode())){
                                            TransferStatusRequest transferStatusRequest = new TransferStatusRequest(hosTransfer.getTransferId(),Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                            transferStatusRequests.add(transferStatusRequest);
                                            Type typeEventResponse = new TypeToken<TransferEventType4>() {
                                            }.getType();
                                            TransferEventType4 eventResponse = gson.fromJson(hosTransfer.getData(), typeEventResponse);
                                            if (eventResponse != null && eventResponse.getEventList() != null && eventResponse.getEventList().size() > 0) {
                                                for (Event event : eventResponse.getEventList()) {
                                                    EventBL.adjustEventsEditForServer(event, driver, hosTransfer.getTransferId());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(hosTransfer.getHosDriverId().intValue() != 0){
                                if(driver != null){
                                    if(hosTransfer.getData() != null && hosTransfer.getTransferId().intValue() != 0){
                                        // A co-driver duty-status assignment is applied event by
                                        // event in the same way.
                                        if(hosTransfer.getType().equals(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode())){
                                            TransferStatusRequest transferStatusRequest = new TransferStatusRequest(hosTransfer.getTransferId(),Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                            transferStatusRequests.add(transferStatusRequest);
                                            Type typeEventResponse = new TypeToken<TransferEventType4>() {
                                            }.getType();
                                            TransferEventType4 eventResponse = gson.fromJson(hosTransfer.getData(), typeEventResponse);
                                            if (eventResponse != null && eventResponse.getEventList() != null && eventResponse.getEventList().size() > 0) {
                                                for (Event event : eventResponse.getEventList()) {
                                                    EventBL.adjustEventsEditForServer(event, driver, hosTransfer.getTransferId());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(hosTransfer.getHosDriverId().intValue() != 0){
                                if(driver != null){
                                    if(hosTransfer.getData() != null && hosTransfer.getTransferId().intValue() != 0){
                                        // The reply to a co-driver assignment is confirmed as
                                        // PROCESS_COMPLETED, not DOWNLOAD_COMPLETED, because it is
                                        // fully handled here.
                                        if(hosTransfer.getType().equals(Core.TransferType.RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode())){
                                            TransferStatusRequest transferStatusRequest = new TransferStatusRequest(hosTransfer.getTransferId(),Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                            transferStatusRequests.add(transferStatusRequest);
                                            Type typeEventResponse = new TypeToken<TransferEventType4>() {
                                            }.getType();
                                            TransferEventType4 eventResponse = gson.fromJson(hosTransfer.getData(), typeEventResponse);
                                            if (eventResponse != null && eventResponse.getEventList() != null && eventResponse.getEventList().size() > 0) {
                                                for (Event event : eventResponse.getEventList()) {
                                                    // Only duty-status and allowed-conditions events are
                                                    // acted on. The local event they reference by HOS
                                                    // event id is marked INACTIVE_CHANGED, and
                                                    // references with no local event are ignored.
                                                    if(event.getEventType() == Core.EventType.DUTY_STATUS.ordinal() || event.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal()){
                                                        Event ev = EventBL.GetEventByHosEventId(event.getHosEventReferenceId());
                                                        if(ev != null){
                                                            ev.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                                                            EventBL.UpdateEvent(ev);
                                                        }
                                                    }
                                                }
                                            }
                                            // This stored transfer is deleted right away, unlike
                                            // the other types, whose HOSTransfer rows remain after
                                            // adjustment.
                                            HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                                        }
                                    }
                                }

                            }
                        }
                        // All confirmations from this download go out in one new transfer under
                        // the original transfer's driver id. No task is set on it, and nothing is
                        // sent when the batch is empty.
                        if(transferStatusRequests.size() > 0){
                            ConfirmationTransfersRequest confirmationTransfersRequest = new ConfirmationTransfersRequest();
                            confirmationTransfersRequest.setTransferIds(transferStatusRequests);
                            Transfer transferConfirm = new Transfer();
                            transferConfirm.setData(gson.toJson(confirmationTransfersRequest));
                            transferConfirm.setHosDriverId(transfer.getHosDriverId());
                            transferConfirm.setMotive(Core.TransferMotive.CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW.ordinal());
                            TransferBL.AddTransferToTransfer(transferConfirm);
                        }
                    }
                }
                if(transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATE_FROM_SERVER.ordinal()){
                    Type typeUpdateDateResponse = new TypeToken<UpdateDateResponse>(){}.getType();
                    UpdateDateResponse updateDateResponse = gson.fromJson(response, typeUpdateDateResponse);
                    if(updateDateResponse != null){
                        // The previously saved server timestamp is read before the new one
                        // overwrites it at the SaveKey call, so the two can be compared.
                        String epochTimestampSaved = Utils.GetValue("date_server");
                        long cycleStartTime = 0;
                        // Current time is in seconds, so the server's epoch timestamp is compared
                        // in seconds against it and against the cycle start.
                        long currentTimestamp = System.currentTimeMillis() / 1000L;
                        long  timestampServer = updateDateResponse.getEpochTimestamp();
                        Driver driver1 = MySingleton.getInstance().getActiveDriver();
                        Driver driver2 = MySingleton.getInstance().getCoDriver();
                        Utils.SaveKey("date_server", String.valueOf(updateDateResponse.getEpochTimestamp()));
                        // Adjustment runs only when a previous value exists, is non-empty, and
                        // differs from the new one. The first download, or an unchanged value,
                        // just saves the key.
                        if (epochTimestampSaved != null && !epochTimestampSaved.equals("") && !epochTimestampSaved.equals(String.valueOf(updateDateResponse.getEpochTimestamp()))) {
                            if(driver1 != null) {
                                //ACTIVE DRIVER
                                cycleStartTime = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver1.getHosDriverId()), driver1.getRuleSet());
                                // For example, with saved "1000", server 1200, cycle start 900 and
                                // now 1500, the server time falls inside the window and the
                                // adjuster runs for this driver from 900. A server time of 800
                                // would skip it.
                                if (timestampServer >= cycleStartTime && timestampServer <= currentTimestamp) {
                                    AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
                                    AdjusterTaskParams adjusterTaskParams = new AdjusterTaskParams(driver1, cycleStartTime);
                                    adjusterTaskController.execute(adjusterTaskParams);
                                }

                                //CO DRIVER
                                if (driver2 != null) {
                                    cycleStartTime = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver2.getHosDriverId()), driver2.getRuleSet());
                                    if (timestampServer >= cycleStartTime && timestampServer <= currentTimestamp) {
                                        AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
                                        AdjusterTaskParams adjusterTaskParams = new AdjusterTaskParams(driver2, cycleStartTime);
                                        adjusterTaskController.execute(adjusterTaskParams);
                                    }
                                }
                            }
                        }
                    }
                }
                if(transfer.getMotive() == Core.TransferMotive.CHECK_UPDATE_APP.ordinal()){
                    Type typeCheckAppVersionResponse = new TypeToken<CheckAppVersionResponse>(){}.getType();
                    CheckAppVersionResponse checkAppVersionResponse = gson.fromJson(response, typeCheckAppVersionResponse);
                    if(checkAppVersionResponse != null){
                        // The login code and message go into the singleton, and the raw JSON is
                        // saved under UpdateAppData before the broadcast is sent.
                        MySingleton.getInstance().setCodeLogin(checkAppVersionResponse.getCode());
                        MySingleton.getInstance().setMessageFromServer(checkAppVersionResponse.getMessage());
                        Utils.SaveKey("UpdateAppData", response);
                        sendBroadcastForUpdatePrincipal();
                    }
                }

            }
            // Runs after any motive branch, whether or not one matched or the response was null.
            // It is skipped only when an exception was thrown first.
            DeleteTransferFromTransfer(transfer.getTransferId());
        } catch (Exception e){
            Utils.CreateLogFile("TransferBL.processResponseFromDownload: " + e.getMessage());
        }
    }

    /**
     * The transfers argument is the pending queue that this transfer belongs to, used to find the
     * transfers that follow it. Each of the three motive blocks needs a non-empty server response,
     * and the transfer is deleted afterwards either way.
     */
    public static void processResponseFromUnload(Transfer transfer, String responseServer, List<Transfer> transfers) {
        try {
            if(responseServer != null  && !responseServer.isEmpty()) {
                if ((transfer.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal()) ||
                   (transfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_LOCATION.ordinal() ||
                    transfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_ECM.ordinal())){
                    Gson gson = new Gson();
                    // The event is parsed from the transfer's own data, and the stored copy is
                    // found through EventBL.Exist. The server id is written only when the sent
                    // event had id 0 and the server returned a positive id.
                    Event event = gson.fromJson(transfer.getData(), Event.class);
                    EventResponse eventResponse = gson.fromJson(responseServer, EventResponse.class);
                    Event ev = EventBL.Exist(event);
                    if(eventResponse != null && event.getHosEventId().intValue() == 0 && eventResponse.getHosEventId() > 0){
                        if(ev != null){
                            ev.setHosEventId(eventResponse.getHosEventId());
                            // The new server id is saved on the found local event through
                            // HeaderBL.
                            HeaderBL.UpdateHeader(ev);
                        }
                    }
                }
            }
            if(responseServer != null  && !responseServer.isEmpty()) {
                if (transfer.getMotive() == Core.TransferMotive.ADD_ASSETS.ordinal()) {


                    Gson gson = new Gson();
                    Type typeArrayListAsset = new TypeToken<ArrayList<Asset>>() {
                    }.getType();
                    // The server's asset list is stored through AssetBL before the vehicle profile
                    // is checked.
                    List<Asset> assets = gson.fromJson(responseServer, typeArrayListAsset);
                    AssetBL.ManageAsset(assets);
                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                    if(vehicleProfile != null && assets != null && assets.size()>0){
                        // Only the first returned asset is considered, and it must have type 0 and
                        // a positive id before it becomes the vehicle profile's asset.
                        if(assets.get(0).getType().intValue() == 0 && assets.get(0).getAssetId().intValue() > 0){
                            int assetId = assets.get(0).getAssetId();
                            vehicleProfile.setHosAssetId(assetId);
                            VehicleProfileBL.AddVehicleProfile(vehicleProfile);
                            // If the transfer is not found in the list, indexOf returns -1 and the
                            // scan starts at the first element.
                            int index = transfers.indexOf(transfer);
                            // Assign the new asset to the pending event transfers that follow, up to the next asset transfer
                            while (++index < transfers.size()) {
                                Transfer t = transfers.get(index);
                                if (t.getMotive() != Core.TransferMotive.ADD_ASSETS.ordinal()) {
                                    if((t.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal()) ||
                                       (t.getMotive() == Core.TransferMotive.ADD_EVENT_BY_LOCATION.ordinal() ||
                                        t.getMotive() == Core.TransferMotive.ADD_EVENT_BY_ECM.ordinal())){
                                        if (t.getData() != null && t.getData().length() > 0) {
                                            try {
                                                Type typeEvent = new TypeToken<Event>() {
                                                }.getType();
                                                Event event = gson.fromJson(t.getData(), typeEvent);
                                                // An asset id of zero or less counts as unassigned.
                                                // The event is updated in the database, and the
                                                // transfer's data is rewritten so the upload sends
                                                // the new id.
                                                if (event != null && event.getHosAssetId() <= 0) {
                                                    event.setHosAssetId(assetId);
                                                    EventBL.UpdateEvent(event);
                                                    String eventJ = gson.toJson(event);
                                                    t.setData(eventJ);
                                                    TransferBL.UpdateTransfer(t);
                                                } else {
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                // A parse or update failure for one event is logged
                                                // to Crashlytics, and the scan goes on with the next
                                                // transfer.
                                                FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
                                                fc.log("TransferBL:processResponseFromUnload:ADD_ASSETS" + e.getMessage());
                                            }
                                        }
                                    }

                                } else {
                                    break;
                                }

                            }
                        }
                    }
                }
            }

            if(responseServer != null  && !responseServer.isEmpty()) {
                if (transfer.getMotive() == Core.TransferMotive.ADD_VIOLATION.ordinal()) {
                    Gson gson = new Gson();
                    // The local violation is looked up by its local id. Its server id is filled in
                    // only when the sent copy had 0 and the server returned a positive id.
                    Violation violation = gson.fromJson(transfer.getData(), Violation.class);
                    ViolationResponse violationResponse = gson.fromJson(responseServer, ViolationResponse.class);
                    Violation ev = ViolationBL.GetViolationByLocalId(violation.getLocalViolationId());
                    if (violationResponse != null && violation.getHosViolationId() == 0 && violationResponse.getHosViolationId() > 0) {
                        if (ev != null) {
                            ev.setHosViolationId(violationResponse.getHosViolationId());
                            ViolationBL.UpdateViolation(ev);
                        }
                    }
                }
            }
            // The handled transfer is removed whether or not any block matched. It stays only if
            // an exception was thrown earlier.
            DeleteTransferFromTransfer(transfer.getTransferId());
            
        } catch (Exception e){
            Utils.CreateLogFile("TransferBL.processResponseFromSend: " + e.getMessage());
        }
    }

    /**
     * Sends an app-wide broadcast with only the showMessageServer action and no extras. The code
     * and message it concerns were already placed in the singleton and saved keys by the caller.
     */
    private static void sendBroadcastForUpdatePrincipal(){
        Intent intent = new Intent();
        intent.setAction("showMessageServer");
        MyApplication.GetAppContext().sendBroadcast(intent);
    }

}
