/*
 * Exercises DBHelper queries over devices, auto tasks, secret level lifetimes and log pushing
 * against the shared test database, together with Misc's file and config helpers. The device test
 * builds printers on a server ID chosen at random so that it can wipe and refill that server's
 * rows on every run. The file test covers an XOR-style sparse codec that is its own inverse, AES
 * file coding with and without padding, block downloads as Base64 including an offset beyond 2 GB,
 * audit log writing and config loading. Config files are copied from ../svr into target, where
 * Misc looks for them.
 */
package cn.quarivan.secutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordsAndFilesTest {
	/**
	 * Opened in setUp and shared by every test in the class.
	 */
	static DBHelper db;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		db = TestDb.open();
	}

	@Test
	public void devicesOfAUserAndAutoTasks() throws Exception {
		String u = "dev" + TestDb.SUFFIX;
		int uid = TestDb.addUser(db, u, 2);
		// Picks a server ID from 900 to 989 so that runs rarely collide, and clears both it and
		// the next ID before rows are added.
		int sid = 900 + (int) (System.nanoTime() % 90);
		db.execSql("DELETE FROM Printers WHERE ServerID IN (?,?)", sid, sid + 1);
		db.execSql("DELETE FROM CDWriters WHERE ServerID IN (?,?)", sid, sid + 1);
		db.execSql("DELETE FROM Scanners WHERE ServerID IN (?,?)", sid, sid + 1);
		// Three printers on one server: the user is granted only low and high, and the value in
		// PrinterModel lists the secret levels of each printer.
		db.execSql("INSERT INTO Printers(ServerID,PrinterName,PrinterModel,IsMonitored) VALUES(?,?,'公开,内部','Y'),(?,?,'秘密','Y'),(?,?,'公开','Y')",
				sid, "low" + u, sid, "high" + u, sid, "other" + u);
		for (String p : new String[]{"low" + u, "high" + u}) {
			int pid = Integer.parseInt(db.queryBySql("SELECT PrinterID FROM Printers WHERE PrinterName=?", 0, p)[0]);
			db.execSql("INSERT INTO PrinterUser(PrinterID,PrintObjID,Type) VALUES(?,?,0)", pid, uid);
		}
		// With no UserName the filter keeps every monitored printer on the server, so all three
		// come back.
		JSONArray ja = JSONArray.parseArray(db.getDeviceList("{\"Type\":0,\"ServerID\":" + sid + ",\"Limit\":10}"));
		assertEquals(3, ja.size());
		// Given a user, only low passes: it is granted and carries one of the user's levels. high
		// is granted but its level is not the user's, and other is not granted.
		ja = JSONArray.parseArray(db.getDeviceList("{\"Type\":0,\"ServerID\":" + sid + ",\"Limit\":10,\"UserName\":\"" + u + "\"}"));
		assertEquals("only granted printers of the user's secret levels", 1, ja.size());
		assertEquals("low" + u, ja.getJSONObject(0).getString("printername"));
		// An unknown user is reported as an error text in the result rather than as an empty list.
		assertTrue(db.getDeviceList("{\"Type\":0,\"UserName\":\"nobody\"}").contains("cannot find UserName"));
		// a user in no group, granted one printer: PrinterID 1, the number of rows, is not granted
		int none = TestDb.addUser(db, "ng" + u, 2);
		db.execSql("UPDATE Users SET GroupID=0 WHERE UserID=?", none);
		db.execSql("INSERT IGNORE INTO Printers(PrinterID,ServerID,PrinterName) VALUES(1,?,?)", sid, "first" + u);
		db.execSql("UPDATE Printers SET ServerID=?,PrinterModel='公开',IsMonitored='Y',IsDeleted='N' WHERE PrinterID=1", sid);
		db.execSql("INSERT INTO PrinterUser(PrinterID,PrintObjID,Type) SELECT PrinterID,?,0 FROM Printers WHERE PrinterName=?", none, "other" + u);
		ja = JSONArray.parseArray(db.getDeviceList("{\"Type\":0,\"ServerID\":" + sid + ",\"Limit\":10,\"UserName\":\"ng" + u + "\"}"));
		assertEquals(ja.toString(), 1, ja.size());
		assertEquals("other" + u, ja.getJSONObject(0).getString("printername"));
		db.execSql("INSERT INTO Scanners(ServerID,PrinterName,IsMonitored) VALUES(?,?,'Y')", sid, "scan" + u);
		// Type 3 reads the Scanners table, and the scanner name still comes back under the
		// printername key.
		assertEquals("scan" + u, JSONArray.parseArray(db.getDeviceList("{\"Type\":3,\"ServerID\":" + sid + "}")).getJSONObject(0).getString("printername"));

		db.execSql("INSERT INTO CDWriters(ServerID,PrinterName,ReaderID,FpReaderID) VALUES(?,?,5,-1)", sid, "cd" + u);
		db.execSql("INSERT INTO CDWriteProcTask(UserName,CDWriterName) VALUES(?,?)", u, "cd" + u);
		// The task line joins the user name, the type, the writer name and its reader setting with
		// newlines. The reader is 5 here, and FpReaderID -1 adds nothing.
		assertEquals(u + "\n2\ncd" + u + "\nIdReader=5", db.getDeviceAutoTask(2, sid));
		// A server with no writer gives an empty string, not null.
		assertEquals("", db.getDeviceAutoTask(2, sid + 1));

		db.execSql("INSERT INTO Servers(ServerName,ServiceStatus) VALUES(?,'login={\"u\":1}')", "svr" + u);
		int svr = Integer.parseInt(db.queryBySql("SELECT ServerID FROM Servers WHERE ServerName=?", 0, "svr" + u)[0]);
		// The login info is handed out once: the first read returns the JSON and the second
		// returns null.
		assertEquals("{\"u\":1}", db.getServerLoginInfo(svr));
		assertNull(db.getServerLoginInfo(svr));
	}

	@Test
	public void secretLevelLifeSysLogAndPushData() throws Exception {
		// For level 0 the result has eight fields. Field 0 is the level name, field 4 is null when
		// the lifetime is unlimited, and field 5 is a timestamp.
		String[] r = db.getSecretLevelExpTime(0);
		assertEquals(8, r.length);
		assertEquals("公开", r[0]);
		assertNull("unlimited life", r[4]);
		assertTrue(r[5], r[5].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		String u = "push" + TestDb.SUFFIX;
		TestDb.addUser(db, u, 1);
		// Marks older unpushed log rows as pushed, which leaves the new entry among the rows still
		// waiting to be pushed.
		db.execSql("UPDATE SysLog SET IsPushed=1 WHERE IsPushed IS NULL");
		assertEquals(1, db.addSysLog(u, "10.0.0.3", "LOGON", "ok", true));
		File home = new File("target");
		// getPushConfig(null) reads its file from target, so the seed file is copied there first.
		Files.copy(new File("../svr/SeLogPush.xml").toPath(), new File(home, "SeLogPush.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		HashMap<String, String> cfg = Misc.getPushConfig(null);
		assertEquals("1", cfg.get("LowerKey"));
		// Runs the two push queries with the LowerKey filter and then looks for this user's row
		// among the results.
		JSONArray ja = db.getPushData(new String[]{cfg.get("Sql0"), cfg.get("Sql0-0")}, "LowerKey=1");
		JSONObject row = null;
		for (Object o : ja)
			if (u.equals(((JSONObject) o).getString("username")))
				row = (JSONObject) o;
		assertEquals("Success", row.getString("result"));
		assertEquals(u + " Full", row.getString("userfullname"));
	}

	@Test
	public void fileCodecsBlocksAuditLogAndConfig() throws Exception {
		// 3000 bytes of a simple pattern. The size is not a multiple of 16, which the AES checks
		// below depend on.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		File plain = tmp.newFile("a.pdf"), enc = tmp.newFile("a.enc"), dec = tmp.newFile("b.pdf");
		Files.write(plain.toPath(), data);
		assertEquals(0, Misc.sparseCodec(plain.getPath(), enc.getPath(), "step=32,codec=E", "key1"));
		assertTrue(data[0] != Files.readAllBytes(enc.toPath())[0]);
		// The same options and key applied a second time restore the original bytes.
		assertEquals(0, Misc.sparseCodec(enc.getPath(), dec.getPath(), "step=32,codec=E", "key1"));
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
		// With an empty output path the file is coded in place, so dec ends up byte for byte equal
		// to enc.
		assertEquals("in place: no output file", 0, Misc.sparseCodec(dec.getPath(), "", "step=32,codec=E", "key1"));
		assertArrayEquals(Files.readAllBytes(enc.toPath()), Files.readAllBytes(dec.toPath()));

		String key = "0123456789abcdef";
		// Without padding only whole 16-byte blocks are accepted, and 3000 is not a multiple of
		// 16.
		assertEquals("no padding: whole blocks only", -2, Misc.aesCodecFile(plain.getPath(), enc.getPath(), "enc;ECB", key));
		// 2992 is 187 blocks of 16 bytes, so ECB with no padding both writes and reads exactly
		// 2992 bytes.
		byte[] blocks = java.util.Arrays.copyOf(data, 2992);
		Files.write(plain.toPath(), blocks);
		assertEquals(2992, Misc.aesCodecFile(plain.getPath(), enc.getPath(), "enc;ECB", key));
		assertEquals(2992, Misc.aesCodecFile(enc.getPath(), dec.getPath(), "dec;ECB", key));
		assertArrayEquals(blocks, Files.readAllBytes(dec.toPath()));
		// PKCS5 adds a full block when the input is already aligned: 2992 + 16 = 3008. Decryption
		// removes the padding and returns 2992 bytes.
		assertEquals("padded to whole blocks", 3008, Misc.aesCodecFile(plain.getPath(), enc.getPath(), "enc;CBC;PKCS5", key));
		assertEquals(2992, Misc.aesCodecFile(enc.getPath(), dec.getPath(), "dec;CBC;PKCS5", key));
		assertArrayEquals(blocks, Files.readAllBytes(dec.toPath()));

		String b64 = Misc.downloadServerFile("{\"FilePath\":\"" + plain + "\",\"BlockSize\":1024,\"Index\":2}");
		// Block 2 of size 1024 starts at byte 2048, so only the last 2992 - 2048 = 944 bytes come
		// back.
		assertEquals(2992 - 2048, Base64.getDecoder().decode(b64).length);
		// Block 3 would start at byte 3072, which is past the end of the file, so the result is
		// null.
		assertNull(Misc.downloadServerFile("{\"FilePath\":\"" + plain + "\",\"BlockSize\":1024,\"Index\":3}"));
		File big = tmp.newFile("big.tif");
		try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(big, "rw")) {
			// The sparse 3 GiB file has a single byte 7 at 2100 MiB, offset 2,202,009,600. That
			// offset exceeds the int range, so the block offset has to be computed as a long.
			raf.setLength(3L << 30);
			raf.seek(2100L << 20);
			raf.write(7);
		}
		b64 = Misc.downloadServerFile("{\"FilePath\":\"" + big + "\",\"BlockSize\":1048576,\"Index\":2100}");
		assertEquals("a block past 2 GB", 7, Base64.getDecoder().decode(b64)[0]);

		HashMap<String, Object> m = new HashMap<>();
		m.put("LogPath", tmp.getRoot().getPath());
		m.put("logintype", 0);
		m.put("result", 0);
		m.put("username", "u1");
		// A client logon with result 0 is written as a JSON line to an audit_ file in LogPath, and
		// its subject starts with the user name.
		assertEquals(1, Misc.saveSecAuditLog(m));
		File[] logs = tmp.getRoot().listFiles((d, n) -> n.startsWith("audit_"));
		JSONObject jo = JSONObject.parseObject(Files.readAllLines(logs[0].toPath()).get(0));
		assertEquals("客户端登录成功", jo.getString("description"));
		assertTrue(jo.getString("subject").startsWith("u1;"));

		Files.copy(new File("../svr/Config.xml").toPath(), new File("target/Config.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// loadConfigXml reads target/Config.xml and returns an empty first field followed by the
		// two connection settings.
		assertArrayEquals(new String[]{"", TestDb.CONF[0], TestDb.CONF[1]}, Misc.loadConfigXml());
		assertNull("no key is made: the licence is refused", Misc.decryptLicense("AAAAAAAAAAAAAAAAAAAAAA=="));
	}
}
