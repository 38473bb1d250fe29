// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive: a text-only element of an answer.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String text;

    SoapPrimitive(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
