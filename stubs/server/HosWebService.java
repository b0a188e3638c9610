/*
 * Stand-in for the backend of the app (test and development use only): the methods of
 * HOSWebService.asmx that dataAccess/WebServiceControl calls (LogIn, LogInForDVIR,
 * LogInForSupport, Logout, GetEventsByHOSDriver, GetEventsByELD, ExecuteJson, SendEmail and the
 * SendEldExportEmailToCanada calls). Each answer is the JSON text the app parses, computed from
 * the data the server holds (BackendData) and what the request sent.
 */
package server;

import bussinessLogic.ExecuteJsonResponse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import modelClasses.Asset;
import modelClasses.CoDriverReport;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.Shipment;
import modelClasses.Violation;
import modelClasses.requests.AddAssetRequest;
import modelClasses.requests.ConfirmationTransfersRequest;
import modelClasses.requests.ExportELDRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.requests.TransferStatusRequest;
import modelClasses.requests.Version168UpdateRequest;
import modelClasses.requests.Version172UpdateRequest;
import modelClasses.requests.Version197UpdateRequest;
import modelClasses.requests.VersionUpdateRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.CheckAppVersionResponse;
import modelClasses.responses.CurrentCMVResponse;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.EventResponse;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginSupportResponse;
import modelClasses.responses.UpdateDateResponse;
import modelClasses.responses.Version168UpdateResponse;
import modelClasses.responses.VersionUpdateResponse;
import modelClasses.responses.ViolationResponse;

import utils.Core;

final class HosWebService {

    /** ExecuteJson codes as TransferService reads them. */
    static final int CODE_ERROR = 0;
    static final int CODE_OK = 1;
    static final int CODE_LOGGED_IN_OTHER_DEVICE = 2;

    private final BackendData data;
    private final Gson gson = new Gson();

    HosWebService(BackendData data) {
        this.data = data;
    }

    /** Answers one call; returns the SOAP reply body. Throws IllegalArgumentException for an unknown method. */
    String call(SoapMessage request) {
        String method = request.getMethod();
        switch (method) {
            case "LogIn":
                return SoapMessage.response(method, logIn(request, false));
            case "LogInForDVIR":
                return SoapMessage.response(method, logIn(request, true));
            case "LogInForSupport":
                return SoapMessage.response(method, logInForSupport(request));
            case "Logout":
                data.endSession(request.intValue("HOSDriverId"), request.text("MobileId"));
                return SoapMessage.voidResponse(method);
            case "GetEventsByHOSDriver":
                return SoapMessage.response(method, getEventsByHOSDriver(request.intValue("HOSDriverId")));
            case "GetEventsByELD":
                return SoapMessage.response(method, getEventsByELD(request.text("MobileId")));
            case "ExecuteJson":
                return SoapMessage.response(method, executeJson(request));
            case "SendEmail":
                return SoapMessage.response(method, sendEmail(request));
            case "SendEldExportEmailToCanada":
            case "SendEldExportEmailToCanada2":
                return SoapMessage.response(method, sendEldExportEmail(request));
            case "SendEldExportEmailToCanadaWithFiles":
                return SoapMessage.response(method, sendEldExportEmailWithFiles(request));
            default:
                throw new IllegalArgumentException("HOSWebService has no method " + method);
        }
    }

    //region login

