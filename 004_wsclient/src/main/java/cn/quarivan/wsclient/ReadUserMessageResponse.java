/*
 * Holds the string result of ReadUserMessage; the field is bound to the XML element named return,
 * a Java keyword.
 */
package cn.quarivan.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReadUserMessageResponse")
public class ReadUserMessageResponse {
    @XmlElement(name = "return")
    protected String _return;
}
