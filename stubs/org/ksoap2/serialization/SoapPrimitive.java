// Stand-in for ksoap2-android's SoapPrimitive (org.ksoap2.serialization, not served by the Maven registry):
// a simple value of a SOAP reply (an element holding only text); toString() is that text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