    private String logIn(SoapMessage request, boolean forDvir) {
        LoginResponse response = new LoginResponse();
        BackendData.DriverAccount account = data.findDriver(request.text("HOSUserName"));
        int appVersion = request.intValue("AppVersion");

        if (account == null || !account.password.equals(request.text("Password"))) {
            response.setCode(Core.LoginCodeType.FORCED_LOGOUT_UNAUTHORIZED.getCode());
            response.setMessage("Wrong user name or password.");
            return gson.toJson(response);
        }
        if (forDvir && account.profile.getDvirAccess() != null && account.profile.getDvirAccess() == 0) {
            response.setCode(Core.LoginCodeType.FORCED_LOGOUT_UNAUTHORIZED.getCode());
            response.setMessage("The driver has no access to DVIR.");
            return gson.toJson(response);
        }
        if (appVersion < data.minimumAppVersion) {
            response.setCode(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode());
            response.setMessage("Version " + appVersion + " is no longer supported. Please update the app to version "
                    + data.latestAppVersion + ".");
            return gson.toJson(response);
        }

        int hosDriverId = account.profile.getHosDriverId();
        data.startSession(hosDriverId, request.text("MobileId"));
        if (request.text("DeviceToken").length() > 0) {
            data.deviceTokens.put(request.text("MobileId"), request.text("DeviceToken"));
        }

        if (appVersion < data.latestAppVersion) {
            response.setCode(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode());
            response.setMessage("Version " + data.latestAppVersion + " of the app is available.");
        } else {
            response.setCode(Core.LoginCodeType.LOGIN_SUCCESS.getCode());
            response.setMessage("");
        }
        response.setHosDriverResponse(data.driverProfile(account));
        response.setAssets(data.assetsForLogin(account.hosClientId, request.intValue("HOSClientIdAsset"),
                request.longValue("LastModifiedAssetTimestamp")));
        response.setDriverAcum(data.copy(data.driverAcums.get(hosDriverId), DriverAcum.class));
        response.setShipments(shipmentsOf(hosDriverId));
        return gson.toJson(response);
    }

    private String logInForSupport(SoapMessage request) {
        LoginSupportResponse response = new LoginSupportResponse();
        BackendData.SupportAccount account = data.findSupportUser(request.text("SupportUserName"));
        if (account == null || account.password == null || !account.password.equals(request.text("SupportPassword"))) {
            response.setCode(Core.LoginCodeType.FORCED_LOGOUT_UNAUTHORIZED.getCode());
            response.setMessage("Wrong user name or password.");
            return gson.toJson(response);
        }
        response.setCode(Core.LoginCodeType.LOGIN_SUCCESS.getCode());
        response.setMessage("");
        response.setHosAppClient(data.copy(data.carriers.get(account.hosClientId), HosClient.class));
        response.setAssets(data.assetsForLogin(account.hosClientId, request.intValue("HOSClientIdAsset"),
                request.longValue("LastModifiedAssetTimestamp")));
        return gson.toJson(response);
    }

    private List<Shipment> shipmentsOf(int hosDriverId) {
        List<Shipment> result = new ArrayList<>();
        Map<String, JsonObject> list = data.shipments.get(hosDriverId);
        if (list != null) {
            for (JsonObject shipment : list.values()) {
                result.add(gson.fromJson(shipment, Shipment.class));
            }
        }
        return result;
    }

    private String getEventsByHOSDriver(int hosDriverId) {
        LoginDataResponse response = new LoginDataResponse();
        if (!data.drivers.containsKey(hosDriverId)) {
            response.setCode(0);
            return gson.toJson(response);
        }
        List<Event> events = data.eventsOfDriver(hosDriverId);
        List<CoDriverReport> coDrivers = data.coDriversOf(hosDriverId);
        response.setCode(1);
        response.setEvents(gson.<ActionResponse<Event>>fromJson(actionResponse(events),
                new TypeToken<ActionResponse<Event>>() { }.getType()));
        response.setCoDrivers(gson.<ActionResponse<CoDriverReport>>fromJson(actionResponse(coDrivers),
                new TypeToken<ActionResponse<CoDriverReport>>() { }.getType()));
        return gson.toJson(response);
    }

    /** ActionResponse of a list: the code is the number of items, as LoginTaskController checks it. */
    private JsonObject actionResponse(List<?> items) {
        JsonObject json = new JsonObject();
        json.addProperty(JsonKeys.of(ActionResponse.class, "code"), items.size());
        json.add(JsonKeys.of(ActionResponse.class, "data"), gson.toJsonTree(items));
        return json;
    }

