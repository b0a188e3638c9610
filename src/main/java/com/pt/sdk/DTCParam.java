/*
 * Diagnostic trouble code report parsed from comma-separated text in this order: version, MIL
 * flag, bus code, code count, then that many codes. The no-arg constructor gives an empty report
 * with version 0, a null mil and an UNKNOWN bus. toString renders the fields for display, with the
 * bus shown by its enum name.
 */
package com.pt.sdk;

import java.util.ArrayList;

public class DTCParam {

    public enum BusType {
        OBD_II("1"),
        J1708("2"),
        J1939("4"),
        UNKNOWN("0");

        final String value;
        BusType(String val) { value = val; }

        /**
         * The match ignores case, and null or any unmatched text gives UNKNOWN; for example, "4"
         * gives J1939 and "3" gives UNKNOWN.
         */
        public static BusType fromString(String str) {
            if (str != null) {
                for(BusType e : BusType.values()) {
                    if(str.equalsIgnoreCase(e.value)) {
                        return e;
                    }
                }
            }

            return UNKNOWN;
        }

        @Override public String toString() { return value; }
    }

    public final Integer version;
    public final Boolean mil;
    public final BusType busType;
    public final ArrayList<String> codes;

    public DTCParam() {
        this.version = 0;
        this.mil = null;
        this.busType = BusType.UNKNOWN;
        this.codes = new ArrayList();
    }

    /**
     * For example, "1,1,4,2,P0100,P0200" gives version 1, mil true, bus J1939 and codes [P0200,
     * P0100], because the loop adds codes from last to first. Tokens beyond the count are ignored,
     * a negative count leaves codes empty, and non-numeric version or count fields throw
     * NumberFormatException.
     */
    public DTCParam(String str) {
        String[] values =  str.split(",");
        if(values.length < 4)
            throw new IllegalArgumentException("Invalid DTC format, less than 4 tokens");

        this.version = Integer.parseInt(values[0]);
        this.mil = values[1].equals("1");
        this.busType = BusType.fromString(values[2]);
        this.codes = new ArrayList();
        Integer count = Integer.parseInt(values[3]);
        if(count > values.length - 4)
            throw new IllegalArgumentException("Invalid DTC format, code count exceeds tokens");
        for(Integer i = count - 1; i >= 0; i--)
            this.codes.add(values[i+4]);
    }

    /**
     * Every code is followed by a comma, and mil prints as "null" for a report built with the
     * no-arg constructor.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("v=" + version);
        sb.append(",");
        sb.append("mil="); sb.append(mil);
        sb.append(",");
        sb.append("bus="); sb.append(busType.name());
        sb.append(",");
        sb.append("codes:");
        for(String e : codes) {
            sb.append(e);
            sb.append(",");
        }

        return sb.toString();
    }
}
