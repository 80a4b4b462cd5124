// Stand-in for ksoap2's SoapEnvelope: holds the parsed reply body of one SOAP 1.1 call.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in writes and reads. */
    public static final int VER11 = 110;

    /** After a call: the first Body child, as a SoapObject/SoapPrimitive tree, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("only SOAP 1.1 is supported");
        }
    }
}