    private String getEventsByELD(String mobileId) {
        List<Event> events = data.eventsOfDevice(mobileId);
        int lastSequenceId = 0;
        for (Event event : events) {
            lastSequenceId = Math.max(lastSequenceId, event.getEventSequenceId());
        }
        JsonObject json = new JsonObject();
        json.add(JsonKeys.of(EventsResponse.class, "events"), gson.toJsonTree(events));
        json.addProperty(JsonKeys.of(EventsResponse.class, "lastSequenceId"), lastSequenceId);
        return json.toString();
    }
    //endregion

    //region mails

    private String sendEmail(SoapMessage request) {
        List<BackendServer.Attachment> files = new ArrayList<>();
        String fileName = request.text("FileName");
        byte[] file = request.bytes("File");
        if (fileName.length() > 0 || file.length > 0) {
            files.add(new BackendServer.Attachment(fileName, file));
        }
        return mailResult(request.getMethod(), request.intValue("HOSClientId"), request.intValue("HOSDriverId"), "",
                request.text("Subject"), request.text("Body"), request.text("Destinations"), "", files);
    }

    // SendEldExportEmailToCanada and SendEldExportEmailToCanada2 (the app writes two property
    // names with trailing spaces; local names are read trimmed)
    private String sendEldExportEmail(SoapMessage request) {
        List<BackendServer.Attachment> files = new ArrayList<>();
        files.add(new BackendServer.Attachment(request.text("FileName"), request.bytes("File")));
        return mailResult(request.getMethod(), request.intValue("HOSClientId"), request.intValue("HOSDriverId"),
                request.text("HOSUserName"), "ELD records", request.text("FileComment"), request.text("Destinations"),
                request.text("PackageName"), files);
    }

    private String sendEldExportEmailWithFiles(SoapMessage request) {
        JsonObject json = JsonParser.parseString(request.text("Request")).getAsJsonObject();
        List<BackendServer.Attachment> files = new ArrayList<>();
        JsonElement list = json.get(JsonKeys.of(ExportELDRequest.class, "files"));
        if (list != null && list.isJsonArray()) {
            for (JsonElement item : list.getAsJsonArray()) {
                JsonObject file = item.getAsJsonObject();
                files.add(new BackendServer.Attachment(string(file, JsonKeys.of(FilesRequest.class, "fileName")),
                        SoapMessage.decodeBase64(string(file, JsonKeys.of(FilesRequest.class, "dataFile")))));
            }
        }
        return mailResult(request.getMethod(), integer(json, JsonKeys.of(ExportELDRequest.class, "hosClientId")),
                integer(json, JsonKeys.of(ExportELDRequest.class, "hosDriverId")),
                string(json, JsonKeys.of(ExportELDRequest.class, "hosUserName")), "ELD records",
                string(json, JsonKeys.of(ExportELDRequest.class, "fileComment")),
                string(json, JsonKeys.of(ExportELDRequest.class, "destinations")),
                string(json, JsonKeys.of(ExportELDRequest.class, "packageName")), files);
    }

    /** Keeps the mail when it has at least one valid destination; answers {"result": 1} or {"result": 0}. */
    private String mailResult(String method, int hosClientId, int hosDriverId, String hosUserName, String subject, String body,
                              String destinations, String packageName, List<BackendServer.Attachment> files) {
        List<String> addresses = new ArrayList<>();
        for (String address : destinations.split("[,;\\s]+")) {
            String trimmed = address.trim();
            int at = trimmed.indexOf('@');
            if (at > 0 && at < trimmed.length() - 1) {
                addresses.add(trimmed);
            }
        }
        int result = 0;
        if (addresses.size() > 0) {
            data.mails.add(new BackendServer.Mail(method, hosClientId, hosDriverId, hosUserName, subject, body, addresses,
                    packageName, files));
            result = 1;
        }
        JsonObject json = new JsonObject();
        json.addProperty("result", result);
        return json.toString();
    }
    //endregion

    //region ExecuteJson

