// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SOAP 1.1
// request and keeps the parsed answer.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    // true: child values are written in their parent's namespace, as .NET services want
    public boolean dotNet;

    private Object bodyOut;
    // the answer: a SoapObject or a SoapFault
    private Object bodyIn;

    // only SOAP 1.1 is spoken, whatever the version
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject result = (SoapObject) bodyIn;
        if (result == null || result.getPropertyCount() == 0) {
            return null;
        }
        if (result.getPropertyCount() == 1) {
            return result.getProperty(0);
        }
        Vector<Object> values = new Vector<Object>();
        for (int i = 0; i < result.getPropertyCount(); i++) {
            values.add(result.getProperty(i));
        }
        return values;
    }

    // used by HttpTransportSE: the request document
    public byte[] createRequest() {
        SoapObject out = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        // Unlike ksoap2, which also declares the schema-instance and encoding namespaces on the
        // Envelope and writes a type attribute on each value unless implicit types are set, this
        // stub writes bare elements holding only text.
        writeElement(sb, out.name, out.namespace, out, "");
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void writeElement(StringBuilder sb, String name, String namespace, Object value, String defaultNamespace) {
        sb.append('<').append(name);
        if (!namespace.equals(defaultNamespace)) {
            sb.append(" xmlns=\"").append(escape(namespace)).append('"');
        }
        sb.append('>');
        if (value instanceof SoapObject) {
            for (PropertyInfo property : ((SoapObject) value).properties) {
                String childNamespace = property.namespace != null ? property.namespace : dotNet ? namespace : "";
                writeElement(sb, property.name, childNamespace, property.value, namespace);
            }
        } else if (value != null) {
            sb.append(escape(value.toString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // used by HttpTransportSE: reads the answer document
    public void parseResponse(InputStream in) throws IOException {
        Element body = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            if (ENV.equals(root.getNamespaceURI()) && "Envelope".equals(root.getLocalName())) {
                body = firstChild(root, "Body");
            }
        } catch (Exception e) {
            throw new IOException("bad SOAP answer: " + e, e);
        }
        if (body == null || !ENV.equals(body.getNamespaceURI())) {
            throw new IOException("bad SOAP answer: no Envelope/Body");
        }
        Element result = firstChild(body, null);
        if (result == null) {
            bodyIn = null;
        } else if (ENV.equals(result.getNamespaceURI()) && "Fault".equals(result.getLocalName())) {
            Element faultString = firstChild(result, "faultstring");
            // ksoap2's SoapFault also keeps faultcode, faultactor and detail; this stub keeps only
            // the faultstring text, and uses "SOAP Fault" when that element is missing.
            bodyIn = new SoapFault(faultString != null ? faultString.getTextContent() : "SOAP Fault");
        } else {
            bodyIn = readObject(result);
        }
    }

    // an element with element children is a SoapObject, any other a SoapPrimitive of its text
    private static Object read(Element element) {
        // Unlike ksoap2, this stub reads no xsi:type, xsi:nil or href/id references, so a nil
        // element becomes a SoapPrimitive of empty text rather than null.
        if (firstChild(element, null) == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        return readObject(element);
    }

    private static SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI() != null ? element.getNamespaceURI() : "", element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                object.addProperty(n.getLocalName(), read((Element) n));
            }
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
