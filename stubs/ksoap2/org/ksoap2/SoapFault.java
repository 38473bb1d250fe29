// Stand-in for ksoap2's org.ksoap2.SoapFault: a SOAP Fault answer, thrown by getResponse().
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultString) {
        super(faultString);
    }
}
