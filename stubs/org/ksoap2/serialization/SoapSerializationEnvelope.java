// Stand-in for ksoap2-android's SoapSerializationEnvelope (org.ksoap2.serialization, not served by the Maven
// registry): writes the request SoapObject set with setOutputSoapObject as a SOAP 1.1 envelope (method
// element with one child element per property) and parses the service's reply envelope into bodyIn:
// elements holding only text become SoapPrimitives, elements with child elements SoapObjects, and a
// Fault becomes a SoapFault, which getResponse() raises.
//  - dotNet: the method element declares its namespace as the default one, so that its property
//    elements are in the same namespace (as .NET services expect); otherwise it is prefixed and its
//    property elements carry no namespace.
//  - implicitTypes: no xsi:type attribute is written on property elements.
//  - addAdornments: the method element carries id="o0" and c:root="1".
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    public boolean implicitTypes;
    private boolean addAdornments = true;
    private MarshalBase64 marshalBase64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean value) {
        addAdornments = value;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    void setMarshalBase64(MarshalBase64 marshal) {
        marshalBase64 = marshal;
    }

    /**
     * The result of the call: the single value inside the reply's response element (a SoapPrimitive
     * for a text result, a SoapObject for a structured one), a Vector of them when there are several,
     * or null when the reply carries none.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> results = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            results.add(body.getProperty(i));
        }
        return results;
    }

    // region writing

    /**
     * Appends the request envelope (without XML declaration) to out.
     */
    public void write(StringBuilder out) {
        out.append("<v:Envelope xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC)
                .append("\" xmlns:v=\"").append(ENV).append("\">");
        out.append("<v:Header />");
        out.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            writeMethod(out, (SoapObject) bodyOut);
        }
        out.append("</v:Body>");
        out.append("</v:Envelope>");
    }

    private void writeMethod(StringBuilder out, SoapObject method) {
        String tag = dotNet ? method.getName() : "n0:" + method.getName();
        out.append('<').append(tag);
        if (addAdornments) {
            out.append(" id=\"o0\" c:root=\"1\"");
        }
        if (dotNet) {
            out.append(" xmlns=\"").append(escape(method.getNamespace())).append('"');
        } else {
            out.append(" xmlns:n0=\"").append(escape(method.getNamespace())).append('"');
        }
        out.append('>');
        writeProperties(out, method);
        out.append("</").append(tag).append('>');
    }

    private void writeProperties(StringBuilder out, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            writeProperty(out, object.getPropertyName(i), object.getProperty(i));
        }
    }

    private void writeProperty(StringBuilder out, String name, Object value) {
        out.append('<').append(name);
        if (value == null) {
            out.append(" i:nil=\"true\" />");
            return;
        }
        if (value instanceof SoapObject) {
            out.append('>');
            writeProperties(out, (SoapObject) value);
        } else if (value instanceof byte[]) {
            if (marshalBase64 == null) {
                throw new IllegalArgumentException("Cannot serialize byte[] property " + name + ": MarshalBase64 is not registered");
            }
            if (!implicitTypes) {
                out.append(" i:type=\"d:base64Binary\"");
            }
            out.append('>').append(marshalBase64.writeInstance((byte[]) value));
        } else {
            if (!implicitTypes) {
                out.append(" i:type=\"").append(xsdType(value)).append('"');
            }
            out.append('>').append(escape(value.toString()));
        }
        out.append("</").append(name).append('>');
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "d:int";
        } else if (value instanceof Long) {
            return "d:long";
        } else if (value instanceof Boolean) {
            return "d:boolean";
        } else if (value instanceof Double) {
            return "d:double";
        } else if (value instanceof Float) {
            return "d:float";
        }
        return "d:string";
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    // endregion

    // region parsing

    /**
     * Reads a reply envelope from the parser (namespace processing on, positioned before the
     * Envelope element) and sets bodyIn.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP envelope in the reply");
            }
            event = parser.next();
        }
        if (!"Envelope".equals(parser.getName())) {
            throw new XmlPullParserException("Expected a SOAP Envelope, found " + parser.getName(), parser, null);
        }
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Body".equals(parser.getName())) {
                parseBody(parser);
            } else {
                skip(parser);
            }
        }
    }

    private void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (bodyIn != null) {
                skip(parser);
            } else if ("Fault".equals(parser.getName())) {
                bodyIn = parseFault(parser);
            } else {
                bodyIn = readElement(parser);
            }
        }
    }

    private SoapFault parseFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String string = null;
        String actor = null;
        Object detail = null;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Object value = readElement(parser);
            if ("faultcode".equals(name)) {
                code = value != null ? value.toString() : null;
            } else if ("faultstring".equals(name)) {
                string = value != null ? value.toString() : null;
            } else if ("faultactor".equals(name)) {
                actor = value != null ? value.toString() : null;
            } else if ("detail".equals(name)) {
                detail = value;
            }
        }
        return new SoapFault(code, string, actor, detail);
    }

    /**
     * Reads the element the parser is on (through its end tag): a SoapObject when it has child
     * elements, null when it is marked xsi:nil, otherwise a SoapPrimitive with its text.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null) {
            return object;
        }
        if (nil) {
            return null;
        }
        return new SoapPrimitive(text.toString());
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the reply");
            }
        }
    }

    // endregion
}
