// Stand-in for ksoap2-android's HttpTransportSE (org.ksoap2.transport, not served by the Maven registry):
// posts a SOAP 1.1 envelope to the service URL over HttpURLConnection (SOAPAction header, text/xml body,
// connect and read timeouts) and parses the reply into the envelope. HTTP 200 replies and HTTP 500
// replies carrying a SOAP Fault are parsed; any other status raises an IOException. With debug on, the
// request and reply texts are kept in requestDump and responseDump.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private static final String USER_AGENT = "ksoap2-android";
    private static final String CONTENT_TYPE_SOAP11 = "text/xml;charset=utf-8";

    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";

    public boolean debug;
    public String requestDump;
    public String responseDump;

    /**
     * @param url     the service endpoint
     * @param timeout connect and read timeout in milliseconds
     */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Text written before the envelope (normally an XML declaration).
     */
    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag != null ? tag : "";
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        StringBuilder request = new StringBuilder(xmlVersionTag);
        soapEnvelope.write(request);
        byte[] requestData = request.toString().getBytes(StandardCharsets.UTF_8);
        requestDump = debug ? request.toString() : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction != null ? soapAction : "") + "\"");
            connection.setRequestProperty("Content-Type", CONTENT_TYPE_SOAP11);
            connection.setFixedLengthStreamingMode(requestData.length);

            OutputStream os = connection.getOutputStream();
            try {
                os.write(requestData);
                os.flush();
            } finally {
                os.close();
            }

            int status = connection.getResponseCode();
            InputStream is = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            byte[] responseData = readAll(is);
            if (debug) {
                responseDump = new String(responseData, StandardCharsets.UTF_8);
            }

            if (status == HttpURLConnection.HTTP_OK) {
                parseResponse(soapEnvelope, responseData);
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && responseData.length > 0) {
                // A SOAP 1.1 service reports a Fault with status 500.
                try {
                    parseResponse(soapEnvelope, responseData);
                } catch (XmlPullParserException e) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
            } else {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void parseResponse(SoapSerializationEnvelope envelope, byte[] data) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new ByteArrayInputStream(data), null);
        envelope.parse(parser);
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (is == null) {
            return bos.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return bos.toByteArray();
    }
}
