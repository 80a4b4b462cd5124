/*
 * Builds a SOAP 1.1 request envelope for one web-service method. The constructor creates the
 * request SoapObject and installs it as the outgoing body, and setManyProperties fills it with
 * parameters. readInstance returns null for every incoming element, so no typed objects are built
 * from responses.
 */
package com.norvirel.auriga.booking.ksoap;

import java.io.IOException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AurigaSoapEnvelope extends SoapSerializationEnvelope {

	private SoapObject request;
	private String methodName;

	public AurigaSoapEnvelope(String nameSpace, String methodName) {
		super(SoapEnvelope.VER11);
		this.methodName = methodName;
		request = new SoapObject(nameSpace, methodName);
		// These three flags set how ksoap2 writes the body; implicitTypes in particular leaves
		// xsi:type attributes off the written properties.
		dotNet = false;
		setOutputSoapObject(request);
		implicitTypes = true;
		addAdornments = false;
	}

	/**
	 * A null map is ignored. Properties are appended in the map's key iteration order, so pass a
	 * LinkedHashMap when the order matters.
	 */
	public void setManyProperties(Map<String, Object> params) {
		if (params != null) {
			for (String key : params.keySet()) {
				request.addProperty(key, params.get(key));
			}
		}
	}

	@Override
	public final Object readInstance(XmlPullParser reader, String namespace, String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		return null; // Returned webservice objects are not deserialized.
	}

	/**
	 * Returns the method name.
	 */
	public String getMethodName() {
		return methodName;
	}

}
