// Stand-in for the ELD BLE library's store of latest records (com.sollaria.eldblelib.EldLatestRecords):
// one shared instance keeping the most recent record of each broadcast kind, as ProcessEldData and
// ProcessEldCachedDataRecord hand them over.
package com.sollaria.eldblelib;

public class EldLatestRecords {
    private static EldLatestRecords sInstance;

    private EldDataRecord mDataRecord;
    private EldBufferRecord mBufferRecord;
    private EldCachedDataRecord mCachedDataRecord;
    private EldFuelRecord mFuelRecord;
    private EldRawDiagnosticRecord mDiagnosticRecord;
    private EldDriverBehaviorRecord mDriverBehaviorRecord;
    private EldEngineRecord mEngineRecord;
    private EldTransmissionRecord mTransmissionRecord;
    private EldEmissionsRecord mEmissionsRecord;

    private EldLatestRecords() {
    }

    public static synchronized EldLatestRecords getInstance() {
        if (sInstance == null) {
            sInstance = new EldLatestRecords();
        }
        return sInstance;
    }

    public synchronized void updateDataRecord(EldDataRecord record) {
        mDataRecord = record;
    }

    public synchronized void updateBufferRecord(EldBufferRecord record) {
        mBufferRecord = record;
    }

    public synchronized void updateCachedDataRecord(EldCachedDataRecord record) {
        mCachedDataRecord = record;
    }

    public synchronized void updateFuelDataRecord(EldFuelRecord record) {
        mFuelRecord = record;
    }

    public synchronized void updateDiagnosticRecord(EldRawDiagnosticRecord record) {
        mDiagnosticRecord = record;
    }

    public synchronized void updateEldDriverBehaviorRecord(EldDriverBehaviorRecord record) {
        mDriverBehaviorRecord = record;
    }

    public synchronized void updateEldEngineParametersRecord(EldEngineRecord record) {
        mEngineRecord = record;
    }

    public synchronized void updateEldTransmissionParametersRecord(EldTransmissionRecord record) {
        mTransmissionRecord = record;
    }

    public synchronized void updateEldEmissionsParametersRecord(EldEmissionsRecord record) {
        mEmissionsRecord = record;
    }

    public synchronized EldDataRecord getDataRecord() {
        return mDataRecord;
    }

    public synchronized EldRawDiagnosticRecord getDiagnosticRecord() {
        return mDiagnosticRecord;
    }

    public synchronized EldEngineRecord getEldEngineParametersRecord() {
        return mEngineRecord;
    }

    @Override
    public synchronized String toString() {
        return "data=" + mDataRecord + "\nbuffer=" + mBufferRecord + "\ncached=" + mCachedDataRecord
                + "\nfuel=" + mFuelRecord + "\ndiagnostic=" + mDiagnosticRecord + "\ndriver=" + mDriverBehaviorRecord
                + "\nengine=" + mEngineRecord + "\ntransmission=" + mTransmissionRecord + "\nemissions=" + mEmissionsRecord;
    }
}
