/**
 * Gives this package's JAXB classes the service's XML namespace by default.
 */
@XmlSchema(namespace = "http://wssvr.quarivan.cn/")
package cn.quarivan.wsclient;

import javax.xml.bind.annotation.XmlSchema;
