/*
 * Holds the int result of syncUser; the field is bound to the XML element named return, a Java
 * keyword.
 */
package cn.quarivan.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "syncUserResponse")
public class SyncUserResponse {
    @XmlElement(name = "return")
    protected int _return;
}
