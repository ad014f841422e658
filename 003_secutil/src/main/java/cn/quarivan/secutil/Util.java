package cn.quarivan.secutil;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Util {
	public static String hostIP = null;
	public static String hostName = null;
	public static String hostMac = null;

	/**
	 * IP (a non-loopback IPv4 address where there is one), host name and MAC of this machine
	 * @return {IP, host name, MAC}, also kept in hostIP, hostName, hostMac
	 */
	public static String[] getIPHost() {
		// These are kept when no non-loopback interface that is up has an IPv4 address.
		String ip = "127.0.0.1", mac = "";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isLoopback() || !ni.isUp())
					continue;
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// Only the first IPv4 address is taken; once ip changes, later addresses are
					// skipped. Its interface supplies the MAC, e.g. bytes 0x00, 0x1A give "00-1A".
					if (addr instanceof Inet4Address && ip.equals("127.0.0.1")) {
						ip = addr.getHostAddress();
						byte[] hw = ni.getHardwareAddress();
						StringBuilder sb = new StringBuilder();
						for (int i = 0; hw != null && i < hw.length; i++)
							sb.append(String.format(i == 0 ? "%02X" : "-%02X", hw[i]));
						mac = sb.toString();
					}
				}
			}
		} catch (Exception e) {
			// Whatever was found before the exception is kept.
			System.out.println("getIPHost: " + e.getMessage());
		}
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "localhost";
		}
		// The statics are overwritten on every call.
		hostIP = ip;
		hostName = host;
		hostMac = mac;
		return new String[]{ip, host, mac};
	}

	/**
	 * GET (data is null) or POST data to url
	 * @return the reply body, or "Error: ..." on any failure
	 */
	public static String requestHttpData(String url, String contentType, String data) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			if (data != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// SOAP 1.1 requests carry a SOAPAction header; an empty quoted value is sent.
				conn.setRequestProperty("SOAPAction", "\"\"");
				OutputStream os = conn.getOutputStream();
				os.write(data.getBytes(StandardCharsets.UTF_8));
				os.close();
			}
			int code = conn.getResponseCode();
			// getErrorStream may be null, which gives an empty body.
			InputStream is = (code < 400) ? conn.getInputStream() : conn.getErrorStream();
			String body = (is == null) ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8);
			conn.disconnect();
			// A fault body on an error status is passed through, so callWebSvc can read its
			// faultstring.
			if (code >= 400 && !body.contains("Fault>"))
				return "Error: HTTP " + code + " " + url;
			return body;
		} catch (Exception e) {
			// Callers detect failure by the "Error: " prefix.
			return "Error: " + e;
		}
	}

	private static String xmlEscape(String s) {
		// & is replaced first; otherwise the & of each &lt;, &gt; and &quot; would be escaped
		// again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element findElement(Document doc, String localName) {
		// "*" matches any namespace, so an element is found by its local name whatever prefix the
		// reply uses.
		NodeList nl = doc.getElementsByTagNameNS("*", localName);
		return (nl.getLength() == 0) ? null : (Element) nl.item(0);
	}

	/**
	 * SOAP 1.1 document/literal call of func in namespace ns, one unqualified child per name
	 * @return the text of the reply's retField element, null when it has none, "Error: ..." on a fault
	 */
	public static String callWebSvc(String url, String ns, String func, String retField, String[] names, String[] values) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		sb.append(String.format("<ns1:%s xmlns:ns1=\"%s\">", func, ns));
		for (int i = 0; i < names.length; i++) {
			// A null value leaves out its element entirely.
			if (values[i] == null)
				continue;
			// several fields may come as one name and one value, each joined by "\n"
			String[] fields = names[i].split("\n"), vals = values[i].split("\n", fields.length);
			for (int k = 0; k < fields.length && k < vals.length; k++)
				sb.append(String.format("<%s>%s</%s>", fields[k], xmlEscape(vals[k]), fields[k]));
		}
		sb.append(String.format("</ns1:%s></soap:Body></soap:Envelope>", func));
		String reply = requestHttpData(url, "text/xml;charset=UTF-8", sb.toString());
		if (reply.startsWith("Error: "))
			return reply;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Needed for getElementsByTagNameNS to match namespaced elements.
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
			Element fault = findElement(doc, "Fault");
			if (fault != null) {
				Element fs = findElement(doc, "faultstring");
				return "Error: " + func + " " + (fs == null ? fault.getTextContent() : fs.getTextContent());
			}
			Element ret = findElement(doc, retField);
			// Returns the first element with that local name anywhere in the reply.
			return (ret == null) ? null : ret.getTextContent();
		} catch (Exception e) {
			return "Error: " + func + " " + e.getMessage();
		}
	}

	/**
	 * @return true when another running process's command line contains appName
	 */
	public static boolean isAppRunning(String appName) {
		long self = ProcessHandle.current().pid();
		// A plain substring test. A process whose command line cannot be read counts as not
		// matching.
		return ProcessHandle.allProcesses().anyMatch(p -> p.pid() != self
				&& p.info().commandLine().map(c -> c.contains(appName)).orElse(false));
	}

	/**
	 * @param keys comma-separated paths below the root element, e.g. "app/TmpPath,database/type"
	 * @return their texts in that order (null for a missing one); null when the file can't be read
	 */
	public static String[] loadXml(String path, String keys) {
		Element root;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities are not resolved while parsing.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			root = dbf.newDocumentBuilder().parse(new File(path)).getDocumentElement();
		} catch (Exception e) {
			System.out.println("loadXml " + path + ": " + e.getMessage());
			return null;
		}
		String[] ks = keys.split(",");
		String[] vals = new String[ks.length];
		for (int i = 0; i < ks.length; i++) {
			Node nd = root;
			for (String name : ks[i].trim().split("/")) {
				Node child = null;
				// The first child with that name is used at each step; a missing step makes the
				// whole value null.
				for (Node c = (nd == null) ? null : nd.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName())) {
						child = c;
						break;
					}
				}
				nd = child;
			}
			// The text of all descendants, trimmed.
			vals[i] = (nd == null) ? null : nd.getTextContent().trim();
		}
		return vals;
	}

	/**
	 * @return the UTF-8 text of the file, null when it is missing
	 */
	public static String loadTxtFile(String path) {
		try {
			// Any read failure gives null, not only a missing file.
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * put each key of a JSON object text into map
	 * @return how many keys; 0 for null or bad text
	 */
	public static int loadConfig(String json, HashMap<String, Object> map) {
		JSONObject jo;
		try {
			jo = JSONObject.parseObject(json);
		} catch (Exception e) {
			return 0;
		}
		if (jo == null)
			return 0;
		// Keys already in map are overwritten; other entries stay.
		map.putAll(jo);
		return jo.size();
	}

	public static String getCmdOutput(String[] cmd) {
		return getCmdOutput(cmd, 0, false);
	}

	/**
	 * run cmd and return what it printed (stdout and stderr)
	 * @param seconds wait at most this long (0: until it ends)
	 * @param bKill end the command when it is still running after seconds
	 */
	public static String getCmdOutput(String[] cmd, int seconds, boolean bKill) {
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The pipe is drained while the command runs. Otherwise a command with large output
			// could block on a full pipe and waitFor would not return.
			Thread reader = new Thread(() -> {
				try {
					p.getInputStream().transferTo(out);
				} catch (Exception e) {
					// the command ended or was ended
				}
			});
			reader.start();
			if (seconds > 0) {
				// Without bKill, a command that runs past seconds keeps running and the output
				// read so far is returned.
				if (!p.waitFor(seconds, TimeUnit.SECONDS) && bKill)
					p.destroyForcibly();
				reader.join(1000);
			} else {
				p.waitFor();
				reader.join();
			}
			return out.toString(StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "Error: " + e.getMessage();
		}
	}

	private static String toHex(byte[] bs) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bs)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/**
	 * @return lower-case hex MD5 of the UTF-8 bytes of str
	 */
	public static String getMD5(String str) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return lower-case hex MD5 of the file, null when it can't be read
	 */
	public static String getFileMD5(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
			return toHex(md.digest());
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] hexStr2ByteArray(String hex) {
		// An odd last character is ignored, e.g. "abc" gives {0xab}; a non-hex pair throws
		// NumberFormatException.
		byte[] bs = new byte[hex.length() / 2];
		for (int i = 0; i < bs.length; i++)
			bs[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return bs;
	}

	public static boolean isInteger(String s) {
		return Constant.INT_PATTERN.matcher(s).matches();
	}

	/**
	 * @param time "yyyy-MM-dd HH:mm:ss", a trailing fraction allowed
	 * @return sign of (time + minutes) - now
	 */
	public static int timeCompareToNow(String time, int minutes) {
		try {
			// Only the first 19 chars are parsed, in the local time zone. Text that is too short
			// or unparsable gives -1, the same as a past time.
			long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.substring(0, 19)).getTime();
			// The long constant keeps minutes × 60000 from overflowing int.
			return Long.signum(t + minutes * 60000L - System.currentTimeMillis());
		} catch (Exception e) {
			return -1;
		}
	}

	public static Object getMapNoCase(Map<String, Object> map, String key) {
		// A linear scan; among keys that differ only in case, the first in iteration order wins.
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key))
				return e.getValue();
		}
		return null;
	}
}
