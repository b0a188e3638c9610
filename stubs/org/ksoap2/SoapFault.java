// Stand-in for ksoap2-android's SoapFault (org.ksoap2, not served by the Maven registry): the Fault a SOAP
// service replied with, raised as an IOException whose message is the fault string.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;
    public Object detail;

    public SoapFault(String faultcode, String faultstring, String faultactor, Object detail) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.faultactor = faultactor;
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
