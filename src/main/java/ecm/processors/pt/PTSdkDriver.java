package ecm.processors.pt;

/**
 * The PT tracker driver under the name its callers use (BluetoothConnectionManager): the driver is
 * PTSdkDriverOld, whose SDK calls it hands on to; getInstance() returns that one driver.
 */
public class PTSdkDriver extends PTSdkDriverOld {
}
