// Stand-in for ksoap2's PropertyInfo: a named (or unnamed) value inside a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    /** The element name: the set name, else the value's own name (null if neither is known). */
    String elementName() {
        if (name != null) {
            return name;
        }
        if (value instanceof SoapObject) {
            return ((SoapObject) value).getName();
        }
        if (value instanceof SoapPrimitive) {
            return ((SoapPrimitive) value).getName();
        }
        return null;
    }
}
