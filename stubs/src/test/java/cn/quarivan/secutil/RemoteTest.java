package cn.quarivan.secutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.quarivan.stubs.FingerprintStub;
import cn.quarivan.stubs.MainServerStub;
import cn.quarivan.wsclient.SvcMainService;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Timestamp;

import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DBClient and the SOAP client against the main server's stand-in; the fingerprint lookup */
public class RemoteTest {
	static final String[] CONF = Util.loadXml("../svr/Config.xml", "database/type,database/connectstring");
	static Endpoint server;
	static String url;
	static DBClient client;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			url = "http://localhost:" + s.getLocalPort() + "/service";
		}
		server = MainServerStub.start(url, CONF[0], CONF[1]);
		client = new DBClient(url);
		assertEquals(0, client.connectDB());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void dbClientQueriesAndExecutesThroughTheServer() throws Exception {
		String name = "it's " + System.nanoTime();
		Timestamp t = Timestamp.valueOf("2026-03-04 05:06:07");
		assertEquals(1, client.execSql("INSERT INTO SysLog(UserName,LogDate,IsPushed) VALUES(?,?,?)", name, t, 1));
		String[] r = client.queryBySql("SELECT UserName,LogDate,IP FROM SysLog WHERE UserName=? AND LogDate=?", 0, name, t);
		assertEquals(name, r[0]);
		assertTrue(r[1].startsWith("2026-03-04 05:06:07"));
		assertNull(r[2]);
		assertEquals("1", r[3]);
		assertEquals(-1, client.execSql("UPDATE NoSuchTable SET a=1"));
		assertNull(client.queryBySql("SELECT UserName FROM SysLog WHERE UserName='none'"));

		assertTrue(client.getSysSetting("NumStrFormat").startsWith("Prefix=P"));
		String sn = client.generateSerialNumber("<SplFileName /tmp/remote" + System.nanoTime() + ".pdf><Copy 1><Type 0>");
		assertTrue(sn, sn.contains("\"serial\":[\"P"));
		assertTrue(client.restdb("get/SysSettings", "SettingValue", "WHERE SettingName='SelfAudit'").contains("settingvalue"));
		assertNull(client.getProcTask("{\"TaskType\":0,\"DeviceName\":\"none\"}"));
		assertTrue(client.getDeviceList("{\"Type\":0,\"UserName\":\"none\"}").contains("cannot find UserName"));
	}

	@Test
	public void downloadsFilesInBlocksBinaryOrBase64() throws Exception {
		byte[] data = new byte[700 * 1024];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 251);
		File src = tmp.newFile("src.bin");
		Files.write(src.toPath(), data);
		for (String mode : new String[]{"", ",\"Base64\":1"}) {
			File dst = new File(tmp.getRoot(), "dst" + mode.length());
			JSONObject jo = JSONObject.parseObject("{\"ServerAddress\":\"" + url + "\",\"FilePath\":\"" + src
					+ "\",\"LocalPath\":\"" + dst + "\"" + mode + "}");
			assertEquals(data.length, client.downloadServerFile(jo));
			assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
		}
		DBClient noSize = new DBClient(url) {
			@Override
			public String getServerInfo(String wsUrl, String str) {
				return null;
			}
		};
		assertEquals(0, noSize.connectDB());
		File dst = new File(tmp.getRoot(), "nosize");
		assertEquals("the server tells no file size: the file is not kept", 0, noSize.downloadServerFile(JSONObject.parseObject(
				"{\"ServerAddress\":\"" + url + "\",\"FilePath\":\"" + src + "\",\"LocalPath\":\"" + dst + "\"}")));
		assertFalse(dst.exists());

		byte[] block = new SvcMainService(new URL(url + "?wsdl")).getSvcMainPort()
				.downloadBinary("{\"FilePath\":\"" + src + "\",\"Index\":1,\"BlockSize\":1000}");
		assertEquals(1000, block.length);
		assertEquals(data[1000], block[0]);
	}

	@Test
	public void fingerprintFindsTheUserName() throws Exception {
		FingerprintStub fp = new FingerprintStub("F00D=87,alice");
		new Thread(fp).start();
		try {
			DBHelper db = new DBHelper(CONF[0], CONF[1], null);
			assertEquals("{\"UserName\":\"alice\", \"MatchScore\":87}", db.getUserParam("{\"Fingerprint\":\"F00D\"}"));
			assertNull(db.getUserParam("{\"Fingerprint\":\"BEEF\"}"));
		} finally {
			fp.close();
		}
	}
}
