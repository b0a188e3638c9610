/*
 * Builds an ELDInformation record describing the logging device for a driver, choosing Canadian or
 * US fields from the driver's rule set. GetEldInformation is reached through the lazily created
 * shared instance and dispatches to fillForCanada or fillForUSA. Those call static lookups keyed
 * on the app identifier from Utils.getAppIdentifierPath, and the Canadian path also builds an
 * authentication value from the active driver and client held in MySingleton. Each lookup catches
 * its own exceptions, logs them through Utils.CreateLogFile and returns a fallback value or an
 * empty string.
 */
package apollo.hos.eld;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.HosClient;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Holds no per-instance state; the lookups are static and read the app identifier and the
 * connected device type on each call, so results follow the current app and device rather than a
 * cached value.
 */
public class EldDataManager {

    /**
     * Shared instance created on the first getInstance call and reused afterwards; nothing in this
     * class resets it.
     */
    private static EldDataManager eldDataManager;
    /**
     * Simple class name used as the log prefix in getInstance and GetEldInformation.
     */
    private static final String TAG = EldDataManager.class.getSimpleName();

    /**
     * Fills the Canadian fields: provider name, device identifier, certification code and
     * authentication value. Each getter catches its own exceptions and returns its fallback, so
     * this catch handles failures raised by the setters, and a failing setter skips the ones after
     * it.
     */
    private void fillForCanada(ELDInformation eldInformation) {

        try {

            eldInformation.setEldProvider(getELDProviderCanada());
            eldInformation.setEldIdentifier(getELDIdentifierCanada());
            eldInformation.setEldCertification(getCCMTAIdCanada());
            eldInformation.setEldAuthentication(getAuthenticationValueCanada());

        } catch (Exception e) {
            Utils.CreateLogFile("EldDataManager.fillForCanada: " + e.getMessage());
        }
    }

    /**
     * Fills the US fields: registered device name, model identifier and registration id, all
     * chosen from the app identifier. The Canadian fields stay unset on this path.
     */
    private void fillForUSA(ELDInformation eldInformation) {

        try {

            eldInformation.setDeviceName(getELDRegistrationName());
            eldInformation.setModelIdentifier(getModelIdentifier());
            eldInformation.setRegistrationId(getRegistrationId());

        } catch (Exception e) {
            Utils.CreateLogFile("EldDataManager.fillForUSA: " + e.getMessage());
        }
    }

