// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: SOAP 1.1 over an HTTP POST.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

    private static final int TIMEOUT = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    // a Fault answer (HTTP 500) is left in the envelope; any other HTTP error throws IOException
    public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers) throws IOException {
        byte[] request = envelope.createRequest();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setFixedLengthStreamingMode(request.length);
            // ksoap2 also asks for gzip and unzips such an answer; this stub does neither.
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // ksoap2 sends "" as the SOAPAction when soapAction is null; this stub passes the
            // value on as given.
            con.setRequestProperty("SOAPAction", soapAction);
            if (headers != null) {
                for (HeaderProperty header : headers) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = con.getOutputStream();
            out.write(request);
            out.close();

            int status = con.getResponseCode();
            InputStream in;
            if (status / 100 == 2) {
                in = con.getInputStream();
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && con.getErrorStream() != null) {
                in = con.getErrorStream();
            } else {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                envelope.parseResponse(in);
            } finally {
                in.close();
            }
        } finally {
            con.disconnect();
        }
    }
}
