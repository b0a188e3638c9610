package dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import utils.Utils;

/**
 * Manages the local SQLite database: singleton access, table teardown, and the seeding
 * of the lookup and client tables.
 */
public class MySQLClass extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hosCompliance.db";
    private static int DATABASE_VERSION = 42;

    /// Definition of the constructor with parameters
    private MySQLClass ( Context context ) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /// With this method we drop the local tables includes in the local database.
    private void DropTables(final SQLiteDatabase database) {

        database.execSQL("DROP TABLE IF EXISTS " + "header");
        database.execSQL("DROP TABLE IF EXISTS " + "event");
        database.execSQL("DROP TABLE IF EXISTS " + "shipment");
        database.execSQL("DROP TABLE IF EXISTS " + "driverAcum");
        database.execSQL("DROP TABLE IF EXISTS " + "driver");
        database.execSQL("DROP TABLE IF EXISTS " + "violation");
        database.execSQL("DROP TABLE IF EXISTS " + "notification");
        database.execSQL("DROP TABLE IF EXISTS " + "schedule");
        database.execSQL("DROP TABLE IF EXISTS " + "transfer");
        database.execSQL("DROP TABLE IF EXISTS " + "vehicleProfile");
        database.execSQL("DROP TABLE IF EXISTS " + "eld");
        database.execSQL("DROP TABLE IF EXISTS " + "ecmLinkUpgrade");
        database.execSQL("DROP TABLE IF EXISTS " + "dvirReport");
        database.execSQL("DROP TABLE IF EXISTS " + "dtcReport");
        database.execSQL("DROP TABLE IF EXISTS " + "dtcCodeReport");
        database.execSQL("DROP TABLE IF EXISTS " + "dtcFMI"); //Fault Mode Indicator
        database.execSQL("DROP TABLE IF EXISTS " + "assets");
        database.execSQL("DROP TABLE IF EXISTS " + "driverCMV");
        database.execSQL("DROP TABLE IF EXISTS " + "coDriver");
        database.execSQL("DROP TABLE IF EXISTS " + "hosTransfer");
        database.execSQL("DROP TABLE IF EXISTS " + "hosClient");
    }

    /// This method is to define and load all Fault Mode Indicators related to the DTCs.
    private void FillDTCFMITable(final SQLiteDatabase database){

        try {

            /// Creating the auxiliary list
            List<String> fmiList = new ArrayList<>();
            fmiList.add("High – most severe (3)");
            fmiList.add("Low – most severe (3)");
            fmiList.add("Erratic, Intermittent, or Incorrect");
            fmiList.add("Voltage Above Normal");
            fmiList.add("Voltage Below Normal");
            fmiList.add("Current Below Normal");
            fmiList.add("Current Above Normal");
            fmiList.add("Not Responding Properly");
            fmiList.add("Abnormal Frequency, Pulse Width, or Period");
            fmiList.add("Abnormal Update Rate");
            fmiList.add("Abnormal Rate of Change");
            fmiList.add("Other Failure Mode");
            fmiList.add("Failure");
            fmiList.add("Out of Calibration");
            fmiList.add("Special Instruction");
            fmiList.add("High – least severe (1)");
            fmiList.add("High – moderate severity (2)");
            fmiList.add("Low – least severe (1)");
            fmiList.add("Low – moderate severity (2)");
            fmiList.add("Data Error");
            fmiList.add("Data Drifted High");
            fmiList.add("Data Drifted Low");

            /// Sweeping the list.
            for ( int i = 0; i < fmiList.size(); i++ ) {

                ContentValues values = new ContentValues();
                values.put("dtcFMIId", i);
                values.put("dtcFMIDesc", fmiList.get(i));
                database.insert("dtcFMI", null, values);
            }
        }
        catch ( Exception ex ) {
        }
    }

    /// This method copies the client fields from the local driver table
    /// into the hosClient table.
    private void FillHosClientTable(final SQLiteDatabase database){

        String mySqlCode = "";

        try {

            mySqlCode = "INSERT INTO hosClient(hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, " +
                    "ecmAutomatic, forceVehicleSelection, forceECMLinkConnection) " +
                    "SELECT hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, " +
                    "ecmAutomatic, forceVehicleSelection, forceECMLinkConnection FROM driver";

            database.execSQL(mySqlCode);
        }
        catch ( Exception ex ) {

            Utils.CreateLogFile("MySQLClass.FillHosClientTable: " + ex.getMessage());
        }
    }

    private static MySQLClass instance;
    public static synchronized MySQLClass getInstance( Context context ) {

        if ( instance == null ) {

            instance = new MySQLClass( context );
        }
        return instance;
    }
}
