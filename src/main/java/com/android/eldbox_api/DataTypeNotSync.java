package com.android.eldbox_api;

class DataTypeNotSync {
    /*data type not sync*/
    final static int HistoryData = 0xb000;
}
