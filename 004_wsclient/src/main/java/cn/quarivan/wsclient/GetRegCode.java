/*
 * Holds the single string argument arg0 of the GetRegCode call, bound by JAXB through field
 * access.
 */
package cn.quarivan.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetRegCode")
public class GetRegCode {
    protected String arg0;
}