    /**
     * Builds the authentication value from two comma-terminated lines, one about the driver and
     * one about the carrier and cycle. Each line is reduced to a check value before both are
     * combined with the user name. Returns an empty string when there is no active driver or
     * client, or when any step throws.
     */
    private static String getAuthenticationValueCanada() {
        try {

            // Reads the active driver and client from MySingleton rather than the driver handed to
            // GetEldInformation, so the value reflects whoever is active at call time.
            Driver _activeDriver = MySingleton.getInstance().getActiveDriver();
            HosClient _client = MySingleton.getInstance().getHosAppClient();

            if (_activeDriver != null && _client != null) {

                String licenseNumber;
                String driverInformation;

                // May be null when no accumulator exists; the cycle start field then falls back to
                // the epoch.
                DriverAcum _driverAcum = DriverAcumBL.GetDriverAcum(_activeDriver.getHosDriverId());
                // The formatters use the driver's zone so the cycle start below is written as
                // local clock time; a zone id that TimeZone does not recognise gives GMT.
                TimeZone timeZone = TimeZone.getTimeZone(_activeDriver.TimeZone());
                SimpleDateFormat dateFormatDotnetData = new SimpleDateFormat("MMddyy", Locale.US);
                dateFormatDotnetData.setTimeZone(timeZone);
                SimpleDateFormat dateFormatDotnetDataTime = new SimpleDateFormat("HHmmss", Locale.US);
                dateFormatDotnetDataTime.setTimeZone(timeZone);

                // Hyphens are removed before cleaning, so "AB-123-45" becomes "AB12345". A null
                // license number throws here and the method returns "".
                licenseNumber = _activeDriver.getLicenseNumber().replace("-", "");
                // Field order is last name, first name, user name, license state, license number,
                // each followed by a comma including the last. That exact string is what gets
                // hashed, so reordering or dropping a comma changes the result.
                driverInformation = Utils.cleanString(_activeDriver.getLastName()) + ",";
                driverInformation += Utils.cleanString(_activeDriver.getFirstName()) + ",";
                driverInformation += Utils.cleanString(_activeDriver.getHosUserName()) + ",";
                driverInformation += Utils.cleanString(_activeDriver.getLicenseState()) + ",";
                driverInformation += Utils.cleanString(licenseNumber) + ",";
                String driverInformationHash = Utils.CalculateLineCheckValue(driverInformation);
                String eldProviderInformation = Utils.cleanString(_client.getCarrierId()) + ",";
                eldProviderInformation += Utils.cleanString(_client.getCarrierName()) + ",";
                // Appends the cycle length in days for the driver's rule set as a plain decimal
                // number.
                eldProviderInformation += String.valueOf(EventManagerUtil.getDaysCycle(_activeDriver.getRuleSet())) + ",";
                // The cycle start is stored in seconds and multiplied by 1000L so the product is
                // computed as a long millisecond value for Date. Only hour, minute and second in
                // the driver's zone are written, so a start at 05:30:00 local gives "053000". The
                // following offset field drops the sign and any fraction: -12600000 ms divides to
                // -3 and becomes "3", and getRawOffset ignores daylight saving.
                eldProviderInformation += dateFormatDotnetDataTime.format(
                        new Date((_driverAcum != null ? _driverAcum.getCycleStartTimestamp() * 1000L : 0L))) + ",";
                // Whole hours of the raw time zone offset (3600000 ms per hour)
                eldProviderInformation += String.valueOf(
                        Math.abs(timeZone.getRawOffset() / 3600000)) + ",";
                // Hashed the same way as the driver line; the trailing comma after the offset is
                // part of the hashed text.
                String eldProviderInformationHash = Utils.CalculateLineCheckValue(eldProviderInformation);
                // The user name is passed here as stored, not cleaned, while the hashed lines use
                // the cleaned forms.
                return Utils.GetELDAuthenticationValue(
                        _activeDriver.getHosUserName(), driverInformationHash, eldProviderInformationHash);
            }

        } catch (Exception e) {
            Utils.CreateLogFile("EldDataManager.getAuthenticationValueCanada: " + e.getMessage());
        }

        // Reached when the active driver or client is missing, or after a logged exception.
        return "";
    }

