package com.norvirel.auriga.booking.ws;

import com.norvirel.auriga.booking.ksoap.model.RegisteredPOJOToSoapTranslators;
import com.norvirel.auriga.booking.ksoap.model.RegisteredSoapToPOJOTranslators;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;

import java.lang.reflect.Array;

import org.ksoap2.serialization.SoapObject;

/**
 * This class contains some helper methods.
 * Get SOAP object for a POJO of the model, or POJO for a SOAP object, or POJO array for a soap object.
 * If you add a new POJO/Soap model, declare a translator that can translate it, or cannot do
 * anything, and no SOAP model will be generated for it, so it's critical to share this adding and
 * ensure that all operation perform fluently even with the new ones.
 */
public class Translator {

    /**
     * @param soapObject this is the content we try to parse the POJO model for
     * @param clazz POJO class what we want to get out.
     * @param <T> Declare only PJO types, all the other exception
     * @return new POJO model from the SOAP object
     * @throws AurigaWebserviceXMLException
     */
    @SuppressWarnings("unchecked")
    static public <T> T getPOJO(Object soapObject, Class<T> clazz) throws AurigaWebserviceXMLException {
        // A null input gives null without any lookup. Any exception from the translator lookup or
        // from parsing becomes AurigaWebserviceXMLException, so callers see one error type for all
        // of them.
        try {
            return soapObject == null ? null : (T) RegisteredSoapToPOJOTranslators.getTranslatorForClass(clazz).parse(
                    soapObject);
        } catch (Exception e) {
            throw new AurigaWebserviceXMLException();
        }
    }

    /**
     * @param object
     * @return A SOAP model, in general used in the cases where the ws method implemented uses some object type as parameter.
     * @throws AurigaWebserviceXMLException
     */
    static public Object getSOAP(Object object) throws AurigaWebserviceXMLException {
        if (object == null) {
            return null;
        } else {
            // The translator is chosen by the object's runtime class, not by the declared
            // parameter type.
            Class clazz = object.getClass();
            try {
                // Any failure in lookup or translation becomes AurigaWebserviceXMLException.
                return RegisteredPOJOToSoapTranslators.getTranslatorForClass(clazz).getSoap(object, AurigaConstants.NAMESPACE);
            } catch (Exception e) {
                throw new AurigaWebserviceXMLException();
            }
        }
    }

    /**
     * If we know that we have an Array of the custom type, we can get it this way out of the SoapObject.
     * @param arrayOfType
     * @param clazz
     * @throws AurigaWebserviceXMLException
     */
    @SuppressWarnings("unchecked")
    static public <T> T[] getPOJOArray(SoapObject arrayOfType, Class<T> clazz) throws AurigaWebserviceXMLException {
        // Each child property becomes one element, in the same order. An object with 0 properties
        // gives an empty array, and a null child stays null in the result.
        int propCount = arrayOfType.getPropertyCount();
        // Array.newInstance creates a real array of clazz, so the T[] cast holds at runtime.
        T[] result = (T[]) Array.newInstance(clazz, propCount);
        for (int i = 0; i < propCount; i++) {
            result[i] = getPOJO(arrayOfType.getProperty(i), clazz);
        }
        return result;
    }
}
