/*
 * Stand-in for ksoap2-android, which no registry here serves: a SOAP 1.1 envelope that writes the
 * request's body and reads the result out of the answer's body. Only the members this app calls.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class SoapSerializationEnvelope {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** .NET services want the parameters in the method's namespace. */
    public boolean dotNet;
    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object request) {
        this.request = (SoapObject) request;
    }

    public Object getResponse() {
        return response;
    }

    public String write() throws IOException {
        XmlSerializer out = Xml.newSerializer();
        StringWriter text = new StringWriter();
        out.setOutput(text);
        out.startDocument("utf-8", null);
        out.setPrefix("soap", ENV);
        out.startTag(ENV, "Envelope").startTag(ENV, "Body");
        out.setPrefix(dotNet ? "" : "n0", request.namespace);
        out.startTag(request.namespace, request.name);
        String childNamespace = dotNet ? request.namespace : "";
        for (PropertyInfo p : request.properties)
            out.startTag(childNamespace, p.name).text(String.valueOf(p.value)).endTag(childNamespace, p.name);
        out.endTag(request.namespace, request.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
        out.endDocument();
        return text.toString();
    }

    /**
     * Reads the answer: the text of the first element inside the method's response element, or a
     * fault, which is thrown.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        response = null;
        int depth = 0;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals("Body"))
                depth = parser.getDepth();
            else if (depth > 0 && parser.getName().equals("faultstring"))
                throw new IOException("SOAP fault: " + parser.nextText());
            else if (depth > 0 && parser.getDepth() == depth + 2) {
                response = parser.nextText();
                return;
            }
        }
    }
}
