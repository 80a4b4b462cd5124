// Stand-in for ksoap2's SoapSerializationEnvelope: writes the request SoapObject as a SOAP 1.1
// envelope and parses the reply body into SoapObject / SoapPrimitive trees or a SoapFault.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /*
     * The project sets dotNet=false, implicitTypes=true, addAdornments=false; that is the one form
     * written here: no xsi:type attributes, no id/root adornments, no .NET wrapping.
     */
    public boolean dotNet;
    public boolean implicitTypes;
    public boolean addAdornments;

    /** The request body: written as the single child of soap:Body. */
    public Object bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Called by the reply parser for every element, with the parser on its START_TAG. A non-null
     * result is taken as the element's value, and the parser must then be left on its END_TAG;
     * null lets the element be parsed generically. expected is always null here.
     */
    public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException {
        return null;
    }

    // ---- writing ----

    /** The whole request document. */
    public String writeRequest() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\">");
        out.append("<soap:Body>");
        writeElement(out, body.getName(), body, body.getNamespace(), null);
        out.append("</soap:Body></soap:Envelope>");
        return out.toString();
    }

    /**
     * Writes one element. A SoapObject value's element is in that object's namespace; any other
     * value's element is in the parent's namespace. Namespaces are set as the default namespace
     * wherever they change.
     */
    private void writeElement(StringBuilder out, String name, Object value, String namespace, String inherited) {
        if (value instanceof SoapObject) {
            namespace = ((SoapObject) value).getNamespace();
        }
        if (name == null) {
            name = "item"; // unnamed value without a name of its own
        }
        out.append('<').append(name);
        if (namespace == null ? inherited != null : !namespace.equals(inherited)) {
            out.append(" xmlns=\"").append(escape(namespace == null ? "" : namespace)).append('"');
        }
        if (value == null) {
            out.append(" xsi:nil=\"true\"/>");
            return;
        }
        out.append('>');
        if (value instanceof SoapObject) {
            for (PropertyInfo pi : ((SoapObject) value).properties) {
                writeElement(out, pi.elementName(), pi.value, namespace, namespace);
            }
        } else if (value instanceof Calendar) {
            out.append(IsoDate.dateToString(((Calendar) value).getTime(), IsoDate.DATE_TIME));
        } else if (value instanceof Date) {
            out.append(IsoDate.dateToString((Date) value, IsoDate.DATE_TIME));
        } else {
            out.append(escape(value.toString()));
        }
        out.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- reading ----

    /** Reads a reply document and sets bodyIn to the first Body child (null if Body is empty). */
    public void parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
                    Object child = readElement(parser, true);
                    bodyIn = fault && child instanceof SoapObject ? toFault((SoapObject) child) : child;
                }
                return;
            }
            skip(parser); // soap:Header
        }
        throw new XmlPullParserException("no soap:Body in reply");
    }

    /**
     * Parser on a START_TAG; returns with it on the matching END_TAG. The Body child (top) is
     * always a SoapObject, even when empty; deeper text-only or empty elements are SoapPrimitives.
     */
    private Object readElement(XmlPullParser parser, boolean top) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Object custom = readInstance(parser, namespace, name, null);
        if (custom != null) {
            return custom;
        }
        SoapObject object = top ? new SoapObject(namespace, name) : null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser, false));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of reply");
            }
        }
        return object != null ? object : new SoapPrimitive(namespace, name, text.toString());
    }

    private static SoapFault toFault(SoapObject fault) {
        SoapFault result = new SoapFault();
        result.faultcode = fault.hasProperty("faultcode") ? fault.getPropertyAsString("faultcode") : null;
        result.faultstring = fault.hasProperty("faultstring") ? fault.getPropertyAsString("faultstring") : null;
        return result;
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
                throw new XmlPullParserException("unexpected end of reply");
            }
        }
    }
}
