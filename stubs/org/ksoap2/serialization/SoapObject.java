// Stand-in for ksoap2's SoapObject: an XML element with an ordered list of child properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public void addProperty(String name, Object value) {
        PropertyInfo pi = new PropertyInfo();
        pi.name = name;
        pi.value = value;
        properties.add(pi);
    }

    public void addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    public Object getProperty(String name) {
        PropertyInfo pi = find(name);
        if (pi == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return pi.value;
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public String getPropertyAsString(String name) {
        return asString(getProperty(name));
    }

    public String getPropertyAsString(int index) {
        return asString(getProperty(index));
    }

    public int getPropertyCount() {
        return properties.size();
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo pi : properties) {
            // Matches the set name or, when unset, the value's own element name; ksoap2 compares
            // the set name only.
            if (name.equals(pi.elementName())) {
                return pi;
            }
        }
        return null;
    }

    private static String asString(Object value) {
        return value == null ? null : value.toString();
    }
}
