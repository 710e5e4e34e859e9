/*
 * Stand-in for ksoap2-android, which no registry here serves: one named parameter of a SOAP call.
 * Only the members this app calls.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
    }
}
