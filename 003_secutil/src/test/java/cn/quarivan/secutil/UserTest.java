/*
 * Runs DBHelper's user-facing operations against the live test database: logon rules, user
 * parameter reads and password changes, read-once user messages, audit flow listing, and group and
 * user synchronisation. setUp opens one connection that every test shares through the static db,
 * and adds this host to Servers if it is missing. Each test creates its own users, with
 * TestDb.SUFFIX in their names, so names differ from one run to the next. The only change to the
 * shared settings map is undone in a finally block.
 */
package cn.quarivan.secutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserTest {
	static DBHelper db;

	@BeforeClass
	public static void setUp() throws Exception {
		db = TestDb.open();
		// The second element of getIPHost() is used as the server name, and a row is inserted only
		// when no Servers row has that name, so reruns add no duplicate.
		String host = Util.getIPHost()[1];
		if (db.queryBySql("SELECT ServerID FROM Servers WHERE ServerName=?", 0, host) == null)
			db.execSql("INSERT INTO Servers(ServerName,ServerIP,IsMonitored,IsDeleted) VALUES(?,?,'Y','N')", host, Util.hostIP);
		db.closeDB();
		db.connectDB();
	}

	private int logon(String user, String pw, String addr) throws Exception {
		return db.userLogon(user + "\n" + pw + "\n0\n" + addr);
	}

	@Test
	public void logonRules() throws Exception {
		String u = "logon" + TestDb.SUFFIX;
		TestDb.addUser(db, u, 3);
		// The stored password is PW. The right one gives 0 and a wrong one gives 2. commonLogon
		// returns that same code followed by its message text. An unknown name gives 6, and the
		// failure is written to SysLog.
		assertEquals(0, logon(u, "PW", "10.0.0.9"));
		assertEquals(2, logon(u, "bad", "10.0.0.9"));
		assertEquals("2\n账号密码错误", db.commonLogon(u + "\nbad\n0\n10.0.0.9"));
		assertEquals(6, logon("nobody" + TestDb.SUFFIX, "PW", "10.0.0.9"));
		assertTrue(db.queryBySql("SELECT ActionDesc FROM SysLog WHERE UserName=? AND Result='Fail'", 0, u) != null);

		db.execSql("UPDATE Users SET ValidIP='10.0.0.1' WHERE UserName=?", u);
		// Once ValidIP is set, a logon from any other address gives 5, and so does a request with
		// no address line at all.
		assertEquals(5, logon(u, "PW", "10.0.0.9"));
		assertEquals("no address line", 5, db.userLogon(u + "\nPW\n0"));
		// LogClientSuccess is put into the shared settings map for this one call and removed in
		// finally, so later tests see the settings as they were loaded.
		db.mapSetting.put("LogClientSuccess", 0);
		try {
			assertEquals(0, logon(u, "PW", "10.0.0.1"));
		} finally {
			db.mapSetting.remove("LogClientSuccess");
		}
		assertEquals("a logon clears the failures", "0", db.queryBySql("SELECT FailedCounter FROM Users WHERE UserName=?", 0, u)[0]);

		db.execSql("UPDATE Users SET FailedCounter=6,LastFailedTime=NOW() WHERE UserName=?", u);
		// Both cases have FailedCounter 6. A failure just now gives 16, while a last failure 20
		// minutes back gives 0, so the test expects the lock to end within 20 minutes.
		assertEquals("failures over the limit within the lock time", 16, logon(u, "PW", "10.0.0.1"));
		db.execSql("UPDATE Users SET FailedCounter=6,LastFailedTime=NOW()-INTERVAL 20 MINUTE WHERE UserName=?", u);
		assertEquals("the lock time has passed", 0, logon(u, "PW", "10.0.0.1"));
		db.execSql("UPDATE Users SET IsLocked='Y' WHERE UserName=?", u);
		// With IsLocked 'Y' the logon gives 16 even with the right password from the allowed
		// address.
		assertEquals(16, logon(u, "PW", "10.0.0.1"));

		db.execSql("UPDATE Users SET IsLocked='N',ModifyPWDTime=NOW()-INTERVAL 100 DAY WHERE UserName=?", u);
		assertEquals("password older than ModifyPWDCycle", 19, logon(u, "PW", "10.0.0.1"));
		// The password is out of date, yet a wrong password still gives 2 rather than 19.
		assertEquals(2, logon(u, "bad", "10.0.0.1"));
		db.execSql("UPDATE Users SET UserStatus=0 WHERE UserName=?", u);
		// With UserStatus 0 the logon gives 9 even though the password is still out of date.
		assertEquals(9, logon(u, "PW", "10.0.0.1"));
	}

	@Test
	public void userParamsAndPasswordChange() throws Exception {
		String u = "param" + TestDb.SUFFIX;
		int id = TestDb.addUser(db, u, 3);
		// getUserParam finds the user by UserName, UserID or CardID and answers with lowercase
		// keys. A name that matches no user gives null, and so does a query that names no user.
		JSONObject jo = JSONObject.parseObject(db.getUserParam("{\"UserName\":\"" + u + "\"}"));
		assertEquals(id, jo.getIntValue("userid"));
		assertEquals("G-" + u, jo.getString("groupname"));
		assertFalse(jo.toString(), jo.containsKey("userpassword"));
		assertEquals(u, JSONObject.parseObject(db.getUserParam("{\"UserID\":" + id + "}")).getString("username"));
		assertEquals(u, JSONObject.parseObject(db.getUserParam("{\"CardID\":\"C" + u + "\"}")).getString("username"));
		assertNull(db.getUserParam("{\"UserName\":\"nobody\"}"));
		assertNull(db.getUserParam("{}"));

		// The first set sends an empty OldPassword for a user whose stored password is PW, and the
		// test expects it to be accepted.
		String set = "{\"UserName\":\"" + u + "\",\"Param\":\"old=0;\",\"OldPassword\":\"\",\"NewPassword\":\"%s\"}";
		// The two refusals come back in Msg: the new password must contain a digit and be at least
		// 6 characters long.
		assertEquals("密码需要包含数字", JSONObject.parseObject(db.setUserParam(String.format(set, "abcdefg"))).getString("Msg"));
		assertEquals("最低密码长度要求 6 位", JSONObject.parseObject(db.setUserParam(String.format(set, "ab1"))).getString("Msg"));
		assertEquals("{\"Ret\":0}", db.setUserParam(String.format(set, "abc123")));
		// The stored value is the uppercase hex MD5 of the new password.
		assertEquals(Util.getMD5("abc123").toUpperCase(), db.queryBySql("SELECT UserPassword FROM Users WHERE UserName=?", 0, u)[0]);
		String change = "{\"UserName\":\"" + u + "\",\"OldPassword\":\"%s\",\"NewPassword\":\"xyz789\"}";
		// A change that names a wrong old password is refused with a message; the right one
		// returns Ret 0.
		assertEquals("旧密码错误", JSONObject.parseObject(db.setUserParam(String.format(change, "wrong"))).getString("Msg"));
		assertEquals("{\"Ret\":0}", db.setUserParam(String.format(change, "abc123")));
	}

	@Test
	public void userMessageIsReadOnce() throws Exception {
		String u = "msg" + TestDb.SUFFIX;
		int id = TestDb.addUser(db, u, 3);
		// Returns 1 here. Of the arguments, the test reads back TaskState 2, AuditState 1, device
		// Printer1, document doc.pdf and the custom text.
		assertEquals(1, db.addUserMessage(2, id, 77, 1, 0, "Printer1", "doc.pdf", "custom"));
		JSONObject jo = JSONObject.parseObject(db.getUserMessage("{\"UserName\":\"" + u + "\"}"));
		assertEquals("doc.pdf", jo.getString("DocName"));
		assertEquals("Printer1", jo.getString("DevName"));
		assertEquals(2, jo.getIntValue("TaskState"));
		assertEquals(1, jo.getIntValue("AuditState"));
		assertEquals("custom", jo.getString("CustomMessage"));
		// A second read, this time by UserID, gives null, so a message is handed out only once.
		assertNull(db.getUserMessage("{\"UserID\":" + id + "}"));
	}

	@Test
	public void auditFlowListsAuditorsOfEachLevel() throws Exception {
		String u = "flow" + TestDb.SUFFIX, a = "aud" + TestDb.SUFFIX;
		TestDb.addUser(db, u, 3);
		int aid = TestDb.addUser(db, a, 4);
		// Builds a flow with one item for the document level named 秘密, gives it one auditor at
		// index 1, and attaches the flow to the user through AuditFlowID.
		db.execSql("INSERT INTO AuditFlows(FlowName,FlowType) VALUES(?,0)", u);
		int flow = Integer.parseInt(db.queryBySql("SELECT FlowID FROM AuditFlows WHERE FlowName=?", 0, u)[0]);
		String level = db.queryBySql("SELECT LevelID FROM SysSettingsAudit WHERE SecretLevelName='秘密'")[0];
		db.execSql("INSERT INTO AuditFlowItems(FlowID,DocLevelID,AuditLevel) VALUES(?,?,1)", flow, Integer.parseInt(level));
		String item = db.queryBySql("SELECT FlowItemID FROM AuditFlowItems WHERE FlowID=?", 0, flow)[0];
		db.execSql("INSERT INTO AuditFlowAuditors(FlowItemID,AuditorID,AuditLevelIndex) VALUES(?,?,1)", Integer.parseInt(item), aid);
		db.execSql("UPDATE Users SET AuditFlowID=? WHERE UserName=?", flow, u);

		JSONArray ja = JSONArray.parseArray(db.getAuditFlow("{\"UserName\":\"" + u + "\",\"Type\":0}"));
		// With SecretLevel 3 the array has 3 entries. Index 2 is the 秘密 level, and its Auditor
		// field is a list of lists with the auditor first.
		assertEquals("levels up to the user's own", 3, ja.size());
		JSONObject secret = ja.getJSONObject(2);
		assertEquals("秘密", secret.getString("SecretName"));
		assertEquals(aid, secret.getJSONArray("Auditor").getJSONArray(0).getJSONObject(0).getIntValue("UserID"));
		// With Flag 1 the call returns the flow record itself, with lowercase keys, instead of the
		// level list.
		assertEquals(u, JSONObject.parseObject(db.getAuditFlow("{\"UserName\":\"" + u + "\",\"Flag\":1}")).getString("flowname"));
		// The auditor has no AuditFlowID, so its answer contains "no auditflow".
		assertTrue(db.getAuditFlow("{\"UserName\":\"" + a + "\"}").contains("no auditflow"));
	}

	@Test
	public void syncGroupAndUser() throws Exception {
		String g = "sg" + TestDb.SUFFIX, u = "su" + TestDb.SUFFIX;
		String grp = "{\"ExGroupID\":\"" + g + "\",\"GroupName\":\"Dept\",\"ExParentGroupID\":\"0\",\"GroupDesc\":\"d\"}";
		// The same payload gives 1 on the first call and 0 on the second, and a changed GroupName
		// gives 3.
		assertEquals(1, db.syncGroup(grp));
		assertEquals(0, db.syncGroup(grp));
		assertEquals(3, db.syncGroup(grp.replace("Dept", "Dept2")));
		String sub = "{\"ExGroupID\":\"" + g + "s\",\"GroupName\":\"Sub\",\"ExParentGroupID\":\"" + g + "\",\"GroupDesc\":\"\"}";
		// A child group whose ExParentGroupID is the group just synced; its GroupLevel reads back
		// as the string "8".
		assertEquals(1, db.syncGroup(sub));
		assertEquals("8", db.queryBySql("SELECT GroupLevel FROM Groups WHERE ExGroupID=?", 0, g + "s")[0]);
		// A payload without ExGroupID gives 123.
		assertEquals(123, db.syncGroup("{\"GroupName\":\"x\"}"));

		// UserSyncParam is stored with setInfo before any user is synced.
		db.setInfo("UserSyncParam", "{\"UserStatus\":1}");
		String usr = "{\"ExUserID\":\"" + u + "\",\"UserName\":\"" + u + "\",\"UserFullName\":\"Sync\",\"ExGroupID\":\"" + g + "s\",\"SecretLevelName\":\"机密\"}";
		// A new user gives 1, and SecretLevelName 机密 is stored as SecretLevel 4.
		assertEquals(1, db.syncUser(usr));
		assertEquals("4", db.queryBySql("SELECT SecretLevel FROM Users WHERE UserName=?", 0, u)[0]);
		assertEquals(3, db.syncUser(usr.replace("\"Sync\"", "\"Sync2\"")));
		String noLevel = usr.replace("\"Sync\"", "\"Sync3\"").replace(",\"SecretLevelName\":\"机密\"", "");
		// Leaving out SecretLevelName still updates the full name (3) and keeps the level. Sending
		// the same payload again gives 0.
		assertEquals(3, db.syncUser(noLevel));
		assertEquals("no level given: the user's stays", "4", db.queryBySql("SELECT SecretLevel FROM Users WHERE UserName=?", 0, u)[0]);
		assertEquals(0, db.syncUser(noLevel));
		// Marking the group deleted gives 1320 while it still has a child group and a user.
		// Marking the user deleted then gives 4.
		assertEquals(1320, db.syncGroup(grp.replace("}", ",\"IsDeleted\":\"Y\"}")));
		assertEquals(4, db.syncUser(usr.replace("}", ",\"IsDeleted\":\"Y\"}")));
		// An ExGroupID that matches no group gives 126.
		assertEquals(126, db.syncUser(usr.replace(g + "s", "none")));
	}
}
