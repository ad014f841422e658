/*
 * Shared fixtures for the printsvr tests: constants read from svr/Config.xml, and static helpers
 * that open the database, add server, group, user and task rows, write small PDFs and poll task
 * states. CONF holds TmpPath, database type and connect string in that order; open uses the last
 * two, and the jar tests use TmpPath. Tasks are made in a ready state, and waitDone is meant to
 * follow addTask.
 */
package cn.quarivan.printsvr;

import cn.quarivan.secutil.DBHelper;
import cn.quarivan.secutil.Util;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

/** the database of svr/Config.xml, the CUPS queue SecuPrn, and the home svr/ */
class TestEnv {
	static final String PRINTER = "SecuPrn";
	static final String SVR = new File("../svr").getAbsolutePath();
	/**
	 * loadXml returns null when Config.xml can't be read, so the first CONF access then fails.
	 */
	static final String[] CONF = Util.loadXml(SVR + "/Config.xml", "app/TmpPath,database/type,database/connectstring");
	/**
	 * The current millisecond count modulo 10^8 keeps names unique across runs on the same
	 * database. For example, 5123456789 gives "23456789".
	 */
	static final String SUFFIX = Long.toString(System.currentTimeMillis() % 100000000);

	static DBHelper open() throws Exception {
		DBHelper db = new DBHelper(CONF[1], CONF[2], null);
		db.connectDB();
		db.updateDBTable(SVR);
		return db;
	}

	/**
	 * Looks the name up first and inserts only when it is missing, so repeated calls with the same
	 * name return the same ServerID.
	 */
	static int serverRow(DBHelper db, String name) throws Exception {
		String[] s = db.queryBySql("SELECT ServerID FROM Servers WHERE ServerName=?", 0, name);
		if (s == null) {
			db.execSql("INSERT INTO Servers(ServerName,ServerIP,IsMonitored,IsDeleted) VALUES(?,'127.0.0.1','Y','N')", name);
			s = db.queryBySql("SELECT ServerID FROM Servers WHERE ServerName=?", 0, name);
		}
		return Integer.parseInt(s[0]);
	}

	static void makePdf(String path, int pages) throws Exception {
		Document doc = new Document(PageSize.A4);
		PdfWriter.getInstance(doc, new FileOutputStream(path));
		doc.open();
		for (int i = 1; i <= pages; i++) {
			doc.newPage();
			doc.add(new Paragraph("page " + i));
		}
		doc.close();
	}

	/** a user in a group with the given SpecialOpt bits */
	static void addUser(DBHelper db, String name, int specialOpt) throws Exception {
		// ExGroupID is set to the group name so the new GroupID can be read back by it.
		db.execSql("INSERT INTO Groups(GroupName,ExGroupID,SpecialOpt) VALUES(?,?,?)", "G-" + name, "G-" + name, specialOpt);
		String gid = db.queryBySql("SELECT GroupID FROM Groups WHERE ExGroupID=?", 0, "G-" + name)[0];
		db.execSql("INSERT INTO Users(UserName,UserFullName,GroupID) VALUES(?,?,?)", name, name + "全名", Integer.parseInt(gid));
	}

	/** a print (taskType 0) or copy (1) task for PRINTER in its ready state; returns its TaskId */
	static int addTask(DBHelper db, int taskType, int serverId, String user, String file, String level, int copies) throws Exception {
		// A single INSERT serves both tables. Only the column names that differ are put in by
		// String.format, and every value stays a bound parameter.
		String tbl = taskType == 0 ? "PrintProcTask" : "CopyProcTask";
		// The level must have a SysSettingsAudit row; otherwise [0] is read from a null result and
		// throws.
		String note = db.queryBySql("SELECT SecretLevelNote FROM SysSettingsAudit WHERE SecretLevelName=?", 0, level)[0];
		// TotalPages 2, A4, colour M and duplex S are fixed. The starting state is 3 for a print
		// task and 653 for a copy task.
		db.execSql(String.format("INSERT INTO %s(%s,ServerID,UserName,%s,Computer,IP,DocumentName,SPLFileName,FileMD5,"
				+ "SecretLevelName,SecretLevelNote,TotalPages,Copies,PaperSize,Color,Duplex,%s) VALUES(?,?,?,?,'pc1','10.0.0.5',?,?,?,?,?,2,?,'A4','M','S',?)",
				tbl, taskType == 0 ? "PrinterName" : "CopierName", taskType == 0 ? "RawFileName" : "UserFullName",
				taskType == 0 ? "PrintState" : "CopyState"),
				PRINTER, serverId, user, user + "全名", "文档" + new File(file).getName(), file,
				new File(file).exists() ? Util.getFileMD5(file) : null, level, note, copies, taskType == 0 ? 3 : 653);
		// MAX(TaskId) is the new row only while nothing else inserts into the table at the same
		// time.
		return Integer.parseInt(db.queryBySql("SELECT MAX(TaskId) FROM " + tbl)[0]);
	}

	static int state(DBHelper db, int taskType, int id) throws Exception {
		return Integer.parseInt(db.queryBySql(taskType == 0 ? "SELECT PrintState FROM PrintProcTask WHERE TaskId=?"
				: "SELECT CopyState FROM CopyProcTask WHERE TaskId=?", 0, id)[0]);
	}

	/** waits until every task has left its ready and printing states */
	static void waitDone(DBHelper db, int taskType, int... ids) throws Exception {
		// All ids share one 120-s deadline. Once it passes, the method returns quietly and the
		// caller's state check reports the failure.
		long end = System.currentTimeMillis() + 120000;
		for (int id : ids) {
			int s;
			// A task counts as waiting below 500 and at 644 or 653; 653 is the copy state addTask
			// starts with.
			while (System.currentTimeMillis() < end && ((s = state(db, taskType, id)) < 500 || s == 644 || s == 653))
				Thread.sleep(500);
		}
	}
}
