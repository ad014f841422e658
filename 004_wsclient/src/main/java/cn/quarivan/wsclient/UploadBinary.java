/*
 * Holds the arguments of the uploadBinary call: a string, an int and a DataHandler. JAXB types the
 * DataHandler's content as application/octet-stream binary.
 */
package cn.quarivan.wsclient;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uploadBinary")
public class UploadBinary {
    protected String arg0;
    protected int arg1;
    @XmlMimeType("application/octet-stream")
    protected DataHandler arg2;
}