    private String executeJson(SoapMessage request) {
        String dataJson = request.text("DataJson");
        int hosDriverId = request.intValue("HOSDriverId");
        String mobileId = request.text("MobileId");
        int version = request.intValue("Version");
        int motiveOrdinal = request.intValue("Motive");

        Core.TransferMotive[] motives = Core.TransferMotive.values();
        if (motiveOrdinal < 0 || motiveOrdinal >= motives.length) {
            return executeJsonResponse(CODE_ERROR, "Unknown motive " + motiveOrdinal, 0);
        }
        Core.TransferMotive motive = motives[motiveOrdinal];
        if (motive != Core.TransferMotive.LOGOUT && data.isLoggedInElsewhere(hosDriverId, mobileId)) {
            return executeJsonResponse(CODE_LOGGED_IN_OTHER_DEVICE, "The driver is logged in on another device", 0);
        }
        String result;
        try {
            result = process(motive, dataJson, hosDriverId, mobileId, version);
        } catch (RuntimeException e) {
            return executeJsonResponse(CODE_ERROR, motive.name() + ": " + e.getMessage(), pendingFlags(hosDriverId));
        }
        return executeJsonResponse(CODE_OK, result, pendingFlags(hosDriverId));
    }

    /** Bit 1: transfers wait on the server for the driver (DOWNLOAD_TRANSFERS_BY_DRIVER). */
    private int pendingFlags(int hosDriverId) {
        return hosDriverId != 0 && data.pendingTransfers(hosDriverId).size() > 0 ? 1 : 0;
    }

    private String executeJsonResponse(int code, String result, int transfers) {
        JsonObject json = new JsonObject();
        json.addProperty(JsonKeys.of(ExecuteJsonResponse.class, "code"), code);
        json.addProperty(JsonKeys.of(ExecuteJsonResponse.class, "data"), result);
        json.addProperty(JsonKeys.of(ExecuteJsonResponse.class, "transfers"), transfers);
        return json.toString();
    }

