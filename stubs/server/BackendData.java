/*
 * Stand-in for the backend of the app (test and development use only): the data the server
 * stand-in holds. Carriers, drivers (with their passwords), assets and support users come from a
 * seed file (seed.json beside this file); events, violations, accumulators, shipments, sessions,
 * carrier edits (HOS transfers), DVIR reports and their files, mails and FMCSA submissions are
 * what the app sent. Model objects are the app's own classes, so that Gson writes the keys the
 * app reads. Not thread-safe: BackendServer calls it under its lock.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import modelClasses.Asset;
import modelClasses.CoDriverReport;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.Event;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Violation;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.UploadDVIRReportRequest;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.HOSTransfer;

import utils.Core;

final class BackendData {

    /** System property with the path of the seed file to load instead of the default one. */
    static final String SEED_PROPERTY = "hos.server.seed";
    /** Default seed file, relative to the working directory (the repository root). */
    static final String SEED_FILE = "stubs/server/seed.json";
    /** The same file as a class path resource, when it is packaged with the classes. */
    static final String SEED_RESOURCE = "/server/seed.json";

    private final Gson gson = new Gson();

    int latestAppVersion;
    int minimumAppVersion;

    final Map<Integer, HosClient> carriers = new LinkedHashMap<>();
    final Map<Integer, DriverAccount> drivers = new LinkedHashMap<>();
    final List<SupportAccount> supportUsers = new ArrayList<>();
    final List<Asset> assets = new ArrayList<>();

    /** Driver id to the mobile id of the device the driver is logged in on. */
    final Map<Integer, String> sessions = new HashMap<>();
    /** Mobile id to its push token. */
    final Map<String, String> deviceTokens = new HashMap<>();

    final List<Event> events = new ArrayList<>();
    final List<Violation> violations = new ArrayList<>();
    final Map<Integer, DriverAcum> driverAcums = new HashMap<>();
    /** Driver id to its shipments, by shipment number and original timestamp. */
    final Map<Integer, Map<String, JsonObject>> shipments = new HashMap<>();
    final List<ServerTransfer> serverTransfers = new ArrayList<>();
    /** What was uploaded with the motives that have no store of their own, by motive name. */
    final Map<String, List<JsonElement>> records = new LinkedHashMap<>();

    final List<DvirReport> dvirReports = new ArrayList<>();
    final Map<String, byte[]> dvirFiles = new HashMap<>();

    final List<BackendServer.Mail> mails = new ArrayList<>();
    final List<BackendServer.FmcsaSubmission> submissions = new ArrayList<>();

    private int nextEventId = 1;
    private int nextViolationId = 1;
    private int nextAssetId = 1;
    private int nextTransferId = 1;
    private int nextReportId = 1;

    //region seed

    static final class DriverAccount {
        DriverResponse profile;
        String password;
        int hosClientId;
    }

    static final class SupportAccount {
        String userName;
        String password;
        int hosClientId;
    }

    /** A carrier edit or co-driver request waiting on the server, with the driver it came from (0: the carrier). */
    static final class ServerTransfer {
        HOSTransfer<Object> transfer;
        int originDriverId;
    }

    static final class DvirReport {
        int reportId;
        UploadDVIRReportRequest report;
    }

    // Layout of seed.json (plain field names)
    private static final class Seed {
        SeedAppVersion appVersion;
        List<SeedCarrier> carriers;
        List<SeedDriver> drivers;
        List<SeedAsset> assets;
        List<SupportAccount> supportUsers;
    }

    private static final class SeedAppVersion {
        int latest;
        int minimum;
    }

    private static final class SeedCarrier {
        int hosClientId;
        String carrierName = "";
        String carrierId = "";
        String carrierAddress = "";
        int timeZone;
        int dtcCodes;
        int ecmAutomatic;
        int forceAssetSelection;
        int forceECMLinkConnection;
        int canadaEnabled;
        int workOrderEnabled;
    }

    private static final class SeedDriver {
        int hosDriverId;
        int hosClientId;
        String userName;
        String password;
        String firstName = "";
        String lastName = "";
        int ruleSet;
        String ruleSetName = "";
        String timeZone = "0";
        String licenseState = "";
        String licenseNumber = "";
        int personalUse;
        int yardMove;
        int exemption;
        String reasonExemption = "";
        int allowExemptionSelection;
        int eldOperatingMode;
        int wiFi;
        int distanceUnitCode;
        int fuelUnitCode;
        int starting24hTime;
        long ruleSetTimestamp;
        int jurisdictionCode;
        int canadaEnabled;
        int takeDVIRPhotoEnabled = 1;
        int dvirAccess = 1;
        SeedHomeBase homeBase;
    }

    private static final class SeedHomeBase {
        String name = "";
        String address = "";
        double latitude;
        double longitude;
    }

    private static final class SeedAsset {
        int assetId;
        int hosClientId;
        String number = "";
        String vin = "";
        String plate = "";
        String registrationState = "";
        int type;
        long timestamp;
        String ecmAddress = "";
    }

    /**
     * Loads the default seed: the file named by the system property hos.server.seed, else
     * stubs/server/seed.json under the working directory, else the class path resource
     * /server/seed.json.
     */
    static BackendData loadDefault() throws IOException {
        String property = System.getProperty(SEED_PROPERTY);
        if (property != null && property.trim().length() > 0) {
            return load(new File(property.trim()));
        }
        File file = new File(SEED_FILE);
        if (file.isFile()) {
            return load(file);
        }
        InputStream stream = BackendData.class.getResourceAsStream(SEED_RESOURCE);
        if (stream != null) {
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return load(reader);
            }
        }
        throw new IOException("Seed data not found: set -D" + SEED_PROPERTY + "=<file>, run from the repository root ("
                + SEED_FILE + ") or put " + SEED_RESOURCE + " on the class path");
    }

    static BackendData load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return load(reader);
        }
    }

    static BackendData load(Reader reader) {
        Seed seed = new Gson().fromJson(reader, Seed.class);
        if (seed == null) {
            throw new IllegalArgumentException("The seed data is empty");
        }
        BackendData data = new BackendData();
        if (seed.appVersion != null) {
            data.latestAppVersion = seed.appVersion.latest;
            data.minimumAppVersion = seed.appVersion.minimum;
        }
        if (seed.carriers != null) {
            for (SeedCarrier item : seed.carriers) {
                HosClient carrier = new HosClient();
                carrier.setHosClientId(item.hosClientId);
                carrier.setCarrierName(item.carrierName);
                carrier.setCarrierId(item.carrierId);
                carrier.setCarrierAddress(item.carrierAddress);
                carrier.setTimeZone(item.timeZone);
                carrier.setDtcCodes(item.dtcCodes);
                carrier.setEcmAutomatic(item.ecmAutomatic);
                carrier.setForceAssetSelection(item.forceAssetSelection);
                carrier.setForceECMLinkConnection(item.forceECMLinkConnection);
                carrier.setCanadaEnabled(item.canadaEnabled);
                carrier.setWorkOrderEnabled(item.workOrderEnabled);
                data.carriers.put(item.hosClientId, carrier);
            }
        }
        if (seed.drivers != null) {
            for (SeedDriver item : seed.drivers) {
                DriverResponse profile = new DriverResponse();
                profile.setHosDriverId(item.hosDriverId);
                profile.setHosUserName(item.userName);
                profile.setFirstName(item.firstName);
                profile.setLastName(item.lastName);
                profile.setRuleSet(item.ruleSet);
                profile.setRuleSetName(item.ruleSetName);
                profile.setTimeZone(item.timeZone);
                profile.setPersonalUse(item.personalUse);
                profile.setYardMove(item.yardMove);
                profile.setExemption(item.exemption);
                profile.setReasonExemption(item.reasonExemption);
                profile.setAllowExemptionSelection(item.allowExemptionSelection);
                profile.setLicenseState(item.licenseState);
                profile.setLicenseNumber(item.licenseNumber);
                profile.setEldOperatingMode(item.eldOperatingMode);
                profile.setWiFi(item.wiFi);
                profile.setDistanceUnitCode(item.distanceUnitCode);
                profile.setFuelUnitCode(item.fuelUnitCode);
                profile.setStarting24hTime(item.starting24hTime);
                profile.setRuleSetTimestamp(item.ruleSetTimestamp);
                profile.setJurisdictionCode(item.jurisdictionCode);
                profile.setCanadaEnabled(item.canadaEnabled);
                profile.setTakeDVIRPhotoEnabled(item.takeDVIRPhotoEnabled);
                profile.setDvirAccess(item.dvirAccess);
                if (item.homeBase != null) {
                    profile.setHomeBase(new HomeBase(item.homeBase.name, item.homeBase.address,
                            item.homeBase.latitude, item.homeBase.longitude));
                }
                DriverAccount account = new DriverAccount();
                account.profile = profile;
                account.password = item.password != null ? item.password : "";
                account.hosClientId = item.hosClientId;
                data.drivers.put(item.hosDriverId, account);
            }
        }
        if (seed.assets != null) {
            for (SeedAsset item : seed.assets) {
                Asset asset = new Asset();
                asset.setAssetId(item.assetId);
                asset.setHosClientId(item.hosClientId);
                asset.setNumber(item.number);
                asset.setVin(item.vin);
                asset.setPlate(item.plate);
                asset.setRegistrationState(item.registrationState);
                asset.setType(item.type);
                asset.setTimestamp(item.timestamp);
                asset.setEcmAddress(item.ecmAddress);
                data.assets.add(asset);
                data.nextAssetId = Math.max(data.nextAssetId, item.assetId + 1);
            }
        }
        if (seed.supportUsers != null) {
            data.supportUsers.addAll(seed.supportUsers);
        }
        return data;
    }
    //endregion

    <T> T copy(T value, Class<T> type) {
        return value == null ? null : gson.fromJson(gson.toJson(value), type);
    }

    //region drivers, carriers, sessions

    DriverAccount findDriver(String userName) {
        if (userName == null) {
            return null;
        }
        for (DriverAccount account : drivers.values()) {
            if (userName.trim().equalsIgnoreCase(account.profile.getHosUserName())) {
                return account;
            }
        }
        return null;
    }

    SupportAccount findSupportUser(String userName) {
        if (userName == null) {
            return null;
        }
        for (SupportAccount account : supportUsers) {
            if (userName.trim().equalsIgnoreCase(account.userName)) {
                return account;
            }
        }
        return null;
    }

    /** The driver's profile as the app receives it, with the carrier it belongs to. */
    DriverResponse driverProfile(DriverAccount account) {
        DriverResponse profile = copy(account.profile, DriverResponse.class);
        HosClient carrier = carriers.get(account.hosClientId);
        if (carrier != null) {
            profile.setHosClient(copy(carrier, HosClient.class));
        }
        return profile;
    }

    void startSession(int hosDriverId, String mobileId) {
        sessions.put(hosDriverId, mobileId != null ? mobileId : "");
    }

    void endSession(int hosDriverId, String mobileId) {
        String current = sessions.get(hosDriverId);
        if (current != null && (mobileId == null || mobileId.length() == 0 || current.equals(mobileId))) {
            sessions.remove(hosDriverId);
        }
    }

    /** True when the driver's session is open on a device other than mobileId. */
    boolean isLoggedInElsewhere(int hosDriverId, String mobileId) {
        if (hosDriverId == 0) {
            return false;
        }
        String current = sessions.get(hosDriverId);
        return current != null && current.length() > 0 && mobileId != null && mobileId.length() > 0 && !current.equals(mobileId);
    }
    //endregion

    //region assets

    /**
     * Assets of the carrier for a login: when the device already holds the carrier's assets
     * (hosClientIdAsset is the carrier), only those changed after its last timestamp.
     */
    List<Asset> assetsForLogin(int hosClientId, int hosClientIdAsset, long lastModifiedAssetTimestamp) {
        boolean onlyChanged = hosClientIdAsset != 0 && hosClientIdAsset == hosClientId;
        return assetsOfCarrier(hosClientId, onlyChanged ? lastModifiedAssetTimestamp : -1L);
    }

    /** Assets of the carrier changed after timestamp (all of them with -1). */
    List<Asset> assetsOfCarrier(int hosClientId, long changedAfter) {
        List<Asset> result = new ArrayList<>();
        for (Asset asset : assets) {
            if (asset.getHosClientId() != null && asset.getHosClientId() == hosClientId && asset.getTimestamp() > changedAfter) {
                result.add(copy(asset, Asset.class));
            }
        }
        return result;
    }

    /** Stores an asset the app added: an asset of the same carrier, type and number is updated. */
    Asset addOrUpdateAsset(int hosClientId, Asset sent) {
        int carrierId = hosClientId != 0 ? hosClientId : (sent.getHosClientId() != null ? sent.getHosClientId() : 0);
        int type = sent.getType() != null ? sent.getType() : 0;
        Asset stored = null;
        for (Asset asset : assets) {
            if (asset.getHosClientId() != null && asset.getHosClientId() == carrierId
                    && asset.getType() != null && asset.getType() == type
                    && asset.getNumber() != null && asset.getNumber().equalsIgnoreCase(sent.getNumber())) {
                stored = asset;
                break;
            }
        }
        if (stored == null) {
            stored = new Asset();
            stored.setAssetId(nextAssetId++);
            stored.setHosClientId(carrierId);
            stored.setNumber(sent.getNumber());
            stored.setType(type);
            assets.add(stored);
        }
        stored.setVin(sent.getVin());
        stored.setPlate(sent.getPlate());
        stored.setRegistrationState(sent.getRegistrationState());
        stored.setEcmAddress(sent.getEcmAddress());
        stored.setTimestamp(System.currentTimeMillis() / 1000);
        return copy(stored, Asset.class);
    }
    //endregion

    //region events

    /**
     * Stores an event: the one with the same server id, or else with the same driver, device,
     * time, type and sequence id (the fields the app identifies an event by), is replaced.
     * Returns the event's server id.
     */
    int storeEvent(Event event) {
        Event stored = null;
        Integer hosEventId = event.getHosEventId();
        if (hosEventId != null && hosEventId > 0) {
            stored = findEvent(hosEventId);
        }
        if (stored == null) {
            for (Event item : events) {
                if (item.getHosDriverId() == event.getHosDriverId()
                        && same(item.getMobileId(), event.getMobileId())
                        && item.getTimestamp() == event.getTimestamp()
                        && item.getEventType() == event.getEventType()
                        && item.getEventSequenceId() == event.getEventSequenceId()) {
                    stored = item;
                    break;
                }
            }
        }
        int id;
        if (stored != null) {
            id = stored.getHosEventId();
            events.remove(stored);
        } else {
            id = nextEventId++;
        }
        event.setHosEventId(id);
        events.add(event);
        return id;
    }

    Event findEvent(int hosEventId) {
        for (Event item : events) {
            if (item.getHosEventId() != null && item.getHosEventId() == hosEventId) {
                return item;
            }
        }
        return null;
    }

    /** Events of the driver, as driver or as co-driver, by time. */
    List<Event> eventsOfDriver(int hosDriverId) {
        List<Event> result = new ArrayList<>();
        for (Event item : events) {
            if (item.getHosDriverId() == hosDriverId || item.getHosCoDriverId() == hosDriverId) {
                result.add(copy(item, Event.class));
            }
        }
        sortEvents(result);
        return result;
    }

    /** Events recorded on the device, by time. */
    List<Event> eventsOfDevice(String mobileId) {
        List<Event> result = new ArrayList<>();
        for (Event item : events) {
            if (same(item.getMobileId(), mobileId)) {
                result.add(copy(item, Event.class));
            }
        }
        sortEvents(result);
        return result;
    }

    /** Unidentified-driver events (driver 0) recorded on the CMV, by time. */
    List<Event> unidentifiedEventsOfCmv(String tractorNumber, String tractorVin) {
        List<Event> result = new ArrayList<>();
        for (Event item : events) {
            if (item.getHosDriverId() == 0 && isSameCmv(item, tractorNumber, tractorVin)) {
                result.add(copy(item, Event.class));
            }
        }
        sortEvents(result);
        return result;
    }

    /** Drivers of the carrier (0: any) that drove the CMV, with the time of their last driving status. */
    List<DriverCMV> driversOfCmv(int hosClientId, String tractorNumber, String tractorVin) {
        Map<Integer, Long> lastDriving = new LinkedHashMap<>();
        for (Event item : events) {
            if (item.getHosDriverId() != 0 && isDriving(item) && isSameCmv(item, tractorNumber, tractorVin)) {
                Long last = lastDriving.get(item.getHosDriverId());
                if (last == null || last < item.getTimestamp()) {
                    lastDriving.put(item.getHosDriverId(), item.getTimestamp());
                }
            }
        }
        List<DriverCMV> result = new ArrayList<>();
        for (Map.Entry<Integer, Long> entry : lastDriving.entrySet()) {
            DriverAccount account = drivers.get(entry.getKey());
            if (account == null || (hosClientId != 0 && account.hosClientId != hosClientId)) {
                continue;
            }
            DriverCMV driverCMV = new DriverCMV();
            driverCMV.setHosDriverId(entry.getKey());
            driverCMV.setFirstName(account.profile.getFirstName());
            driverCMV.setLastName(account.profile.getLastName());
            driverCMV.setLastDrivingTime(entry.getValue());
            result.add(driverCMV);
        }
        return result;
    }

    /** The other drivers the driver shared a vehicle with (co-driver on either side of an event). */
    List<CoDriverReport> coDriversOf(int hosDriverId) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Event item : events) {
            if (item.getHosDriverId() == hosDriverId && item.getHosCoDriverId() != 0) {
                ids.add(item.getHosCoDriverId());
            } else if (item.getHosCoDriverId() == hosDriverId && item.getHosDriverId() != 0) {
                ids.add(item.getHosDriverId());
            }
        }
        ids.remove(hosDriverId);
        List<CoDriverReport> result = new ArrayList<>();
        for (Integer id : ids) {
            DriverAccount account = drivers.get(id);
            if (account != null) {
                CoDriverReport coDriver = new CoDriverReport();
                coDriver.setHosDriverId(id);
                coDriver.setHosUserName(account.profile.getHosUserName());
                coDriver.setFirstName(account.profile.getFirstName());
                coDriver.setLastName(account.profile.getLastName());
                result.add(coDriver);
            }
        }
        return result;
    }

    /** Time of the newest event of the driver that reached the server from another device (0: none). */
    long lastChangeFromOtherDevices(int hosDriverId, String mobileId) {
        long last = 0;
        for (Event item : events) {
            if ((item.getHosDriverId() == hosDriverId || item.getHosCoDriverId() == hosDriverId)
                    && !same(item.getMobileId(), mobileId) && item.getTimestamp() > last) {
                last = item.getTimestamp();
            }
        }
        return last;
    }

    private static boolean isDriving(Event event) {
        return event.getEventType() == Core.EventType.DUTY_STATUS.getCode() && event.getEventCode() == 3;
    }

    private static boolean isSameCmv(Event event, String tractorNumber, String tractorVin) {
        if (tractorVin != null && tractorVin.length() > 0 && tractorVin.equalsIgnoreCase(event.getTractorVin())) {
            return true;
        }
        return tractorNumber != null && tractorNumber.length() > 0 && tractorNumber.equalsIgnoreCase(event.getTractorNumber());
    }

    private static void sortEvents(List<Event> list) {
        Collections.sort(list, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                int byTime = Long.compare(a.getTimestamp(), b.getTimestamp());
                return byTime != 0 ? byTime : Integer.compare(a.getEventSequenceId(), b.getEventSequenceId());
            }
        });
    }

    private static boolean same(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }
    //endregion

    //region violations

    /** Stores a violation of the driver; the same server id, or the same code and time, is replaced. */
    int storeViolation(Violation violation, int hosDriverId) {
        if (violation.getHosDriverId() == 0) {
            violation.setHosDriverId(hosDriverId);
        }
        Violation stored = violation.getHosViolationId() > 0 ? findViolation(violation.getHosViolationId()) : null;
        if (stored == null) {
            stored = findViolation(violation.getHosDriverId(), violation.getViolationCode(), violation.getViolationTimestamp());
        }
        int id;
        if (stored != null) {
            id = stored.getHosViolationId();
            violations.remove(stored);
        } else {
            id = nextViolationId++;
        }
        violation.setHosViolationId(id);
        violations.add(violation);
        return id;
    }

    /** Deletes the driver's violations from timestamp on; returns how many. */
    int deleteViolationsFrom(int hosDriverId, long timestamp) {
        int count = 0;
        for (int i = violations.size() - 1; i >= 0; i--) {
            Violation item = violations.get(i);
            if (item.getHosDriverId() == hosDriverId && item.getViolationTimestamp() >= timestamp) {
                violations.remove(i);
                count++;
            }
        }
        return count;
    }

    /** Deletes one violation: by server id, else by driver, code and time; returns how many. */
    int deleteViolation(Violation violation, int hosDriverId) {
        Violation stored = violation.getHosViolationId() > 0 ? findViolation(violation.getHosViolationId()) : null;
        if (stored == null) {
            int driverId = violation.getHosDriverId() != 0 ? violation.getHosDriverId() : hosDriverId;
            stored = findViolation(driverId, violation.getViolationCode(), violation.getViolationTimestamp());
        }
        return stored != null && violations.remove(stored) ? 1 : 0;
    }

    private Violation findViolation(int hosViolationId) {
        for (Violation item : violations) {
            if (item.getHosViolationId() == hosViolationId) {
                return item;
            }
        }
        return null;
    }

    private Violation findViolation(int hosDriverId, int violationCode, long violationTimestamp) {
        for (Violation item : violations) {
            if (item.getHosDriverId() == hosDriverId && item.getViolationCode() == violationCode
                    && item.getViolationTimestamp() == violationTimestamp) {
                return item;
            }
        }
        return null;
    }
    //endregion

    //region server transfers (carrier edits and co-driver requests)

    /** Queues a transfer for the driver; returns its id. */
    int addServerTransfer(int hosDriverId, int type, String data, int originDriverId) {
        HOSTransfer<Object> transfer = new HOSTransfer<>();
        transfer.setTransferId(nextTransferId++);
        transfer.setHosDriverId(hosDriverId);
        transfer.setType(type);
        transfer.setData(data != null ? data : "");
        transfer.setStatus(Core.TransferStatus.UNKNOWN.ordinal());
        ServerTransfer serverTransfer = new ServerTransfer();
        serverTransfer.transfer = transfer;
        serverTransfer.originDriverId = originDriverId;
        serverTransfers.add(serverTransfer);
        return transfer.getTransferId();
    }

    ServerTransfer findServerTransfer(int transferId) {
        for (ServerTransfer item : serverTransfers) {
            if (item.transfer.getTransferId() == transferId) {
                return item;
            }
        }
        return null;
    }

    /** Transfers of the driver not downloaded yet. */
    List<HOSTransfer<Object>> pendingTransfers(int hosDriverId) {
        List<HOSTransfer<Object>> result = new ArrayList<>();
        for (ServerTransfer item : serverTransfers) {
            if (item.transfer.getHosDriverId() == hosDriverId
                    && item.transfer.getStatus() == Core.TransferStatus.UNKNOWN.ordinal()) {
                result.add(item.transfer);
            }
        }
        return result;
    }
    //endregion

    //region shipments, records, DVIR

    void storeShipment(int hosDriverId, String key, JsonObject shipment, boolean deleted) {
        Map<String, JsonObject> list = shipments.get(hosDriverId);
        if (list == null) {
            list = new LinkedHashMap<>();
            shipments.put(hosDriverId, list);
        }
        if (deleted) {
            list.remove(key);
        } else {
            list.put(key, shipment);
        }
    }

    void record(String motive, JsonElement data) {
        List<JsonElement> list = records.get(motive);
        if (list == null) {
            list = new ArrayList<>();
            records.put(motive, list);
        }
        list.add(data);
    }

    /**
     * Stores a DVIR report and its file: a report of the same driver, time and file name is
     * replaced. Returns the report id.
     */
    int storeDvirReport(UploadDVIRReportRequest report, byte[] file) {
        DvirReport stored = null;
        for (DvirReport item : dvirReports) {
            if (item.report.getHosDriverId() == report.getHosDriverId() && item.report.getTimestamp() == report.getTimestamp()
                    && same(item.report.getFileName(), report.getFileName())) {
                stored = item;
                break;
            }
        }
        if (stored == null) {
            stored = new DvirReport();
            stored.reportId = nextReportId++;
            dvirReports.add(stored);
        }
        report.setFile(null);
        stored.report = report;
        if (file.length > 0 && report.getFileName() != null && report.getFileName().length() > 0) {
            dvirFiles.put(report.getFileName(), file);
        }
        return stored.reportId;
    }

    /** Number of the report's tractor (the first asset of tractor type), "" when none. */
    static String tractorNumber(UploadDVIRReportRequest report) {
        if (report.getAssetList() != null) {
            for (AssetDVIRDefect asset : report.getAssetList()) {
                if (asset.getAssetType() == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                    return asset.getAssetNumber() != null ? asset.getAssetNumber() : "";
                }
            }
        }
        return "";
    }
    //endregion
}
