/*
 * Covers DBHelper's task workflow against the shared test database: adding print, CD and scan
 * tasks, one- and two-level audits, rejection, skipping audit for a named device, file assignment,
 * reprints, log queries and serial numbers. task() builds the JSON of one print task, and tests
 * vary the auditors, task type and file. Each test reads state back with queryBySql, so
 * PrintState, AuditResult and AuditLevel values are checked straight from the task tables. Changes
 * to mapSetting or to settings are undone in finally blocks.
 */
package cn.quarivan.secutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaskTest {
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

	/**
	 * Builds a type 0 print task. The auditLevel argument and the two auditor IDs choose the audit
	 * path, and the KeyWord value is what ends up in the word warning logs.
	 */
	private JSONObject task(String user, String file, int auditLevel, int a1, int a2) {
		JSONObject jo = new JSONObject();
		jo.put("TaskType", 0);
		jo.put("PrinterName", "P-" + user);
		jo.put("ServerID", 1);
		jo.put("UserName", user);
		jo.put("Computer", "pc1");
		jo.put("IP", "10.0.0.5");
		jo.put("MAC", "00-11");
		jo.put("DocumentName", "/home/u/报告.pdf");
		jo.put("FileName", file);
		jo.put("SecretLevelName", "秘密");
		jo.put("SecretLevelNote", "秘密★");
		jo.put("AuditLevel", auditLevel);
		jo.put("AuditorID1", a1);
		jo.put("AuditorID2", a2);
		jo.put("TotalPages", 2);
		jo.put("Copies", 1);
		jo.put("PaperSize", "A4");
		jo.put("Color", "M");
		jo.put("Duplex", "S");
		jo.put("KeyWord", "机密");
		jo.put("SecretNoteDesc", "说明");
		return jo;
	}

	@Test
	public void addAndAuditTaskStepByStep() throws Exception {
		String u = "task" + TestDb.SUFFIX;
		TestDb.addUser(db, u, 3);
		int a1 = TestDb.addUser(db, "a1" + u, 4), a2 = TestDb.addUser(db, "a2" + u, 4);
		JSONObject ret = JSONObject.parseObject(db.addProcTask(task(u, "/tmp/" + u + ".pdf", 2, a1, a2)));
		int id = ret.getIntValue("TaskId");
		assertEquals(0, ret.getIntValue("Ret"));
		// Only the last part of the client's DocumentName path is stored.
		assertEquals("报告.pdf", db.queryBySql("SELECT DocumentName FROM PrintProcTask WHERE TaskId=?", 0, id)[0]);
		assertTrue(db.queryBySql("SELECT WordName FROM PrintableWordsWarningLogs WHERE UserName=?", 0, u) != null);
		// Only the first-level auditor sees the new task. The second level, a2, gets nothing until
		// level one has passed.
		JSONArray ja = JSONArray.parseArray(db.getProcTask("{\"TaskType\":0,\"AuditorID\":" + a1 + ",\"Limit\":5}"));
		assertEquals(id, ja.getJSONObject(0).getIntValue("taskid"));
		assertNull(db.getProcTask("{\"TaskType\":0,\"AuditorID\":" + a2 + "}"));

		assertEquals(1, db.auditTask("{\"TaskID\":" + id + ",\"TaskType\":0,\"Pass\":1,\"AuditorID\":" + a1 + ",\"Comment\":\"ok1\"}"));
		// After the first pass PrintState is 2 and AuditResult is 1. The first three characters of
		// "2 1 …" are compared.
		assertEquals("first level passed, still auditing", "2 1", String.join(" ",
				db.queryBySql("SELECT PrintState,AuditResult FROM PrintProcTask WHERE TaskId=?", 0, id)).substring(0, 3));
		assertTrue(db.queryBySql("SELECT AuditorName FROM PrintProcTask WHERE TaskId=?", 0, id)[0].contains("a2" + u));
		// An auditor can also be identified by name, and this pass by a2 completes the audit:
		// PrintState 3, with one AuditLog row per level.
		assertEquals(1, db.auditTask("{\"TaskID\":" + id + ",\"TaskType\":0,\"Pass\":1,\"AuditorName\":\"a2" + u + "\"}"));
		assertEquals("3", db.queryBySql("SELECT PrintState FROM PrintProcTask WHERE TaskId=?", 0, id)[0]);
		assertEquals("2", db.queryBySql("SELECT COUNT(*) FROM AuditLog WHERE SPLFileName=?", 0, "/tmp/" + u + ".pdf")[0]);
		// A task that has already been fully audited returns 0, and an auditor name that does not
		// exist returns -2.
		assertEquals(0, db.auditTask("{\"TaskID\":" + id + ",\"TaskType\":0,\"Pass\":1,\"AuditorID\":" + a2 + "}"));
		assertEquals(-2, db.auditTask("{\"TaskID\":" + id + ",\"TaskType\":0,\"Pass\":1,\"AuditorName\":\"nobody\"}"));

		JSONObject named = task(u, "/tmp/r" + u + ".pdf", 1, 0, 0);
		named.put("Auditor1Name", "a1" + u);
		// Naming Auditor1Name is enough to route a one-level task to a1 and to leave a UserMessage
		// keyed by the task ID.
		JSONObject rej = JSONObject.parseObject(db.addProcTask(named));
		assertEquals("the named auditor is notified", "1", db.queryBySql("SELECT COUNT(*) FROM UserMessage WHERE UserID=? AND Identify=?",
				0, a1, rej.getIntValue("TaskId"))[0]);
		assertEquals(1, db.auditTask("{\"TaskID\":" + rej.getIntValue("TaskId") + ",\"TaskType\":0,\"Pass\":0,\"AuditorID\":" + a1 + "}"));
		// A rejection with Pass 0 leaves PrintState 515.
		assertEquals("515", db.queryBySql("SELECT PrintState FROM PrintProcTask WHERE TaskId=?", 0, rej.getIntValue("TaskId"))[0]);
		// An unknown user's task is refused, and the reply carries code 1317.
		assertTrue(db.addProcTask(task("nobody", "/tmp/n.pdf", 0, 0, 0)).contains("1317"));

		int one = JSONObject.parseObject(db.addProcTask(task(u, "/tmp/o" + u + ".pdf", 2, a1, 0))).getIntValue("TaskId");
		// A two-level task with no second auditor still reports success for the first pass, but it
		// stays at state 2 and result 1.
		assertEquals("no auditor for the second level", 1, db.auditTask("{\"TaskID\":" + one + ",\"TaskType\":0,\"Pass\":1,\"AuditorID\":" + a1 + "}"));
		assertEquals("2 1", String.join(" ", db.queryBySql("SELECT PrintState,AuditResult FROM PrintProcTask WHERE TaskId=?", 0, one)).substring(0, 3));
		// mapSetting is changed directly on the shared connection, and the finally block removes
		// the entry so later tests audit as usual.
		db.mapSetting.put("DeviceNoAudit", "P-" + u);
		try {
			int free = JSONObject.parseObject(db.addProcTask(task(u, "/tmp/f" + u + ".pdf", 2, a1, a2))).getIntValue("TaskId");
			assertEquals("a device that needs no audit", "3 0", String.join(" ",
					db.queryBySql("SELECT PrintState,AuditLevel FROM PrintProcTask WHERE TaskId=?", 0, free)).substring(0, 3));
		} finally {
			db.mapSetting.remove("DeviceNoAudit");
		}

		JSONObject cd = task(u, "/tmp/cd" + u + ".iso", 1, a1, 0);
		cd.put("TaskType", 2);
		// Type 2 is a CD task. Passing it writes the keyword to CDWriterWordsWarningLogs and a 'Y'
		// result to CDWriteAuditLog.
		int cdId = JSONObject.parseObject(db.addProcTask(cd)).getIntValue("TaskId");
		assertEquals(1, db.auditTask("{\"TaskID\":" + cdId + ",\"TaskType\":2,\"Pass\":1,\"AuditorID\":" + a1 + "}"));
		assertEquals("机密", db.queryBySql("SELECT WordName FROM CDWriterWordsWarningLogs WHERE SPLFileName=?", 0, "/tmp/cd" + u + ".iso")[0]);
		assertEquals("Y", db.queryBySql("SELECT AuditResult FROM CDWriteAuditLog WHERE SPLFileName=?", 0, "/tmp/cd" + u + ".iso")[0]);
		JSONObject scan = task(u, "/tmp/sc" + u + ".pdf", 0, 0, 0);
		scan.put("TaskType", 3);
		assertTrue(JSONObject.parseObject(db.addProcTask(scan)).getIntValue("TaskId") > 0);
	}

	@Test
	public void assignReprintAndLog() throws Exception {
		String u = "rep" + TestDb.SUFFIX;
		TestDb.addUser(db, u, 3);
		// assignTask creates file names under JobContentLocation, which points at this test's
		// folder.
		db.mapSetting.put("JobContentLocation", tmp.getRoot().getPath());
		// The name has the form folder/six digits/eight hex digits plus the requested extension.
		// The file is created so that a later reprint can find it.
		String file = JSONObject.parseObject(db.assignTask("pdf")).getString("FileName");
		assertTrue(file, file.matches(tmp.getRoot() + "/\\d{6}/[0-9a-f]{8}\\.pdf"));
		assertTrue(new File(file).createNewFile());
		db.addProcTask(task(u, file, 0, 0, 0));
		// The row returned uses lower-case keys, so tasktype and printername are added in that
		// form before it is passed back.
		JSONObject t = JSONArray.parseArray(db.getProcTask("{\"TaskType\":0,\"TaskState\":3,\"UserName\":\"" + u + "\"}")).getJSONObject(0);
		t.put("tasktype", 0);
		t.put("printername", "P-" + u);
		// The first reprint returns null. Repeating it is refused with a message, and the count of
		// 2 shows that exactly one copy was added next to the original.
		assertNull(db.addReprintTask(t));
		assertEquals("该作业已补打！", db.addReprintTask(t));
		assertEquals("2", db.queryBySql("SELECT COUNT(*) FROM PrintProcTask WHERE UserName=? AND PrintState=3"
				+ " AND SecretLevelDescription='说明'", 0, u)[0]);

		db.execSql("INSERT INTO PrintLogs(UserName,PrinterName,PrintTime,ResultCode) VALUES(?,'P1',NOW(),'0')", u);
		// A Begin bound earlier than the inserted row finds it, while an End bound at that same
		// time finds nothing.
		JSONArray logs = JSONArray.parseArray(db.getLog("{\"Type\":0,\"UserName\":\"" + u + "\",\"Begin\":\"2020-01-01 00:00:00\"}"));
		assertEquals("P1", logs.getJSONObject(0).getString("printername"));
		assertNull(db.getLog("{\"Type\":0,\"UserName\":\"" + u + "\",\"End\":\"2020-01-01 00:00:00\"}"));
		db.execSql("INSERT INTO CDWriterLogs(UserName,PrinterName,PrintTime,ResultCode) VALUES(?,'D1',NOW(),'0')", u);
		// Type 2 reads CDWriterLogs instead of PrintLogs.
		logs = JSONArray.parseArray(db.getLog("{\"Type\":2,\"UserName\":\"" + u + "\"}"));
		assertEquals("D1", logs.getJSONObject(0).getString("printername"));
	}

	@Test
	public void serialNumbersFollowTheFormatAndRepeatForTheSameFile() throws Exception {
		String file = "/tmp/ser" + TestDb.SUFFIX + ".pdf";
		// The input is a string of <Name value> pairs. Copy 3 asks for three serials for the same
		// file.
		JSONObject jo = JSONObject.parseObject(db.generateSerialNumber("<SplFileName " + file + "><Copy 3><Type 0>"));
		JSONArray sn = jo.getJSONArray("serial");
		String day = "P" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		// "9_6" matches the serial layout: P plus yyyyMMdd fills nine characters, then six digits
		// follow. So substring(9) is the number, and the third copy's number is the first one's
		// plus 2.
		assertEquals("9_6", jo.getString("numpos"));
		assertTrue(sn.getString(0), sn.getString(0).matches(day + "\\d{6}"));
		assertEquals(Integer.parseInt(sn.getString(0).substring(9)) + 2, Integer.parseInt(sn.getString(2).substring(9)));
		// Asking again for the same file and type gives back the same serials rather than new
		// ones.
		assertEquals(sn, JSONObject.parseObject(db.generateSerialNumber("<SplFileName " + file + "><Copy 3><Type 0>")).getJSONArray("serial"));

		String fmt = db.getSysSetting("NumStrFormat_Copy");
		db.setSysSetting("NumStrFormat_Copy", "Prefix=[SecretLevelAbbr][YearAbbr]-;DateFmt=%y%m;NumFmt=%04d;Cycle=M");
		try {
			String s = JSONObject.parseObject(db.generateSerialNumber("<SplFileName c" + file + "><Type 1><SecretLevelName 机密>"))
					.getJSONArray("serial").getString(0);
			String year = new SimpleDateFormat("yyyy").format(new Date());
			// Takes the abbreviation for the current year out of the YearAbbr setting, meaning the
			// text after "year:" up to the next ';'.
			String abbr = db.getSysSetting("YearAbbr").replaceAll(".*" + year + ":([^;]*).*", "$1");
			assertTrue(s, s.matches("JM" + abbr + "-" + new SimpleDateFormat("yyMM").format(new Date()) + "\\d{4}"));
		} finally {
			db.setSysSetting("NumStrFormat_Copy", fmt);
		}
		// Input without a SplFileName gives null.
		assertNull(db.generateSerialNumber("<Copy 1>"));
	}
}
