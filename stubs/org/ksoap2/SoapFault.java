// Stand-in for ksoap2's SoapFault: the faultcode and faultstring of a SOAP 1.1 Fault reply.
package org.ksoap2;

public class SoapFault {
    public String faultcode;
    public String faultstring;
}
