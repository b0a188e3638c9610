// Stand-in for ksoap2-android's SoapEnvelope (org.ksoap2, not served by the Maven registry): a SOAP message
// envelope of a given SOAP version, with the object sent in its body (bodyOut) and the one received
// (bodyIn: the parsed reply, or a SoapFault).
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