    private String process(Core.TransferMotive motive, String dataJson, int hosDriverId, String mobileId, int version) {
        switch (motive) {
            case ADD_EVENT:
            case ADD_EDITED_EVENT:
            case ADD_EVENT_BY_ECM:
            case ADD_EVENT_BY_LOCATION: {
                Event event = gson.fromJson(dataJson, Event.class);
                int hosEventId = data.storeEvent(event);
                JsonObject json = new JsonObject();
                json.addProperty(JsonKeys.of(EventResponse.class, "hosEventId"), hosEventId);
                return json.toString();
            }
            case ADD_VIOLATION: {
                Violation violation = gson.fromJson(dataJson, Violation.class);
                ViolationResponse response = new ViolationResponse();
                response.setHosViolationId(data.storeViolation(violation, hosDriverId));
                return gson.toJson(response);
            }
            case DELETE_VIOLATIONS: {
                JsonObject json = object(dataJson);
                return String.valueOf(data.deleteViolationsFrom(hosDriverId, json.get("timestamp").getAsLong()));
            }
            case DELETE_VIOLATIONS_BY_CODE: {
                // either a whole violation or a ViolationResponse with the server id (the same key)
                Violation violation = gson.fromJson(dataJson, Violation.class);
                return String.valueOf(data.deleteViolation(violation, hosDriverId));
            }
            case ADD_ASSETS:
                return addAssets(dataJson);
            case UPDATE_DRIVER:
            case UPDATE_DRIVER_NEW:
                return updateDriver(dataJson, hosDriverId);
            case UPDATE_HOS_CLIENT: {
                HosClient carrier = gson.fromJson(dataJson, HosClient.class);
                if (!data.carriers.containsKey(carrier.getHosClientId())) {
                    throw new IllegalArgumentException("Unknown carrier " + carrier.getHosClientId());
                }
                data.carriers.put(carrier.getHosClientId(), carrier);
                return "1";
            }
            case ADD_DRIVER_ACUM: {
                DriverAcum driverAcum = gson.fromJson(dataJson, DriverAcum.class);
                data.driverAcums.put(driverAcum.getHosDriverId() != 0 ? driverAcum.getHosDriverId() : hosDriverId, driverAcum);
                return "1";
            }
            case ADD_SHIPMENT: {
                JsonObject json = object(dataJson);
                Shipment shipment = gson.fromJson(json, Shipment.class);
                data.storeShipment(hosDriverId, shipment.getShipmentNumber() + "|" + shipment.getOriginalTimeStamp(), json,
                        shipment.getAction() == Core.ShipmentAction.DELETE.ordinal());
                return "1";
            }
            case LOGOUT: {
                JsonObject json = object(dataJson);
                int driverId = json.has("HOSDriverId") ? json.get("HOSDriverId").getAsInt() : hosDriverId;
                data.endSession(driverId, json.has("MobileId") ? json.get("MobileId").getAsString() : mobileId);
                return "1";
            }
            case UPDATE_TOKEN: {
                JsonObject json = object(dataJson);
                if (json.has("deviceToken")) {
                    data.deviceTokens.put(mobileId, json.get("deviceToken").getAsString());
                }
                data.record(motive.name(), json);
                return "1";
            }
            case PROCESS_HOS_EVENT_TRANSFER:
                return processHosTransfer(dataJson, hosDriverId);
            case CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW:
                return confirmTransfers(dataJson);
            case DOWNLOAD_DRIVERS_CMV:
            case DOWNLOAD_DRIVERS_EVENTS_CMV: {
                JsonObject json = object(dataJson);
                String tractorNumber = string(json, "tractorNumber");
                String tractorVin = string(json, "tractorVin");
                JsonObject response = new JsonObject();
                response.add(JsonKeys.of(CurrentCMVResponse.class, "driversCMVList"),
                        gson.toJsonTree(data.driversOfCmv(integer(json, "hosClientId"), tractorNumber, tractorVin)));
                response.add(JsonKeys.of(CurrentCMVResponse.class, "eventCMVList"),
                        gson.toJsonTree(motive == Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV
                                ? data.unidentifiedEventsOfCmv(tractorNumber, tractorVin) : new ArrayList<Event>()));
                return response.toString();
            }
            case DOWNLOAD_DATA_FOR_UPDATE_VERSION:
                return dataForUpdateVersion(dataJson);
            case DOWNLOAD_TRANSFERS_BY_DRIVER:
                return gson.toJson(data.pendingTransfers(hosDriverId));
            case DOWNLOAD_DATE_FROM_SERVER: {
                JsonObject response = new JsonObject();
                response.addProperty(JsonKeys.of(UpdateDateResponse.class, "epochTimestamp"),
                        data.lastChangeFromOtherDevices(hosDriverId, mobileId));
                return response.toString();
            }
            case CHECK_UPDATE_APP:
                return checkUpdateApp(version);
            default:
                // IFTA mileage and fuel, app logs, dashboards, new VIN, ELD connection, FMCSA answers
                data.record(motive.name(), dataJson != null && dataJson.length() > 0 ? JsonParser.parseString(dataJson) : new JsonObject());
                return "1";
        }
    }

    /** Stores the assets the app added and answers them with their server ids, in the order sent. */
    private String addAssets(String dataJson) {
        JsonObject json = object(dataJson);
        AddAssetRequest request = gson.fromJson(json, AddAssetRequest.class);
        int hosClientId = integer(json, JsonKeys.of(AddAssetRequest.class, "hosClientId"));
        List<Asset> stored = new ArrayList<>();
        if (request.getAssets() != null) {
            for (Asset asset : request.getAssets()) {
                stored.add(data.addOrUpdateAsset(hosClientId, asset));
            }
        }
        return gson.toJson(stored);
    }

