// Stand-in for the ELD BLE library's EldBufferRecord (com.sollaria.eldblelib.EldBufferRecord):
// a "Buffer: " broadcast (buffer state), as ProcessEldData builds it from the received line.
package com.sollaria.eldblelib;

public class EldBufferRecord extends EldRecord {
    public EldBufferRecord(String data) {
        super(data);
    }
}
