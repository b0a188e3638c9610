/*
 * Groups package-private int type codes: readings Vin through EngineHours in the 0xd0xx range, OTA
 * request and check steps in 0x50xx, and device version and sleep delay in 0x60xx; the trailing
 * comments restate some values in decimal.
 */
package com.android.eldbox_api;

class DataType {
    static final int Vin = 0xd001;              //vin 类型 53249
    static final int Rpm = 0xd004;              //rpm     53252
    static final int Vss = 0xd003;              //vss     53251
    static final int TripDistance = 0xd005;     //行驶距离   53253
    static final int Odometer = 0xd006;         //里程      53254
    static final int EngineHours = 0xd002;      //引擎时间   53250
    static final int OTARequest = 0x5001;       //OTA请求
    static final int OTADataCheck = 0x5002;     //OTA数据校验
    static final int OTAFileCheck = 0x5003;     //OTA文件校验
    static final int DeviceVersion = 0x6001;    //设备版本号
    static final int SleepDelay = 0x6002;       //休眠延时
}
