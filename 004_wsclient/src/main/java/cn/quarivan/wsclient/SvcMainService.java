/*
 * Builds the JAX-WS client for SvcMainService: construct it with the WSDL's URL, then call
 * getSvcMainPort for a WebSvc proxy bound to port SvcMainPort. The service and port names and
 * NAMESPACE must match the WSDL, or the port cannot be found.
 */
package cn.quarivan.wsclient;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * The main server's SOAP service; its WSDL is read from the URL given.
 */
@WebServiceClient(name = "SvcMainService", targetNamespace = "http://wssvr.quarivan.cn/")
public class SvcMainService extends Service {

    private final static String NAMESPACE = "http://wssvr.quarivan.cn/";

    public SvcMainService(URL wsdlLocation) {
        super(wsdlLocation, new QName(NAMESPACE, "SvcMainService"));
    }

    @WebEndpoint(name = "SvcMainPort")
    public WebSvc getSvcMainPort() {
        return super.getPort(new QName(NAMESPACE, "SvcMainPort"), WebSvc.class);
    }
}
