/*
 * Holds the four string arguments arg0 to arg3 of the restdb call, bound by JAXB through field
 * access, in that order.
 */
package cn.quarivan.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "restdb")
public class Restdb {
    protected String arg0;
    protected String arg1;
    protected String arg2;
    protected String arg3;
}
