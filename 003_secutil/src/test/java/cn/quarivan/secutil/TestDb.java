/*
 * Sets up the shared test database for the secutil tests. CONF is read once from the server's XML
 * config. open() connects, brings the tables up to date from ../svr and loads the system settings.
 * addUser() seeds one user tied to a new group of its own. Every name is built with SUFFIX.
 */
package cn.quarivan.secutil;

import static org.junit.Assert.assertEquals;

/** the MariaDB database that svr/Config.xml names, with the schema of svr/printdb-my.sql */
class TestDb {
	static final String[] CONF = Util.loadXml("../svr/Config.xml", "database/type,database/connectstring");
	/**
	 * The last eight decimal digits of the start time in milliseconds, with leading zeros dropped:
	 * 1700000012345 % 100000000 is 12345, giving "12345".
	 */
	static final String SUFFIX = Long.toString(System.currentTimeMillis() % 100000000);

	static DBHelper open() throws Exception {
		DBHelper db = new DBHelper(CONF[0], CONF[1], null);
		assertEquals(0, db.connectDB());
		assertEquals(0, db.updateDBTable("../svr"));
		db.loadAllSysSetting();
		return db;
	}

	/** a user in a group of its own; returns its UserID */
	static int addUser(DBHelper db, String name, int secretLevel) throws Exception {
		db.execSql("INSERT INTO Groups(GroupName,ParentGroupID,ExGroupID,IsMonitored,IsDeleted) VALUES(?,-1,?,'Y','N')",
				"G-" + name, "G-" + name);
		String gid = db.queryBySql("SELECT GroupID FROM Groups WHERE ExGroupID=?", 0, "G-" + name)[0];
		db.execSql("INSERT INTO Users(UserName,UserFullName,UserPassword,GroupID,SecretLevel,CardID,ModifyPWDTime)"
				+ " VALUES(?,?,?,?,?,?,NOW())", name, name + " Full", "PW", Integer.parseInt(gid), secretLevel, "C" + name);
		return Integer.parseInt(db.queryBySql("SELECT UserID FROM Users WHERE UserName=?", 0, name)[0]);
	}
}
