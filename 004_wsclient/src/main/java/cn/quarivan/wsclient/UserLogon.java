/*
 * Holds the arguments of the UserLogon call, bound by JAXB through field access: two strings, then
 * an int.
 */
package cn.quarivan.wsclient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserLogon")
public class UserLogon {
    protected String arg0;
    protected String arg1;
    protected int arg2;
}