    /** UPDATE_DRIVER (Driver.ConvertToJSON) and UPDATE_DRIVER_NEW (UpdateDriverRequest) carry the same keys as DriverResponse. */
    private String updateDriver(String dataJson, int hosDriverId) {
        DriverResponse sent = gson.fromJson(dataJson, DriverResponse.class);
        int driverId = sent.getHosDriverId() != 0 ? sent.getHosDriverId() : hosDriverId;
        BackendData.DriverAccount account = data.drivers.get(driverId);
        if (account == null) {
            throw new IllegalArgumentException("Unknown driver " + driverId);
        }
        DriverResponse profile = account.profile;
        profile.setRuleSet(sent.getRuleSet());
        profile.setExemption(sent.getExemption());
        profile.setDistanceUnitCode(sent.getDistanceUnitCode());
        profile.setFuelUnitCode(sent.getFuelUnitCode());
        profile.setRuleSetTimestamp(sent.getRuleSetTimestamp());
        profile.setJurisdictionCode(sent.getJurisdictionCode());
        profile.setReasonExemption(sent.getReasonExemption());
        profile.setCanadaEnabled(sent.getCanadaEnabled());
        return "1";
    }

    /**
     * The driver's answer to a transfer (accept, reject, assign...). An answer to a transfer the
     * server holds sets its status and type; when a co-driver answers a request of another
     * driver, the answer is queued for that driver. A new request to a co-driver is queued for him.
     */
    @SuppressWarnings("unchecked")
    private String processHosTransfer(String dataJson, int hosDriverId) {
        HOSTransfer<Object> answer = gson.fromJson(dataJson, HOSTransfer.class);
        int transferId = answer.getTransferId() != null ? answer.getTransferId() : 0;
        BackendData.ServerTransfer held = transferId != 0 ? data.findServerTransfer(transferId) : null;
        if (held != null) {
            int requestType = held.transfer.getType();
            held.transfer.setStatus(answer.getStatus());
            held.transfer.setType(answer.getType());
            if (answer.getData() != null && answer.getData().length() > 0) {
                held.transfer.setData(answer.getData());
            }
            if (requestType == Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode() && held.originDriverId != 0
                    && answer.getType() != Core.TransferType.REJECT_HOS_EVENT.getCode()) {
                data.addServerTransfer(held.originDriverId, Core.TransferType.RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode(),
                        held.transfer.getData(), held.transfer.getHosDriverId());
            }
            return String.valueOf(transferId);
        }
        if (answer.getType() != null && answer.getType() == Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode()) {
            return String.valueOf(data.addServerTransfer(answer.getHosDriverId(), answer.getType(), answer.getData(), hosDriverId));
        }
        data.record(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.name(), object(dataJson));
        return "0";
    }

    private String confirmTransfers(String dataJson) {
        JsonObject json = object(dataJson);
        JsonElement list = json.get(JsonKeys.of(ConfirmationTransfersRequest.class, "transferIds"));
        int count = 0;
        if (list != null && list.isJsonArray()) {
            for (JsonElement item : list.getAsJsonArray()) {
                JsonObject status = item.getAsJsonObject();
                BackendData.ServerTransfer held = data.findServerTransfer(
                        integer(status, JsonKeys.of(TransferStatusRequest.class, "transferId")));
                if (held != null) {
                    held.transfer.setStatus(integer(status, JsonKeys.of(TransferStatusRequest.class, "status")));
                    count++;
                }
            }
        }
        return String.valueOf(count);
    }

