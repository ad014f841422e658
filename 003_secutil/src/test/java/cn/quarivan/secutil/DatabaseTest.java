/*
 * Exercises DBHelper against the shared test database that TestDb.open() prepares once per class.
 * The areas covered are schema upgrade from script folders, SQL file batches and how commits
 * behave after a failed batch, refused statements, the shapes of query results, pooled and SQLite
 * connections, system settings, the restdb verbs and the Misc.main command line. Every test works
 * through the one static db connection, so the rows it adds carry TestDb.SUFFIX and can be told
 * apart from rows written by other tests or earlier runs. Settings and server flags that a test
 * changes are put back before it ends.
 */
package cn.quarivan.secutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseTest {
	/**
	 * Opened in setUp before any test runs and shared by every test in the class.
	 */
	static DBHelper db;

	/**
	 * Gives each test a new empty folder for the script and database files it writes.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		db = TestDb.open();
	}

	/**
	 * Joins every table and column pair of the current schema, in a fixed order, into one string,
	 * so two snapshots taken around an upgrade can be compared with equals.
	 */
	private String columns() throws Exception {
		return String.join(",", db.queryBySql("SELECT TABLE_NAME,COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA=DATABASE() ORDER BY TABLE_NAME,COLUMN_NAME"));
	}

	@Test
	public void updateDBTableAddsMissingColumnsAndNothingTheSecondTime() throws Exception {
		// Removes a column and a seeded setting so the upgrade below has something to restore. A
		// result of 0 means the ALTER ran.
		assertEquals(0, db.execSql("ALTER TABLE SysLog DROP COLUMN IsPushed"));
		db.execSql("DELETE FROM SysSettings WHERE SettingName='PwdComplexity'");
		db.updateDBTable("../svr");
		assertTrue(db.getColumnNames("SysLog", null).contains("IsPushed"));
		assertEquals("the seed's last line is added back", "YYYNN", db.getSysSetting("PwdComplexity"));
		String before = columns();
		String settings = db.queryBySql("SELECT COUNT(*) FROM SysSettings")[0];
		// A second upgrade over the same folder must leave the column list and the number of
		// settings exactly as they were.
		db.updateDBTable("../svr");
		assertEquals(before, columns());
		assertEquals(settings, db.queryBySql("SELECT COUNT(*) FROM SysSettings")[0]);
		assertTrue(db.getTableNames(null).containsAll(Arrays.asList("PrintProcTask", "CopyProcTask", "Servers")));
		// An empty folder holds no upgrade scripts, and that case returns -1.
		assertEquals(-1, db.updateDBTable(tmp.getRoot().getPath()));
	}

	@Test
	public void executeSqlFileRunsEveryLineInOneBatch() throws Exception {
		// The test creates extra-my.sql and calls executeSqlFile with the prefix "extra", and that
		// call finds this file.
		File f = tmp.newFile("extra-my.sql");
		Files.write(f.toPath(), ("-- comment\r\nUPDATE SysSettings SET SettingValue='7' WHERE SettingName='SelfAudit'\r\n"
				+ "UPDATE SysSettings SET SettingValue='0' WHERE SettingName='SelfAudit'\r\n").getBytes());
		// The comment line is skipped and both UPDATEs run in order, so the last value, "0", is
		// the one left behind.
		assertEquals(0, db.executeSqlFile(tmp.getRoot().getPath(), "extra"));
		assertEquals("0", db.getSysSetting("SelfAudit"));
		// No file matches the prefix "none", so the call returns -1 rather than 0.
		assertEquals(-1, db.executeSqlFile(tmp.getRoot().getPath(), "none"));

		// after a failed batch the connection commits each statement again
		String tag = "batch" + TestDb.SUFFIX;
		Files.write(f.toPath(), "UPDATE NoSuchTable SET x=1\r\n".getBytes());
		// A batch that fails in the database returns -2, which is not the -1 given for a missing
		// file.
		assertEquals(-2, db.executeSqlFile(tmp.getRoot().getPath(), "extra"));
		db.execSql("INSERT INTO SysLog(UserName,IsPushed) VALUES(?,1)", tag);
		assertEquals(-1, db.batchInsert("NoSuchTable", Arrays.asList("x"), false, new Object[]{1}));
		db.execSql("INSERT INTO SysLog(UserName,IsPushed) VALUES(?,1)", tag);
		// A second, independent connection can count only committed rows. Seeing 2 therefore
		// proves that both single inserts were committed, including the one made after batchInsert
		// failed.
		DBHelper other = new DBHelper(TestDb.CONF[0], TestDb.CONF[1], null);
		assertEquals(0, other.connectDB());
		assertEquals("2", other.queryBySql("SELECT COUNT(*) FROM SysLog WHERE UserName=?", 0, tag)[0]);
	}

	@Test
	public void execSqlRefusesTruncateDropAndDeleteWithoutWhereButTruncateTableClears() throws Exception {
		// TRUNCATE, DROP and a DELETE with no WHERE are refused with -2 before they run. A
		// statement that fails in the database returns -1 instead.
		assertEquals(-2, db.execSql("TRUNCATE TABLE SysLog"));
		assertEquals(-2, db.execSql("DROP TABLE SysLog"));
		assertEquals(-2, db.execSql("DELETE FROM SysLog"));
		assertTrue(db.execSql("DELETE FROM SysLog WHERE UserName=?", "nobody") >= 0);
		assertEquals(-1, db.execSql("UPDATE NoSuchTable SET x=1"));
		db.execSql("INSERT INTO CopyingLogs(UserName) VALUES('t')");
		// truncateTable is the permitted way to empty a table. Afterwards a query returns null,
		// not an empty array.
		assertEquals(0, db.truncateTable("CopyingLogs"));
		assertNull(db.queryBySql("SELECT * FROM CopyingLogs"));
	}

	@Test
	public void queriesReturnRowsJsonMapsAndPages() throws Exception {
		String tag = "q" + TestDb.SUFFIX;
		// Builds five rows as one flat array of UserName and ActionDesc values, two cells per row.
		Object[] rows = new Object[5 * 2];
		for (int i = 0; i < 5; i++) {
			rows[i * 2] = tag;
			rows[i * 2 + 1] = "act" + i;
		}
		assertEquals(5, db.batchInsert("SysLog", Arrays.asList("UserName", "ActionDesc"), false, rows));
		String sql = "SELECT UserName,ActionDesc FROM SysLog WHERE UserName=? ORDER BY ActionDesc";
		// In mode 0 the cells come back row by row with the row count last: s[0]=tag, s[1]="act0",
		// s[2]=tag, s[3]="act1" and so on, with "5" at the end.
		String[] s = db.queryBySql(sql, 0, tag);
		assertEquals("5", s[s.length - 1]);
		assertEquals("act1", s[3]);
		// Mode -1 puts the column names first, so s[0] is the header "UserName".
		s = db.queryBySql(sql, -1, tag);
		assertEquals("UserName", s[0]);
		// With 20002 the expected cells are the third and fourth rows, act2 and act3, followed by
		// their count "2".
		s = db.queryBySql(sql, 20002, tag);
		assertEquals(Arrays.asList(tag, "act2", tag, "act3", "2"), Arrays.asList(s));
		// Rows are returned as JSON objects with lower-case keys, and the limit of 2 caps the
		// array size.
		JSONArray ja = db.querySqlToJsonArray(sql, 2, tag);
		assertEquals(2, ja.size());
		assertEquals("act0", ja.getJSONObject(0).getString("actiondesc"));
		HashMap<String, Object> m = db.querySqlToMap(sql, tag);
		assertEquals("act0", m.get("actiondesc"));
		// A query that matches no rows returns null in both the array form and the JSON form.
		assertNull(db.queryBySql(sql, 0, "none"));
		assertNull(db.querySqlToJsonArray(sql, 0, "none"));
		// With ORDINAL_POSITION the list mixes names with digit-only entries. Of the first six
		// entries, the non-numeric ones must be the first three columns in order.
		assertEquals(Arrays.asList("PrinterID", "PrintObjID", "Type"), db.getColumnNames("PrinterUser", "ORDINAL_POSITION")
				.subList(0, 6).stream().filter(c -> !c.matches("\\d+")).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void poolConnectionAndSettings() throws Exception {
		DBHelper pool = new DBHelper(TestDb.CONF[0], TestDb.CONF[1], null);
		// connectDB(true) opens the pooled variant and returns 0 on success, as the plain
		// connectDB does.
		assertEquals(0, pool.connectDB(true));
		assertTrue(pool.isConnValid());
		pool.setSysSetting("TestSetting" + TestDb.SUFFIX, "41");
		// setServer with a SysSettings object overwrites the value just written, so the other
		// connection reads 42 and not 41.
		pool.setServer("{\"SysSettings\":{\"TestSetting" + TestDb.SUFFIX + "\":42}}");
		assertEquals("42", db.getSysSetting("TestSetting" + TestDb.SUFFIX));
		// loadAllSysSetting keeps the numeric value as a number. The text form is given by
		// getSysSetting.
		assertEquals(42, db.loadAllSysSetting().get("TestSetting" + TestDb.SUFFIX));
		// "Prefix=" is seven characters long, so substring(7, 8) picks out the prefix letter P.
		assertEquals("P", db.loadAllSysSetting().get("NumStrFormat").toString().substring(7, 8));
		assertNull(db.getSysSetting("NoSuchSetting"));
		db.execSql("DELETE FROM SysSettings WHERE SettingName=?", "TestSetting" + TestDb.SUFFIX);

		// SQLite: no user or password; the ssl flag adds nothing to a file's name
		File lite = tmp.newFile("lite.db");
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + lite)) {
			c.createStatement().execute("CREATE TABLE Servers(ServerID INT,ServerName TEXT,ServerIP TEXT,IsMonitored TEXT)");
		}
		// For SQLite, the database= entry names the file, and the ssl flag must not change which
		// file is opened, so the table created above is found.
		DBHelper sqlite = new DBHelper("SQLITE", "database=" + lite + ";ssl=1", null);
		assertEquals(0, sqlite.connectDB());
		assertEquals(Arrays.asList("Servers"), sqlite.getTableNames(null));
		assertEquals(0, new DBHelper("SQLITE", "database=" + lite, null).connectDB(true));

		String host = Util.getIPHost()[1];
		// Makes sure this host has a monitored server row before all monitored rows are switched
		// off below.
		if (db.queryBySql("SELECT ServerID FROM Servers WHERE ServerName=?", 0, host) == null)
			db.execSql("INSERT INTO Servers(ServerName,ServerIP,IsMonitored,IsDeleted) VALUES(?,?,'Y','N')", host, Util.hostIP);
		// Marks every monitored server as 'X' so that no row is monitored while the next
		// connection is made.
		db.execSql("UPDATE Servers SET IsMonitored='X' WHERE IsMonitored='Y'");
		try {
			// allServerIP is static and is cleared before and after. Otherwise a value left by an
			// earlier connection could be used here, or the altered rows could carry over to later
			// tests.
			DBHelper.allServerIP = null;
			assertEquals("no monitored server", 0, new DBHelper(TestDb.CONF[0], TestDb.CONF[1], null).connectDB());
		} finally {
			db.execSql("UPDATE Servers SET IsMonitored='Y' WHERE IsMonitored='X'");
			DBHelper.allServerIP = null;
		}
	}

	@Test
	public void restdbGetSetAddDelDistinct() throws Exception {
		String name = "rest" + TestDb.SUFFIX;
		// add inserts one row from a JSON object and returns the affected count as a string.
		assertEquals("1", db.restdb("add/SysLog", "{\"UserName\":\"" + name + "\",\"LogDate\":\"2026-01-02 03:04:05\",\"Result\":\"Fail\"}", null));
		assertEquals("1", db.restdb("set/SysLog", "{\"Result\":\"Success\"}", "WHERE UserName=?", name));
		// get returns the chosen columns as a JSON array with lower-case keys, and the timestamp
		// text must come back unchanged.
		String got = db.restdb("get/SysLog", "UserName,LogDate,Result", "WHERE UserName=?", name);
		assertTrue(got, got.contains("\"logdate\":\"2026-01-02 03:04:05\"") && got.contains("Success"));
		assertEquals("[{\"result\":\"Success\"}]", db.restdb("distinct/SysLog", "Result", "WHERE UserName=?", name));
		assertEquals("1", db.restdb("del/SysLog", null, "WHERE UserName=?", name));
		assertNull(db.restdb("get/SysLog", "UserName", "WHERE UserName=?", name));
		// A verb that restdb does not know returns null.
		assertNull(db.restdb("drop/SysLog", null, null));
	}

	@Test
	public void commandLineCallsDBHelperAndListsMethods() throws Exception {
		// System.out is redirected into a buffer so the command-line output can be matched. The
		// finally block restores it even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true, "UTF-8"));
		try {
			// The first argument names Class.method, then come the two connection settings and the
			// method's own parameters. Each call prints its result and then a line with the
			// elapsed milliseconds.
			Misc.main(new String[]{"DBHelper.getSysSetting", TestDb.CONF[0], TestDb.CONF[1], "NumStrFormat"});
			// An unknown method name makes main list the available methods with their signatures,
			// which the check for "updateDBTable (String,) -> int" relies on.
			Misc.main(new String[]{"DBHelper.nosuch"});
			Misc.main(new String[]{"DBHelper.getSecretLevelExpTime", TestDb.CONF[0], TestDb.CONF[1], "1"});
			// getSysSetting called without its parameter must print "not enough params: 1" rather
			// than call the method.
			Misc.main(new String[]{"DBHelper.getSysSetting", TestDb.CONF[0], TestDb.CONF[1]});
			Misc.main(new String[]{"DBHelper.queryBySql", TestDb.CONF[0], TestDb.CONF[1], "SELECT SettingName FROM SysSettings WHERE 1=0", "0", "null"});
		} finally {
			System.setOut(old);
		}
		String out = bo.toString("UTF-8");
		// The (?s) flag lets .* span lines, so each pattern can find its text anywhere in the
		// combined output.
		assertTrue(out, out.matches("(?s).*Prefix=P;DateFmt=%Y%m%d.*\\n\\d+ms\\n.*"));
		assertTrue(out, out.contains("updateDBTable (String,) -> int"));
		assertTrue("the seed's 公开 has no content lifetime", out.contains("\n机密\nnull\n"));
		assertTrue(out, out.matches("(?s).*not enough params: 1\\n(.*\\n)?\\n\\d+ms\\n"));
	}
}
