/*
 * Stand-in for the backend of the app (test and development use only): SOAP part of the server
 * stand-in. Reads a SOAP 1.1 or 1.2 request (the operation element in the Body and its
 * parameters, matched by local name whatever prefixes and namespaces the client uses) and
 * writes the replies: the .NET ASMX form <MethodResponse xmlns="http://tempuri.org/">
 * <MethodResult>text</MethodResult></MethodResponse> and SOAP faults.
 */
package server;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SoapMessage {

    static final String SOAP11_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP12_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";
    static final String TEMPURI_NAMESPACE = "http://tempuri.org/";

    private final String envelopeNamespace;
    private final Element operation;

    private SoapMessage(String envelopeNamespace, Element operation) {
        this.envelopeNamespace = envelopeNamespace;
        this.operation = operation;
    }

    /**
     * Parses a request envelope. Throws IllegalArgumentException when the body is not a SOAP
     * envelope with an operation element in its Body.
     */
    static SoapMessage parse(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new ByteArrayInputStream(body));

        Element envelope = document.getDocumentElement();
        if (envelope == null || !"Envelope".equals(localName(envelope))) {
            throw new IllegalArgumentException("The request is not a SOAP envelope");
        }
        Element soapBody = firstChild(envelope, "Body");
        if (soapBody == null) {
            throw new IllegalArgumentException("The SOAP envelope has no Body");
        }
        Element operation = firstChildElement(soapBody);
        if (operation == null) {
            throw new IllegalArgumentException("The SOAP Body has no operation");
        }
        String namespace = envelope.getNamespaceURI() != null ? envelope.getNamespaceURI() : SOAP11_NAMESPACE;
        return new SoapMessage(namespace, operation);
    }

    String getEnvelopeNamespace() {
        return envelopeNamespace;
    }

    boolean isSoap12() {
        return SOAP12_NAMESPACE.equals(envelopeNamespace);
    }

    String getMethod() {
        return localName(operation);
    }

    Element getOperation() {
        return operation;
    }

    /** Text of parameter name of the operation, "" when it was not sent. */
    String text(String name) {
        return text(operation, name);
    }

    boolean has(String name) {
        return firstChild(operation, name) != null;
    }

    int intValue(String name) {
        String value = text(name).trim();
        return value.length() > 0 ? Integer.parseInt(value) : 0;
    }

    long longValue(String name) {
        String value = text(name).trim();
        return value.length() > 0 ? Long.parseLong(value) : 0L;
    }

    /** Parameter name sent as base64 (a byte[] property), decoded; empty when it was not sent. */
    byte[] bytes(String name) {
        return decodeBase64(text(name));
    }

    static byte[] decodeBase64(String value) {
        if (value == null || value.trim().length() == 0) {
            return new byte[0];
        }
        return Base64.getMimeDecoder().decode(value.trim());
    }

    /** Text of the child element name (local name, surrounding spaces ignored) of parent, "" when absent. */
    static String text(Element parent, String name) {
        Element child = firstChild(parent, name);
        return child != null ? child.getTextContent() : "";
    }

    static Element firstChild(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(localName((Element) node))) {
                return (Element) node;
            }
        }
        return null;
    }

    static Element firstChildElement(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) node;
            }
        }
        return null;
    }

    static String localName(Element element) {
        String name = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
        int colon = name.indexOf(':');
        if (colon >= 0) {
            name = name.substring(colon + 1);
        }
        return name.trim();
    }

    /** SOAP 1.1 reply of an ASMX method that returns result (a string, number or boolean). */
    static String response(String method, String result) {
        // This reply is always a SOAP 1.1 envelope, even when the request came in SOAP 1.2 (see
        // isSoap12). An ASMX service instead answers a SOAP 1.2 request with a SOAP 1.2 envelope.
        // A client that checks the reply's envelope version will therefore see a difference here.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP11_NAMESPACE + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>"
                + "<" + method + "Response xmlns=\"" + TEMPURI_NAMESPACE + "\">"
                + "<" + method + "Result>" + escape(result) + "</" + method + "Result>"
                + "</" + method + "Response>"
                + "</soap:Body>"
                + "</soap:Envelope>";
    }

    /** SOAP 1.1 reply of an ASMX method without a result. */
    static String voidResponse(String method) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP11_NAMESPACE + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>"
                + "<" + method + "Response xmlns=\"" + TEMPURI_NAMESPACE + "\" />"
                + "</soap:Body>"
                + "</soap:Envelope>";
    }

    /** Fault in the SOAP version of envelopeNamespace; senderFault: the request was wrong. */
    static String fault(String envelopeNamespace, boolean senderFault, String message) {
        String text = escape(message != null ? message : "Server error");
        if (SOAP12_NAMESPACE.equals(envelopeNamespace)) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<s:Envelope xmlns:s=\"" + SOAP12_NAMESPACE + "\">"
                    + "<s:Body><s:Fault>"
                    + "<s:Code><s:Value>" + (senderFault ? "s:Sender" : "s:Receiver") + "</s:Value></s:Code>"
                    + "<s:Reason><s:Text xml:lang=\"en\">" + text + "</s:Text></s:Reason>"
                    + "</s:Fault></s:Body>"
                    + "</s:Envelope>";
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP11_NAMESPACE + "\">"
                + "<soap:Body><soap:Fault>"
                + "<faultcode>" + (senderFault ? "soap:Client" : "soap:Server") + "</faultcode>"
                + "<faultstring>" + text + "</faultstring>"
                + "<detail />"
                + "</soap:Fault></soap:Body>"
                + "</soap:Envelope>";
    }

    static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\r':
                    builder.append("&#13;");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }
}
