// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo: a named value of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;
    Object type;
    // the element's namespace; null means the parent's namespace (dotNet) or none
    String namespace;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
