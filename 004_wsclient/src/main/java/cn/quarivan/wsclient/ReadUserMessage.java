/*
 * Holds the single string argument arg0 of the ReadUserMessage call, bound by JAXB through field
 * access.
 */
package cn.quarivan.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReadUserMessage")
public class ReadUserMessage {
    protected String arg0;
}
