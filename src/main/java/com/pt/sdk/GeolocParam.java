/*
 * Immutable GPS fix decoded from the comma-separated GEOLOC ("G") value of a BaseRequest or
 * BaseResponse. The fields are, in order, lock flag, satellite count, latitude, longitude, speed,
 * heading, then an optional DOP and age. Coordinates and DOP are kept as BigDecimal, so the
 * decimal text is preserved exactly. The no-arg constructor gives an unlocked fix with every
 * number zero.
 */
package com.pt.sdk;

import java.math.BigDecimal;

public class GeolocParam {
    public final boolean isLocked;
    public final Integer satCount;
    public final BigDecimal latitude;
    public final BigDecimal longitude;
    public final Integer speed;
    public final Integer heading;
    public final BigDecimal dop;
    public final Integer gpsage;

    public GeolocParam() {
        this.isLocked = false;
        this.satCount = 0;
        this.latitude = new BigDecimal("0.0");
        this.longitude = new BigDecimal("0.0");
        this.speed = 0;
        this.heading = 0;
        this.dop = new BigDecimal("0.0");
        this.gpsage = 0;
    }

    /**
     * For example, "1,8,45.5,-73.6,60,90" gives a locked fix with 8 satellites, dop 0.0 and gpsage
     * 0. A missing G value reaches split as null and throws NullPointerException.
     */
    private GeolocParam(String str) {
        String[] toks =  str.split(",");

        if(toks.length < 6)
            throw new IllegalArgumentException("Invalid format. less than 6 token:"+str);

        this.isLocked = toks[0].equals("1");
        this.satCount = Integer.parseInt(toks[1]);
        this.latitude = new BigDecimal(toks[2]);
        this.longitude = new BigDecimal(toks[3]);
        this.speed = Integer.parseInt(toks[4]);
        this.heading = Integer.parseInt(toks[5]);
        this.dop = toks.length > 6 ? new BigDecimal(toks[6]) : new BigDecimal("0.0");
        this.gpsage = toks.length > 7 ? Integer.parseInt(toks[7]) : 0;
    }

    public GeolocParam(BaseRequest req) {
        this(req.getValue(BaseRequest.Key.GEOLOC));
    }

    public GeolocParam(BaseResponse req) { this(req.getValue(BaseResponse.Key.GEOLOC)); }
}
