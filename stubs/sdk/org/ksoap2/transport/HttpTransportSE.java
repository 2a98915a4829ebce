/*
 * Stand-in for ksoap2, which no registry here serves: POSTs the envelope with HttpURLConnection and
 * parses the answer into SoapObjects.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    public boolean debug;
    public String requestDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String request = envelope.write();
        if (debug) {
            requestDump = request;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        OutputStream out = connection.getOutputStream();
        out.write(request.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "UTF-8");
            // on to the Body, then its response element
            int event;
            while ((event = parser.next()) != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
                if (event == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("no SOAP Body");
                }
            }
            parser.nextTag();
            // A Fault element is stored like any other response, where ksoap2 turns it into a
            // SoapFault that getResponse throws.
            envelope.bodyIn = read(parser);
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    /**
     * Reads the element the parser stands on: its text when it has no children, else a SoapObject;
     * an empty element is an empty SoapObject, which prints anyType{}.
     */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean children = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                children = true;
                object.addProperty(parser.getName(), read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (!children && text.length() == 0) {
            return new SoapObject(parser.getNamespace(), "anyType");
        }
        // Leaf text comes back as a plain String, where ksoap2 gives a SoapPrimitive.
        return children ? object : text.toString();
    }
}