    // For CANADA
    private static String getCCMTAIdCanada() {
        // Fallback returned for an empty or unrecognised identifier, after an exception, and for
        // "apollo" unless a GEOMETRIS device is connected.
        String ccmtaId = "6T01";
        try {
            String _identifier = Utils.getAppIdentifierPath();
            // A null identifier throws at length(), which is logged and leaves the fallback in
            // place.
            if (_identifier.length() > 0) {
                switch (_identifier) {
                    case "apollo":
                        // Depends on the device type connected at call time, so the same app can
                        // report different codes before and after a device connects.
                        if (Utils.GetTypeDeviceConnected() == Core.BTDeviceType.GEOMETRIS) {
                            ccmtaId = "6T05";
                        }
                        break;
                    case "fh":
                        ccmtaId = "6T08";
                        break;
                    case "is":
                        ccmtaId = "6T09";
                        break;
                    case "pi":
                        ccmtaId = "6T10";
                        break;
                    case "fz":
                        ccmtaId = "6T11";
                        break;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("EldDataManager.getCCMTAId: " + e.getMessage());
        }
        return ccmtaId;
    }

    private static String getELDIdentifierCanada() {
        // Fallback only for an empty or unknown identifier, or after a failure; "apollo" sets its
        // own value below.
        String eldIdentifier = "APOLLO";
        try {
            String identifier = Utils.getAppIdentifierPath();
            if (identifier.length() > 0) {
                switch (identifier) {
                    case "apollo":
                        // Replaced when a GEOMETRIS device is connected, matching the same device
                        // check in getCCMTAIdCanada.
                        eldIdentifier = "APLIOXCDT21";
                        if (Utils.GetTypeDeviceConnected() == Core.BTDeviceType.GEOMETRIS) {
                            eldIdentifier = "APLGEO";
                        }
                        break;
                    case "fh":
                        eldIdentifier = "FH1313";
                        break;
                    case "is":
                        eldIdentifier = "ISO100";
                        break;
                    case "pi":
                        eldIdentifier = "PROELD";
                        break;
                    case "fz":
                        eldIdentifier = "ELD FLWZ87";
                        break;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("EldDataManager.getELDIdentifierCanada: " + e.getMessage());
        }
        return eldIdentifier;
    }

    private static String getELDProviderCanada() {
        // The "apollo" case assigns the same value as this fallback, so that identifier, an empty
        // or unknown one, and any failure all yield it.
        String eldProvider = "Zenith Logbook";
        try {
            String identifier = Utils.getAppIdentifierPath();
            if (identifier.length() > 0) {
                switch (identifier) {
                    case "apollo":
                        eldProvider = "Zenith Logbook";
                        break;
                    case "fh":
                        eldProvider = "Harbor Falcon Logs";
                        break;
                    case "is":
                        eldProvider = "Meridian Logs";
                        break;
                    case "pi":
                        eldProvider = "Summit Logs";
                        break;
                    case "fz":
                        eldProvider = "Cobalt Route Logs";
                        break;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("EldDataManager.getELDProvider: " + e.getMessage());
        }
        return eldProvider;
    }

    // For USA
    private static String getELDRegistrationName() {
        // US counterpart of the Canadian provider name, covering a wider set of identifiers;
        // identifiers handled only in the Canadian lookups, such as "pi" and "fz", get this
        // fallback.
        String eldRegistrationName = "qx.Panel";
        try {
            String _identifier = Utils.getAppIdentifierPath();
            if (_identifier.length() > 0) {
                switch (_identifier) {
                    case "apollo":
                        eldRegistrationName = "Zenith Logbook(qx.Panel)";
                        break;
                    case "in":
                        eldRegistrationName = "CLEARHOURS";
                        break;
                    case "ct":
                        eldRegistrationName = "Hours247";
                        break;
                    case "tt":
                        eldRegistrationName = "K7QR";
                        break;
                    case "fl":
                        eldRegistrationName = "Tidewater Logs";
                        break;
                    case "ag":
                        eldRegistrationName = "Beacon Systems Logs";
                        break;
                    case "su":
                        eldRegistrationName = "QX40 Logs";
                        break;
                    // Both identifiers map to the same value here, as they do in
                    // getModelIdentifier and getRegistrationId.
                    case "ats":
                    case "as":
                        eldRegistrationName = "Complete Logs";
                        break;
                    case "se":
                        eldRegistrationName = "Roadhawk Logs";
                        break;
                    case "mt":
                        eldRegistrationName = "Vista Duty Logs";
                        break;
                    case "e7":
                        eldRegistrationName = "R9 HOURS";
                        break;
                    case "fh":
                        eldRegistrationName = "Harbor Falcon Logs";
                        break;
                    case "is":
                        eldRegistrationName = "Meridian Logs";
                        break;
                    case "bs":
                        eldRegistrationName = "Red Comet Logs";
                        break;
                    case "kt":
                        eldRegistrationName = "Hauler Set Logs";
                        break;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("EldDataManager.getELDRegistrationName: " + e.getMessage());
        }
        return eldRegistrationName;
    }

    /**
     * Lazily creates the shared instance on first use; later calls return the same object.
     */
    public static EldDataManager getInstance() {
        try {
            if (eldDataManager == null) {
                eldDataManager = new EldDataManager();
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + e.getMessage());
        }
        return eldDataManager;
    }

    private static String getModelIdentifier() {
        // No "apollo" case exists here, so that identifier receives this fallback along with empty
        // and unknown ones.
        String modelIdentifier = "APOLLO";
        try {
            String _identifier = Utils.getAppIdentifierPath();
            if (_identifier.length() > 0) {
                switch (_identifier) {
                    case "in":
                        modelIdentifier = "ITELD1";
                        break;
                    case "ct":
                        modelIdentifier = "ELD365";
                        break;
                    case "fl":
                        modelIdentifier = "FLELD1";
                        break;
                    case "ag":
                        modelIdentifier = "ALERT1";
                        break;
                    case "su":
                        modelIdentifier = "SNST20";
                        break;
                    case "se":
                        modelIdentifier = "SEELD3";
                        break;
                    case "tt":
                        modelIdentifier = "TTSP3T";
                        break;
                    case "ats":
                    case "as":
                        modelIdentifier = "TLELD1";
                        break;
                    case "mt":
                        modelIdentifier = "MNEL21";
                        break;
                    case "e7":
                        modelIdentifier = "E7LG21";
                        break;
                    case "fh":
                        modelIdentifier = "FHUSA1";
                        break;
                    case "is":
                        modelIdentifier = "IELD01";
                        break;
                    case "bs":
                        modelIdentifier = "BSE193";
                        break;
                    case "kt":
                        modelIdentifier = "TRK221";
                        break;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("Utils.getELDIdentifier: " + e.getMessage());
        }
        return modelIdentifier;
    }

    private static String getRegistrationId() {

        // As in getModelIdentifier, "apollo" has no case and falls through to this fallback, as do
        // empty and unknown identifiers and failures.
        String registrationId = "000B";
        try {
            String _identifier = Utils.getAppIdentifierPath();
            if (_identifier.length() > 0) {
                switch (_identifier) {
                    case "in":
                        registrationId = "2PR8";
                        break;
                    case "ct":
                        registrationId = "JH3D";
                        break;
                    case "tt":
                        registrationId = "986V";
                        break;
                    case "fl":
                        registrationId = "EKU5";
                        break;
                    case "ag":
                        registrationId = "001A";
                        break;
                    case "su":
                        registrationId = "YPLH";
                        break;
                    case "as":
                    case "ats":
                        registrationId = "JW25";
                        break;
                    case "se":
                        registrationId = "IX6N";
                        break;
                    case "mt":
                        registrationId = "4G2I";
                        break;
                    case "e7":
                        registrationId = "T90S";
                        break;
                    case "fh":
                        registrationId = "XVB2";
                        break;
                    case "is":
                        registrationId = "WLXX";
                        break;
                    case "bs":
                        registrationId = "U7PC";
                        break;
                    case "kt":
                        registrationId = "Z46E";
                        break;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("getFMCSAId.getFMCSARegistrationId: " + e.getMessage());
        }

        return registrationId;
    }

    /**
     * Chooses which set of fields to fill from the driver's rule set and returns the object even
     * when nothing was filled. A null driver, or a rule set matching none of the checks, gives an
     * ELDInformation with every field unset.
     */
    public ELDInformation GetEldInformation(Driver driver) {

        ELDInformation eldInformation = new ELDInformation();

        try {

            if (driver != null) {
                int ruleSet = driver.getRuleSet();
                // Checked before Canada, so a rule set that the Utils predicates would classify
                // both ways takes the US path. Any rule set below 3 counts as US without further
                // checks.
                if ((ruleSet < 3) || Utils.isFlorida(ruleSet) || Utils.isOilfield(ruleSet) || Utils.isTexas(ruleSet)) {
                    fillForUSA(eldInformation);
                } else {
                    // Only this branch fills the Canadian fields; each other recognised group of
                    // rule sets uses fillForUSA.
                    if (Utils.isCanada(ruleSet)) {
                        fillForCanada(eldInformation);
                    } else {
                        if (Utils.isPassenger(ruleSet)){
                            fillForUSA(eldInformation);
                        }else{
                            if (Utils.isMexico(ruleSet)){
                                fillForUSA(eldInformation);
                            }else{
                                // Last check; a rule set failing every test reaches the end with
                                // no fields filled.
                                if ((Utils.isAsphalt(ruleSet)) || Utils.isCalifornia(ruleSet) || Utils.isAlaska(ruleSet)){
                                    fillForUSA(eldInformation);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Failures are logged and the object, possibly partly filled, is still returned.
            Utils.CreateLogFile(TAG + ".GetEldInformation: " + e.getMessage());
        }

        return eldInformation;
    }
}
