// Stand-in for EncodeUtil of the BLE helper library com.ble.api (not in this repository). The app only
// creates an instance (com.android.eldbox_api.BleService) and calls none of its methods, so the
// stand-in has no members.
package com.ble.api;

public class EncodeUtil {
}
