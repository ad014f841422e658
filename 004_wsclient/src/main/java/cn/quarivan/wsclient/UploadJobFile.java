/*
 * Holds the arguments of the UploadJobFile call, bound by JAXB through field access: a string, an
 * int, then another string.
 */
package cn.quarivan.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UploadJobFile")
public class UploadJobFile {
    protected String arg0;
    protected int arg1;
    protected String arg2;
}