    private String dataForUpdateVersion(String dataJson) {
        JsonObject json = object(dataJson);
        int subMotive = integer(json, JsonKeys.of(VersionUpdateRequest.class, "motive"));
        JsonElement requestData = json.get(JsonKeys.of(VersionUpdateRequest.class, "data"));
        JsonObject request = requestData != null && requestData.isJsonObject() ? requestData.getAsJsonObject() : new JsonObject();
        Core.TransferSubMotive[] subMotives = Core.TransferSubMotive.values();
        if (subMotive < 0 || subMotive >= subMotives.length) {
            throw new IllegalArgumentException("Unknown sub-motive " + subMotive);
        }

        JsonElement result;
        switch (subMotives[subMotive]) {
            case MISSING_ASSET_INFO: {
                int hosClientId = integer(request, JsonKeys.of(Version168UpdateRequest.class, "hosClientId"));
                String tractorNumber = string(request, JsonKeys.of(Version168UpdateRequest.class, "tractorNumber"));
                String tractorVin = string(request, JsonKeys.of(Version168UpdateRequest.class, "tractorVin"));
                long lastModified = request.has(JsonKeys.of(Version168UpdateRequest.class, "lastModifiedAssetTimestamp"))
                        ? request.get(JsonKeys.of(Version168UpdateRequest.class, "lastModifiedAssetTimestamp")).getAsLong() : 0L;
                HosClient carrier = data.carriers.get(hosClientId);
                Version168UpdateResponse response = new Version168UpdateResponse();
                response.setForceAssetSelection(carrier != null && carrier.getForceAssetSelection() != null ? carrier.getForceAssetSelection() : 0);
                response.setAssets(new ArrayList<>(data.assetsOfCarrier(hosClientId, lastModified)));
                response.setDriversCMVList(new ArrayList<>(data.driversOfCmv(hosClientId, tractorNumber, tractorVin)));
                response.setEventCMVList(new ArrayList<>(data.unidentifiedEventsOfCmv(tractorNumber, tractorVin)));
                result = gson.toJsonTree(response);
                break;
            }
            case RESTORED_REQUEST_EDIT_SERVER: {
                // requests the driver downloaded but never answered are offered again
                int driverId = integer(request, JsonKeys.of(Version172UpdateRequest.class, "hosDriverId"));
                int restored = 0;
                for (BackendData.ServerTransfer held : data.serverTransfers) {
                    if (held.transfer.getHosDriverId() == driverId
                            && held.transfer.getStatus() == Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal()) {
                        held.transfer.setStatus(Core.TransferStatus.UNKNOWN.ordinal());
                        restored++;
                    }
                }
                JsonObject response = new JsonObject();
                response.addProperty("restored", restored);
                result = response;
                break;
            }
            case DOWNLOAD_HOS_CLIENT: {
                int hosClientId = integer(request, JsonKeys.of(Version197UpdateRequest.class, "hosClientId"));
                HosClient carrier = data.carriers.get(hosClientId);
                if (carrier == null) {
                    throw new IllegalArgumentException("Unknown carrier " + hosClientId);
                }
                result = gson.toJsonTree(carrier);
                break;
            }
            default:
                throw new IllegalArgumentException("Nothing to download for sub-motive " + subMotives[subMotive].name());
        }
        JsonObject response = new JsonObject();
        response.addProperty(JsonKeys.of(VersionUpdateResponse.class, "motive"), subMotive);
        response.add(JsonKeys.of(VersionUpdateResponse.class, "data"), result);
        return response.toString();
    }

    /** Version check of the app version the transfer carries against the versions the server offers. */
    private String checkUpdateApp(int version) {
        int code;
        String message;
        if (version < data.minimumAppVersion) {
            code = Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode();
            message = "Version " + version + " is no longer supported. Please update the app to version " + data.latestAppVersion + ".";
        } else if (version < data.latestAppVersion) {
            code = Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode();
            message = "Version " + data.latestAppVersion + " of the app is available.";
        } else {
            code = Core.LoginCodeType.LOGIN_SUCCESS.getCode();
            message = "";
        }
        JsonObject response = new JsonObject();
        response.addProperty(JsonKeys.of(CheckAppVersionResponse.class, "code"), code);
        response.addProperty(JsonKeys.of(CheckAppVersionResponse.class, "message"), message);
        response.addProperty(JsonKeys.of(CheckAppVersionResponse.class, "minAppVersion"), data.minimumAppVersion);
        return response.toString();
    }
    //endregion

    private static JsonObject object(String json) {
        JsonElement element = JsonParser.parseString(json != null ? json : "");
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("A JSON object was expected");
        }
        return element.getAsJsonObject();
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && !value.isJsonNull() ? value.getAsString() : "";
    }

    private static int integer(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && !value.isJsonNull() ? value.getAsInt() : 0;
    }
}
