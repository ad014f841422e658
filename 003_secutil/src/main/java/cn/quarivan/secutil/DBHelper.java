/*
 * Wraps one database, reached through either a single direct JDBC connection or a Druid pool,
 * behind query helpers that return flat string arrays, JSON arrays or maps, plus an update helper,
 * batch inserts, settings storage and schema upgrades from SQL files. The constructor decodes the
 * connection string and builds the three service objects, each of which receives this helper.
 * connectDB must run before any query, because getConnection throws until dbConn or druidDS is
 * set. Every query method gets its connection from getConnection and, in pool mode, closes it
 * afterwards. The driver, URL form, row-limit syntax and catalog queries are chosen from dbType,
 * and the lower methods forward user, task and device calls to the services.
 */
package cn.quarivan.secutil;

import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Each query overwrites lastSql, and all callers share the sdf formatter, so these fields only
 * ever reflect the most recent call on this instance.
 */
public class DBHelper {
	/**
	 * connectDB matches this ignoring case, while most later branches use exact equals, so those
	 * branches only match the upper-case spellings.
	 */
	private String dbType; //MYSQL PSQL DM SQLSERVER ORACLE SQLITE
	/**
	 * After construction this holds plain text of semicolon-separated pairs (server=, port=, user
	 * id=, password=, database=, ssl=), which connectDB parses.
	 */
	private String connStr;
	/**
	 * Holds the SQL as actually prepared, after addLimit and the execSql rewrites, and
	 * getInfo("lastSql") exposes it.
	 */
	private String lastSql;
	/**
	 * connectDB sets this to rownum for ORACLE and to top for DM and SQLSERVER; every other type
	 * keeps limit, and addLimit picks its rewrite from it.
	 */
	private String limitStyle = "limit"; //limit top rownum
	/**
	 * Filled from the database= pair in connectDB and null until then; catalog queries and the
	 * JDBC URL use it.
	 */
	private String dbName;
	/**
	 * getServerInfo sets this from the Servers row whose ServerName matches this host, and it
	 * stays 0 when no row matches.
	 */
	public int serverID = 0;
	protected Logger log = null;
	protected String errMsg = null;
	/**
	 * Cache of SysSettings rows: values that Util.isInteger accepts are stored as Integer and all
	 * others as String. loadAllSysSetting and setSysSetting fill it.
	 */
	public HashMap<String, Object> mapSetting = new HashMap<>();
	/**
	 * Static, so the first instance whose getServerInfo succeeds fills it for every later instance
	 * in the process.
	 */
	public static String allServerIP = null;
	/**
	 * Applied only to the keys built by querySqlToJsonArray and querySqlToMap; queryBySql returns
	 * bare values.
	 */
	private boolean lowerKey = true; //result keys will be lowercase if true
	/**
	 * When true, each helper closes the connection it got from getConnection, handing it back to
	 * the pool; when false the shared dbConn stays open until closeDB.
	 */
	private boolean bPool = false;
	/**
	 * getConnection prefers this over dbConn whenever both are set.
	 */
	private DataSource druidDS = null;
	private Connection dbConn = null;
	private UserService userSvc = null;
	private TaskService taskSvc = null;
	private DeviceService devSvc = null;
	/**
	 * Formats TIMESTAMP columns in querySqlToJsonArray and cutoffs in getSecretLevelExpTime, and
	 * parses date strings in restdb.
	 */
	public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //can't used in multi-thread env

	public static final String[] tblTask = { "PrintProcTask", "CopyProcTask", "CDWriteProcTask", "ScanProcTask", "ExPrintProcTask", "ExCDProcTask" };
	public static final String[] tblLog = { "PrintLogs", "CopyingLogs", "CDWriterLogs", "ScanLogs", "ExPrintLogs", "ExCDLogs" };
	public static final String[] tblAuditLog = { "AuditLog", "CopyAuditLog", "CDWriteAuditLog", "ScanAuditLog" };
	public static final String[] tblDevice = { "Printers", "Copier", "CDWriters", "Scanners" };
	public static final String[] tblDeviceUser = { "PrinterUser", "CopierUser", "CDWriterUser", "ScannerUser" };
	public static final String[] taskState = { "PrintState", "CopyState", "CDWriterState", "ScanState" };
	public static final String[] deviceName = { "PrinterName", "CopierName", "CDWriterName", "ScannerName" };
	public static final int[] stateNew = { 0, 640, 2048, 1068 };
	public static final int[] stateAuditing = { 2, 642, 2050, 1069 };
	public static final int[] stateReady = { 3, 643, 2051, 1071 };
	public static final int[] stateDone = { 512, 705, 2559, 1075 };
	public static final int[] stateAuditFail = { 515, 708, 2562, 1078 };
	public static final int[] stateLifeEnd = { 514, 707, 2561, 1077 };
	public static final int[] stateCancel = { 513, 706, 2560, 1076 };

	/**
	 * constructor
	 * @param dbType   database type,MYSQL SQLSERVER ORACLE SQLITE
	 * @param connStr  connection string or Base64 cipher string(maybe <database=***>)
	 * @param log 
	 */
	public DBHelper(String dbType, String connStr, Logger log){
		// A fallback to the root logger keeps every later log call from dereferencing null.
		if (log == null)
			this.log = Logger.getRootLogger();
		else
			this.log = log;

		// A null type or string leaves dbType, connStr and the services null, and connectDB then
		// returns -1 because connStr is null.
		if ((dbType == null) || (connStr == null))
			return;

		this.dbType = dbType;
		this.connStr = connStr;
		// A string without "database=" is decoded from Base64 with the platform charset; input
		// that is not valid Base64 makes the decoder throw. A plain string is printed to stdout in
		// its Base64 form, the form this constructor also accepts.
		if (!connStr.contains("database=")) {
			byte[] bts = Base64.getDecoder().decode(connStr);  
		    this.connStr = new String(bts); 
		}
		else {
			String s = Base64.getEncoder().encodeToString(connStr.getBytes());
			System.out.println("connection cipher: " + s);
		}
		// When the property is set, only the exact value "1" keeps lowerKey true, and any other
		// value turns it off; an unset property leaves the default true.
		String s = System.getProperty("lowerKey");
		if (s != null)
			lowerKey = s.equals("1");

		// The services are created last, after log and connStr are set, and each gets this helper
		// as its database access.
		userSvc = new UserService(this, this.log); //initialize UserService
		taskSvc = new TaskService(this, this.log);
		devSvc = new DeviceService(this, this.log);
	}

	/**
	 * connectDB (conn-pool disabled)
	 * @return 	0(success);-1(no connStr);-2(catch SQLException);-3(catch 其它Exception)
	 */
	public int connectDB(){
		// Direct mode: one connection is opened and kept in dbConn.
		return connectDB(false);
	}

	/**
	 * connectDB (conn-pool enabled)
	 * @param bPool 
	 * @return 	0(success);-1(no connStr);-2(catch SQLException);-3(catch 其它Exception)
	 */
	public int connectDB(boolean bPool){
		// bPool is stored before the null check, so even a -1 return leaves the mode set for the
		// later close handling.
		this.bPool = bPool;
		if (connStr == null)
			return -1;
		String driverClass = null, url = null;
		String user_ = null, password_ = null;
		String server_ = null, port_ = null, ssl_ = null;
		int ret = 0;
		// Keys must match exactly, lower case and with no leading space, and a repeated key keeps
		// its last value. A missing key stays null, which String.format writes as "null" inside
		// the URL.
		String st[] = connStr.split(";");
		for (int i = 0; i < st.length; i++) {
			if (st[i].startsWith("server=")) server_ = st[i].substring(7);
			if (st[i].startsWith("port=")) port_ = st[i].substring(5);
			if (st[i].startsWith("user id=")) user_ = st[i].substring(8);
			if (st[i].startsWith("password=")) password_ = st[i].substring(9);
			if (st[i].startsWith("database=")) dbName = st[i].substring(9);
			if (st[i].startsWith("ssl=")) ssl_ = st[i].substring(4);
		}
		try {
			String prot;
			// Each branch picks the driver class and URL scheme; only ORACLE, SQLITE and SQLSERVER
			// build their own URL here, and the others fall to the shared format below.
			if (dbType.equalsIgnoreCase("PSQL")){
				prot = "postgresql";
				driverClass = "org.postgresql.Driver";
			}
			else if (dbType.equalsIgnoreCase("ORACLE")){
				prot = "oracle";
				driverClass = "oracle.jdbc.driver.OracleDriver";
				limitStyle = "rownum";
				// With server=a;port=1;database=b this gives jdbc:oracle:thin:@a:1:b.
				url = String.format("jdbc:%s:thin:@%s:%s:%s", prot, server_, port_, dbName);
			}
			else if (dbType.equalsIgnoreCase("KINGBASE")){
				prot = "kingbase8";
				driverClass = "com.kingbase8.Driver";
			}
			else if (dbType.equalsIgnoreCase("DM")){
				prot = "dm";
				driverClass = "dm.jdbc.driver.DmDriver";
				limitStyle = "top";
			}
			else if (dbType.equalsIgnoreCase("OSCAR")){
				prot = "oscar";
				driverClass = "com.oscar.Driver";
			}
			else if (dbType.equalsIgnoreCase("SQLITE")){
				prot = "sqlite";
				driverClass = "org.sqlite.JDBC";
				// For SQLITE the database= value is used as the file path, and the server and port
				// are ignored.
				url = String.format("jdbc:%s:%s", prot, dbName);
			}
			else if (dbType.equalsIgnoreCase("SQLSERVER")){ 
				prot = dbType.toLowerCase();
				driverClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
				limitStyle = "top";
				url = String.format("jdbc:%s://%s:%s;DatabaseName=%s", prot, server_, port_, dbName);
			}
			else{ 
				prot = "mysql";
				driverClass = "com.mysql.jdbc.Driver";
			}
			
			if (url == null)
				url = String.format("jdbc:%s://%s:%s/%s?characterEncoding=utf8", prot, server_, port_, dbName);
			// ssl=1 appends encrypt for SQLSERVER and useSSL only to URLs that already hold '?',
			// so the ORACLE and SQLITE URLs are left unchanged.
			if (ssl_ != null && ssl_.equals("1")) {
				if (dbType.equalsIgnoreCase("SQLSERVER"))
					url += ";encrypt=true";
				else if (url.contains("?"))
					url += "&useSSL=true&verifyServerCertificate=true";
			}
			// If the driver class is not on the classpath, the ClassNotFoundException lands in the
			// generic catch and gives -3.
			Class.forName(driverClass);
			// Direct mode connects and reads the server row here. Pool mode only loads the driver
			// here and hands url and driverClass to Druid below.
			if (!this.bPool) {
				dbConn = DriverManager.getConnection(url, user_, password_);
				getServerInfo();
			}
		}
		catch (SQLException e) {
			log.error(e.getMessage());
			ret = -2;
		}
		catch (Exception e) {
			log.error(e.getMessage());
			ret = -3;
		}
		// Direct mode returns 0, -2 or -3 here. In pool mode a -2 or -3 from above is carried on
		// unless the pool steps below replace it with -5 or -4.
		if (!this.bPool)
			return ret;
		
		//set connection-pool
		InputStream propertiesInputStream = DBHelper.class.getResourceAsStream("/druid.properties");
        Properties properties = new Properties();
		try{
			properties.load(propertiesInputStream);
			// The file supplies pool tuning, while url and driver always override it; a null user
			// or password leaves any value the file already holds.
			properties.setProperty("url", url);
			if (user_ != null)
				properties.setProperty("username", user_);
			if (password_ != null)
				properties.setProperty("password", password_);
			properties.setProperty("driverClassName", driverClass);
			druidDS = DruidDataSourceFactory.createDataSource(properties);
			// A test connection is borrowed with a 3-second validity check, skipped for SQLITE. A
			// failed check sets -5 but still runs getServerInfo, which borrows its own pooled
			// connection through queryBySql.
			Connection conn = druidDS.getConnection();
			if (!dbType.equals("SQLITE") && !conn.isValid(3))
				ret = -5;
			getServerInfo();
			conn.close();
	        propertiesInputStream.close();
		} 
        catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			ret = -4;
		}
        return ret;
	}

	/**
	 * Finds this host's row in Servers by the second element of Util.getIPHost and returns -1 when
	 * none matches. r[0] is ServerID because queryBySql flattens the columns row by row; a
	 * non-numeric ID makes parseInt throw.
	 */
	private int getServerInfo() throws SQLException{
		String[] s = Util.getIPHost();
		String[] r = queryBySql("SELECT ServerID,ServerIP FROM Servers WHERE ServerName=?", 0, s[1]);
		if (r == null)
			return -1;
		serverID = Integer.parseInt(r[0]);
		// Example: monitored rows A and B come back as {"A","B","2"}; copyOf drops the trailing
		// count, giving "A B ". With no rows the result is the empty string.
		if (allServerIP == null) {
			s = queryBySql("SELECT ServerIP FROM Servers WHERE IsMonitored='Y' ");
			// each IP is followed by a space, as logon looks for "IP "; the last element is the row count
			allServerIP = (s == null) ? "" : String.join(" ", Arrays.copyOf(s, s.length - 1)) + " ";
		}
		return 0;
	}
	
	/**
	 * Returns the RegCode decrypted by Misc.decryptLicense, or null when there is no row or the
	 * column is NULL.
	 */
	public String getRegCode(int serverId) throws SQLException{
		String s[], ret = null;
		s = queryBySql("SELECT RegCode FROM RegInfo WHERE ServerID=?", 1, serverId);
		if (s != null && s[0] != null)
			ret = Misc.decryptLicense(s[0]);
		return ret;
	}
	
	/**
	 * close db connection
	 */
	public void closeDB() {
		// Only the direct connection is closed; a pool in druidDS is untouched, so isConnected
		// stays true. dbConn is cleared only when close succeeds, because a thrown exception skips
		// the assignment.
		try {
			if (dbConn != null)
				dbConn.close();
			dbConn = null;
		} 
		catch (SQLException e) {
			log.error(e.getMessage());
		}
	}
	
	/**
	 * get Connection from DruidDataSource or direct-Connection
	 * @return conn
	 * @throws SQLException 
	 */
	public Connection getConnection() throws SQLException {
		// Ownership differs by mode: a pooled connection belongs to the caller and must be closed,
		// while the direct dbConn is shared and must stay open, which is why every caller checks
		// bPool before closing.
		if (druidDS != null) {
			return druidDS.getConnection();
		}
		else if (dbConn != null)
			return dbConn;
		else
			throw new SQLException("no conn.");
	}
	
	/**
	 * Connected ? (including DruidDataSource)
	 * @return boolean
	 */
	public boolean isConnected() {
		// This reflects only whether the fields are set, with no round trip; isConnValid actually
		// tests the link.
		return ((dbConn != null) || (druidDS != null)); 
	}

	/**
	 * is Connected and not timeout(3's)
	 * @return boolean
	 */
	public boolean isConnValid() {
		// Direct mode tests the shared connection, and pool mode borrows one and returns it. Any
		// SQLException is logged and gives false.
		boolean b = false;
		try {
			if (dbConn != null)
				b = isConnValid(dbConn);
			else if (druidDS != null) {
				Connection c = druidDS.getConnection();
				b = isConnValid(c);
				c.close();
			}
		} 
		catch (SQLException e) {
			log.error("isConnValid:" + e.getMessage());
		}
		return b;
	}
	
	/**
	 * SQLITE is always reported valid; the other types call JDBC isValid with a 3-second timeout.
	 */
	private boolean isConnValid(Connection c) throws SQLException {
		if (dbType.equalsIgnoreCase("SQLITE"))
			return true;
		return c.isValid(3);
	}

	/* DBHelper.getInfo */
	public String getInfo(String name) {
		// An unknown name returns null, and lowerKey is reported as "1" or "0".
		String s = null;
		if ("lastSql".equals(name))
			s = lastSql;
		else if ("limitStyle".equals(name))
			s = limitStyle;
		else if ("dbType".equals(name))
			s = dbType;
		else if ("connStr".equals(name))
			s = connStr;
		else if ("dbName".equals(name))
			s = dbName;
		else if ("errorMessage".equals(name))
			s = errMsg;
		else if ("lowerKey".equals(name))
			s = lowerKey? "1" : "0";
		return s;
	}

	/* DBHelper.setInfo */
	public void setInfo(String name, Object value) {
		// UserSyncParam must be a String, because the cast throws otherwise, and it is parsed into
		// userSvc's JSON field. lowerKey is set true only by the String "1", since
		// "1".equals(Integer 1) is false. Unknown names are ignored.
		if ("logger".equals(name))
			log = ((Logger)value);
		else if ("UserSyncParam".equals(name))
			userSvc.jUserSyncParam = JSONObject.parseObject((String)value);
		else if ("lowerKey".equals(name))
			lowerKey = "1".equals(value);
	}

	/**
	 * setServer(import server-profile)
	 * @param jstr JSONString
	 * @return error message
	 * @throws SQLException 
	 */
	public String setServer(String jstr) throws SQLException{
		// Only the SysSettings object in the JSON is read, and each of its values is stored as
		// text through setSysSetting. The return is null on every path that completes.
		log.info("setServer: " + jstr);
		JSONObject json = JSONObject.parseObject(jstr);
		if (json.containsKey("SysSettings")) {
			for (Map.Entry<String, Object> entry : json.getJSONObject("SysSettings").entrySet()) {
				setSysSetting(entry.getKey(), entry.getValue().toString());
			}
		}
		return null;
	}
	
	/**
	 * get table names
	 * @param tbname
	 * @return list of string
	 * @throws SQLException 
	 */
	public ArrayList<String> getTableNames(String tbname) throws SQLException{
		// The catalog query is chosen by exact dbType and lists the tables of the current dbName
		// or schema. A query error is logged and gives an empty list.
		String[] s = null;
		String ss = null;
		ArrayList<String> cn = new ArrayList<String>();

		if ("SQLITE".equals(dbType))
			ss = "SELECT name FROM sqlite_master WHERE type='table'";
		else if ("PSQL".equals(dbType))
			ss = String.format("SELECT DISTINCT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_CATALOG='%s' AND TABLE_SCHEMA='public'", dbName);
		else if ("SQLSERVER".equals(dbType))
			ss = String.format("SELECT DISTINCT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_CATALOG='%s' AND TABLE_SCHEMA='dbo'", dbName);
		else if ("MYSQL".equals(dbType))
			ss = String.format("SELECT DISTINCT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='%s'", dbName);
		else if ("DM".equals(dbType) || "KINGBASE".equals(dbType))
			ss = "SELECT DISTINCT TABLE_NAME FROM USER_TAB_COLS";
		else if ("ORACLE".equals(dbType))
			ss = "SELECT TABLE_NAME FROM USER_TABLES";

		try {
			s = queryBySql(ss);
		} 
		catch (SQLException e) {
			log.error("getTableNames:" + e.getMessage());
		}
		// The loop stops before the trailing row-count element, and SQLITE's internal
		// sqlite_sequence table is left out.
		for (int j = 0; (s != null) && (j < s.length - 1); j++)
			if (!"sqlite_sequence".equals(s[j]))
				cn.add(s[j]);
		return cn;
	}

	/**
	 * get column names(key and order)
	 * @param tableName
	 * @param orderBy  example:ORDINAL_POSITION
	 * @return list of string
	 * @throws SQLException 
	 */
	public ArrayList<String> getColumnNames(String tableName, String orderBy) throws SQLException{
		String[] s = null;
		ArrayList<String> cn = new ArrayList<String>();

		if (dbType.equals("SQLITE")){
			try {
				s = queryBySql("PRAGMA table_info(" + tableName + ")");
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		
			if (s == null)
				return null;
			//s[1]:name, s[2]:type
			int fc = Integer.parseInt(s[s.length - 1]);
			// fs is the number of fields per row; integer division discards the count element.
			// Example: 3 rows of 6 fields give 19 elements, so fc=3, fs=19/3=6, and the names come
			// from indices 1, 7 and 13. With zero rows s is null, so fc is never 0.
			int fs = s.length / fc;
			for (int i = 0; i < fc; i++) {
				cn.add(s[i * fs + 1]);
			}
		}
		else{
			// A non-null orderBy is selected as a second column, not sorted on, so the copy loop
			// below then alternates each name with that column's value.
			String sb = (orderBy == null) ? "" : ("," + orderBy);
			if (dbType.equals("DM") || dbType.equals("KINGBASE")) {
				// DM and KINGBASE compare an upper-cased table name and ignore orderBy; PSQL
				// lower-cases both names to match the catalog; ORACLE upper-cases inside the SQL.
				s = queryBySql("SELECT COLUMN_NAME FROM USER_TAB_COLS WHERE TABLE_NAME=?", 0, tableName.toUpperCase());
			}
			else if (dbType.equals("SQLSERVER"))
				s = queryBySql(String.format("SELECT COLUMN_NAME %s FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME=? AND TABLE_CATALOG=?", sb), 0, tableName, dbName);
			else if (dbType.equals("PSQL"))
				s = queryBySql(String.format("SELECT COLUMN_NAME %s FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME=? AND TABLE_CATALOG=?", sb)
					, 0, tableName.toLowerCase(), dbName.toLowerCase()); //PostgreSQL's lowcase
			else if (dbType.equals("ORACLE"))
				s = queryBySql(String.format("SELECT COLUMN_NAME FROM USER_TAB_COLUMNS WHERE TABLE_NAME=UPPER('%s')", tableName));
			else
				s = queryBySql(String.format("SELECT COLUMN_NAME %s FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME=? AND TABLE_SCHEMA=?", sb)
					, 0, tableName, dbName);
			if (s == null)
				return null;
			for (int i = 0; i < s.length - 1; i++)
				cn.add(s[i]);
		}
		return cn;
	}
	
	//add limit & rownum & top...
	private String addLimit(String sql, int limitCount) {
		String nsql = sql;
		String sr;
		if (limitStyle.equals("limit") && !sql.contains(" LIMIT ") && !sql.contains(" limit ")) {
			if (limitCount < 10000)
				return sql + " LIMIT " + limitCount;
			int pageSize = limitCount % 10000;
			int off = ((limitCount / 10000) - 1) * pageSize;
			nsql = nsql + " LIMIT " + pageSize + " OFFSET " + off;
		}
		// top style replaces only the first upper-case "SELECT " and takes the count as is, so
		// 30020 becomes TOP 30020; a lower-case select is left unchanged.
		if (limitStyle.equals("top") && !sql.contains(" TOP ") && !sql.contains(" top ")) {
			sr = "SELECT TOP " + limitCount + " ";
			nsql = sql.replaceFirst("SELECT ", sr);
		}
		// rownum style appends unconditionally, using AND when the upper-cased SQL already
		// contains " WHERE ".
		if ("rownum".equals(limitStyle)) {
			if (sql.toUpperCase().contains(" WHERE "))
				nsql += " AND ROWNUM <=" + limitCount;
			else
				nsql += " WHERE ROWNUM <=" + limitCount;
		}
		return nsql;
	}

	/**
	 * query the sql without parameter
	 * @param sql
	 * @return string[]
	 * @throws SQLException 
	 */
	public String[] queryBySql(String sql) throws SQLException {
		// A limit of 0 skips addLimit, and the null array binds no parameters.
		return queryBySql(sql, 0, (Object[] ) null);
	}

	/**
	 * query the sql with parameters(?)
	 * @param sql
	 * @param limitCount
	 * @param inputs
	 * @return string[]
	 * @throws SQLException 
	 */
	public String[] queryBySql(String sql, int limitCount, Object... inputs) throws SQLException {
		// Flattens the result row by row into strings from getString and appends the row count.
		// Two rows (1,a),(2,b) give {"1","a","2","b","2"}. A limit of -1 skips addLimit and puts
		// the column names first. With no rows and no header the result is null.
		if (limitCount > 0)
			sql = addLimit(sql, limitCount);
		log.debug(sql);
		this.lastSql = sql;
		Connection conn = getConnection();
		int j, colNum, rowCount = 0;
		PreparedStatement stmt = null;
		java.sql.ResultSet result = null;
		List<String> list = new ArrayList<String>();
		String[] s = null;
		
		try {
			// Parameters bind positionally to the ? marks, from index 1.
			stmt = conn.prepareStatement(sql);
			for (j = 0; (inputs != null) && (j < inputs.length); j++) {
				stmt.setObject(j + 1, inputs[j]);
				log.debug(inputs[j]);
			}
			result = stmt.executeQuery();
			colNum = result.getMetaData().getColumnCount();
			for (j = 0; (limitCount == -1) && (j < colNum); j++) //return fields if limit == -1
				list.add(result.getMetaData().getColumnName(j + 1));
			while (result.next()) {
				for (j = 0; j < colNum; j++)
					list.add(result.getString(j + 1));
				rowCount++;
			}
			result.close();
			stmt.close();
		} 
		catch (SQLException e) {
			log.error(e.getMessage() + " : " + sql);
			if (!isConnValid(conn))
				throw e;
		}
		finally {
			// In pool mode the borrowed connection is closed even when the exception is rethrown.
			if (bPool)
				conn.close();
		}
		if (list.size() > 0) {
			list.add(String.format("%d", rowCount)); //the last element is to show how many rows
			s = list.toArray(new String[list.size()]);
		}
		return s;
	}

	/**
	 * query the sql and return results in JSONObjectArray
	 * @param sql
	 * @param limitCount
	 * @param inputs
	 * @return JSONArray or null
	 * @throws SQLException 
	 */
	public JSONArray querySqlToJsonArray(String sql, int limitCount, Object... inputs) throws SQLException{
		// Builds one JSON object per row, keyed by column label, so SQL aliases become keys.
		// TIMESTAMP values become "yyyy-MM-dd HH:mm:ss" text, and keys are lower-cased after the
		// value is read. Both an empty result and a logged error return null.
		if (limitCount > 0)
			sql = addLimit(sql, limitCount);
		log.debug(sql);
		JSONArray ja = new JSONArray();
		Connection conn = getConnection();
		this.lastSql = sql;
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (int j = 0; (inputs != null) && (j < inputs.length); j++) {
				stmt.setObject(j + 1, inputs[j]);
				log.debug(inputs[j]);
			}
			java.sql.ResultSet result = stmt.executeQuery();
			while (result.next()) {
				ResultSetMetaData rsm = result.getMetaData();
				int colNum = rsm.getColumnCount();
				JSONObject json = new JSONObject();
				for (int j = 0; j < colNum; j++) {
					String key = rsm.getColumnLabel(j + 1);
					Object value = result.getObject(key);
					if ((value != null) && (rsm.getColumnType(j + 1) == Types.TIMESTAMP))
						value = sdf.format(value);
					if (lowerKey)
						key = key.toLowerCase();
					json.put(key, value);
				}
				ja.add(json);
			}
			result.close();
			stmt.close();
		} 
		catch (SQLException e) {
			log.error(e.getMessage());
			if (!isConnValid(conn))
				throw e;
			ja = null;
		}
		finally {
			if (bPool)
				conn.close();
		}
		if ((ja != null) && (ja.isEmpty()))
			ja = null;
		return ja;
	}

	/**
	 * query the sql and return results in HashMap
	 * @param sql
	 * @param inputs
	 * @return HashMap
	 * @throws SQLException 
	 */
	public HashMap<String, Object> querySqlToMap(String sql, Object... inputs) throws SQLException{
		// Always caps the query at one row with addLimit and maps only that first row; no row, or
		// a logged error, gives null.
		HashMap<String, Object> map = null;
		Connection conn = getConnection();
		sql = addLimit(sql, 1);
		log.debug(sql);
		this.lastSql = sql;
		
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
            for (int j = 0; (inputs != null) && (j < inputs.length); j++){
            	stmt.setObject(j + 1, inputs[j]);
            	log.debug(inputs[j]);
            }
            java.sql.ResultSet result = stmt.executeQuery();
            if (result.next()) {
            	ResultSetMetaData rsm = result.getMetaData();
                int colNum = rsm.getColumnCount();
                map = new HashMap<String, Object>();
                for (int j = 0; j < colNum; j++){
                    String key = rsm.getColumnLabel(j + 1);
               		// The key is lower-cased before getObject, which works because JDBC matches
               		// column labels without regard to case.
               		if (lowerKey)
               			key = key.toLowerCase();
                    Object value = result.getObject(key);
                    // A scale-0 BigDecimal becomes an Integer: 42 maps to Integer 42, while 3.50
                    // stays a BigDecimal. Unlike querySqlToJsonArray, timestamps are returned
                    // unformatted.
                    if (value == null)
                    	map.put(key, null);
                    else if ((value instanceof BigDecimal) && (((BigDecimal)value).scale() == 0))
                    	map.put(key, ((BigDecimal)value).intValue());
                    else
                    	map.put(key, value);
             	}
            }
            result.close();
			stmt.close();
		} 
		catch (SQLException e) {
			log.error(e.getMessage());
			if (!isConnValid(conn))
				throw e;
			map = null;
		}
		finally {
			if (bPool)
				conn.close();
		}
		return map;
	}

	/**
	 * execute sql without parameter
	 * @param sql
	 * @return how many rows be update or -1 be failed
	 * @throws SQLException 
	 */
	public int execSql(String sql) throws SQLException {
		// The null is taken as a null varargs array, so no parameters are bound.
		return execSql(sql, null);
	}

	/**
	 * execute sql with parameters(?)<br>
	 * @param sql snippet
	 * @param inputs
	 * @return 0|none|-1|-2
	 * @throws SQLException 
	 */
	public int execSql(String sql, Object... inputs) throws SQLException {
		// Returns the executeUpdate row count, -1 for an SQL error logged on a still-valid
		// connection, or -2 when the statement is refused before it is prepared.
		log.info(sql);
		Connection conn = getConnection();
		int ret = 0;
		String sCheck = sql.toLowerCase();
		// The check runs on lower-cased text: statements starting with "truncate table " or "drop
		// table ", or a "delete from " with no "where" anywhere, are refused. The match depends on
		// single spaces.
		if (sCheck.startsWith("truncate table ") || sCheck.startsWith("drop table ")
			|| (sCheck.startsWith("delete from ") && !sCheck.contains("where"))) {
			log.warn(String.format("invalid sql:%s", sql));
			ret = -2;
			// The connection was already borrowed above, so the refusal path must also close it in
			// pool mode.
			if (bPool)
				conn.close();
		}
		else {
			// Only MYSQL keeps "FROM DUAL", and MYSQL also doubles every backslash in the SQL
			// text, not in the bound values.
			if (sql.contains("FROM DUAL") && !dbType.equals("MYSQL"))
				sql = sql.replace("FROM DUAL", "");
			if ("MYSQL".equals(dbType) && sql.contains("\\"))
				sql = sql.replace("\\", "\\\\");
			this.lastSql = sql;

			try {
				PreparedStatement stmt = conn.prepareStatement(sql);
				int j;
				StringBuilder sb = new StringBuilder();
				for (j = 0; (inputs != null) && (j < inputs.length); j++) {
					stmt.setObject(j + 1, inputs[j]);
					sb.append(inputs[j]).append(',');
				}
				// Logs the bound values as one comma-separated line.
				log.info(sb.toString());
				ret = stmt.executeUpdate();
				stmt.close();
			} 
			catch (SQLException e) {
				log.error(e.getMessage());
				ret = -1;
				if (!isConnValid(conn))
					throw e;
			}
			finally {
				if (bPool)
					conn.close();
			}
		}
		return ret;
	}

	/**
	 * clear sType of table or delete all data by table name
	 * @param tblName
	 * @return success of failure
	 * @throws SQLException 
	 */
	public int truncateTable(String tblName) throws SQLException {
		// Deletes every row of the table, and returns the last execSql result or the first
		// negative one.
		int ret = 0;
		if (dbType.equals("SQLITE")) {
			// The double space after DELETE and TRUNCATE makes these lower-cased texts miss
			// execSql's single-space prefixes, so the table-wide statements go through; a single
			// space would get -2.
			ret = execSql("DELETE  FROM " + tblName);
			if (ret >= 0)
				ret = execSql("DELETE  FROM sqlite_sequence WHERE name=?", tblName);
		} 
		else
			ret = execSql("TRUNCATE  TABLE " + tblName);
		if (ret < 0)
			log.error("truncateTable failed: " + tblName);
		return ret;
	}

	/**
	 * Batch insert multiple records to a table
	 * @param tableName 
	 * @param columns
	 * @param withID
	 * @param values
	 * @return -1 or insert-count
	 * @throws SQLException 
	 */
	public int batchInsert(String tableName, List<String> columns, boolean withID, Object values[])
			throws SQLException {
		// values is row-major with columns.size() entries per row, and withID drops the first
		// column from the SQL while its slot stays in values. Columns [ID,A,B] with {1,x,y,2,p,q}
		// give "INSERT INTO t(A,B) VALUES(?,?)", binding x,y then p,q. Leftover values short of a
		// full row are ignored.
		PreparedStatement prepstmt;
		Connection conn = getConnection();
		StringBuilder sb = new StringBuilder();
		
		sb.append(String.format("INSERT INTO %s(", tableName));
		int begin = withID ? 1 : 0; //skip the first column if true
		for (int j = begin; j < columns.size(); j++) {
			sb.append(columns.get(j));
			if (j < columns.size() - 1)
				sb.append(",");
		}
		sb.append(") VALUES(");
		for (int j = begin; j < columns.size(); j++) {
			sb.append("?");
			if (j < columns.size() - 1)
				sb.append(",");
		}
		sb.append(")");
		log.info(sb.toString());

		int cnt = -1;
		// Without withID, a first column containing "id" on SQLSERVER or DM switches
		// IDENTITY_INSERT on around the batch, and it is switched off after the finally block.
		boolean bIdentity = !withID && columns.get(0).toLowerCase().contains("id")
				&& (dbType.equals("SQLSERVER") || dbType.equals("DM"));
		if (bIdentity)
			execSql(String.format("SET IDENTITY_INSERT %s ON", tableName));
		try {
			prepstmt = conn.prepareStatement(sb.toString());
			// The batch runs in one transaction: commit on success, rollback on failure, and
			// auto-commit restored both ways.
			conn.setAutoCommit(false);
			int rows = (values.length / columns.size());
			for (int i = 0; i < rows; i++) {
				int j = 0;
				for (; j < columns.size() - begin; j++)
					prepstmt.setObject(j + 1, values[i * columns.size() + j + begin]);
				prepstmt.addBatch();
			}
			int[] cntArr = prepstmt.executeBatch();
			conn.commit();
			conn.setAutoCommit(true);
			// The count is the number of batch entries, not the sum of their update counts, and it
			// stays -1 when the batch fails.
			cnt = cntArr.length;
			prepstmt.close();
		} 
		catch (SQLException e) {
			try {
				conn.rollback();
				conn.setAutoCommit(true);
			}
			catch (SQLException e1) {
				e1.printStackTrace();
				log.error("rollback:" + e1.getMessage());
			}
			e.printStackTrace();
			log.error("batchInsert-ex:" + e.getMessage());
		}
		finally {
			if (bPool)
				conn.close();
		}
		if (bIdentity)
			execSql(String.format("SET IDENTITY_INSERT %s OFF", tableName));
		return cnt;
	}

	/**
	 * load all SysSettings 
	 * @return HashMap
	 * @throws SQLException 
	 */
	public HashMap<String, Object> loadAllSysSetting() throws SQLException {
		// Reads name/value pairs; stepping by 2 while j < length-1 leaves the trailing count out.
		// Example: {"A","5","B","x","2"} stores A as Integer 5 and B as "x". Entries already in
		// mapSetting are kept, not cleared.
		String[] sa = queryBySql("SELECT SettingName,SettingValue FROM SysSettings");
		for (int j = 0; (sa != null) && (j < sa.length - 1); j += 2) {
			if ((sa[j + 1]!=null) && Util.isInteger(sa[j + 1]))
				mapSetting.put(sa[j], Integer.parseInt(sa[j + 1]));
			else
				mapSetting.put(sa[j], sa[j + 1]);
		}
		return mapSetting;
	}
	
	/**
	 * load Settings from SysSettings
	 * @param settingName 
	 * @return string
	 * @throws SQLException 
	 */
	public String getSysSetting(String settingName) throws SQLException {
		// Returns the first matching value; null means either that no row exists or that the
		// stored value is NULL.
		String[] sa = queryBySql("SELECT SettingValue FROM SysSettings WHERE SettingName=?", 0, settingName);
		return sa==null ? null:sa[0];
	}

	/**
	 * save a setting into SysSettings 
	 * @param settingName 
	 * @param settingValue
	 * @throws SQLException 
	 */
	public void setSysSetting(String settingName, String settingValue) throws SQLException {
		// An INSERT is chosen when getSysSetting returns null and an UPDATE otherwise; both bind
		// the value first and the name second.
		String sql;
		if (null==getSysSetting(settingName))
			sql = "INSERT INTO SysSettings(SettingValue,SettingName) VALUES(?,?) ";
		else
			sql = "UPDATE SysSettings SET SettingValue=? WHERE SettingName=?";
		execSql(sql, settingValue, settingName);
				
		// The cache is updated whatever execSql returned.
		if (settingValue != null && Util.isInteger(settingValue))
			mapSetting.put(settingName, Integer.parseInt(settingValue));
		else
			mapSetting.put(settingName, settingValue);
		
	}

	/**
	 * //getSecretLevelExpTime
	 * @param timerType
	 * @return returnStringArray
	 * @throws SQLException  
	 */
	public String[] getSecretLevelExpTime(int timerType) throws SQLException{
		// Returns 2n strings for n security levels: the names first, then, at the same offsets
		// plus n, the cutoff "now minus lifetime" formatted by sdf, or null for an unlimited
		// level.
		String[] s, r = null;
		long life, dt = 0, tmNow = System.currentTimeMillis();
		s = queryBySql("SELECT SecretLevelName, ContentLifeTime, TaskLifeTime FROM SysSettingsAudit");
		if (s == null)
			return null;
		// Each row has three fields, and the trailing count makes 3n+1 elements, so integer
		// division still gives n.
		int n = s.length / 3;
		r = new String[n * 2];
		for (int i = 0; i < n; i++) {
			r[i] = s[i * 3]; // SecretLevelName
			if (timerType == 0) { // task
				if (s[i * 3 + 2] == null)
					life = -1;
				else
					life = Integer.parseInt(s[i * 3 + 2]);
				// Type 0 reads TaskLifeTime in minutes: a value of 30 puts the cutoff at now minus
				// 1,800,000 ms. Other types read ContentLifeTime in days, scaled by
				// Constant.DAY_MILIS. A non-integer value makes parseInt throw.
				dt = tmNow - life * 60 * 1000;
			}
			else{ //content
				if (s[i * 3 + 1] == null)
					life = -1;
				else
					life = Integer.parseInt(s[i * 3 + 1]);
				dt = tmNow - life * Constant.DAY_MILIS;
			}
			// A NULL lifetime becomes -1, and that entry is left null.
			if ((life >= 0) && (dt > 0)) { // -1 is unlimited
				r[n + i] = sdf.format(dt);
			}
		}
		return r;
	}

	/**
	 * insert to SysLog
	 * @param username
     * @param ip
     * @param action: LOGON, LOGOFF, BACKUP,RESTORE,SETSIGNATURE,GETLICENSE,AUDITPROCTASK,LICFAIL
	 * @param log 
	 * @param successed example:'Success,Fail'
	 * @return inserted rows or a negative error code
	 * @throws SQLException 
	 */
	public int addSysLog(String username, String ip, String action, String log, boolean successed) throws SQLException{
		// Records the current time as LogDate and maps the flag to "Success" or "Fail"; the return
		// comes from execSql.
		String[] s;
		Timestamp date = new Timestamp(System.currentTimeMillis());
		s = new String [] {"Success", "Fail"};
		return execSql("INSERT INTO SysLog(UserName,LogDate,IP,OperTypeName,ActionDesc,Result) VALUES(?,?,?,?,?,?)",
				username, date, ip, action, log, s[successed? 0:1]);
	}

	/**
	 * query the data to be pushed
	 * @param sl
	 * @param param
	 * @return JSONArray or null
	 * @throws SQLException 
	 */
	public JSONArray getPushData(String[] sl, String param) throws SQLException{
		// sl[0] is the main query. It must contain " FROM " followed by the table name and a
		// space, and it must already have a WHERE clause, because a condition is appended with
		// AND. Example: "SELECT * FROM T WHERE X=1 " gives tb "T" and gains " AND T.IsPushed IS
		// NULL ".
		String sql = sl[0];
		int i, cs = sql.indexOf(" FROM ") + 6;
		String tb = sql.substring(cs, sql.indexOf(' ', cs));
		//the first is main-sql,the other are child-sql
		if (!sql.contains(" IsPushed "))
			if (param.contains("IsPushed=-1"))
				sql += String.format(" AND %s.IsPushed<0 ", tb);
			else
				sql += String.format(" AND %s.IsPushed IS NULL ", tb);
		// At most 100 rows are returned per call, in the dialect's limit syntax.
		sql = addLimit(sql, 100);
		// This local only decides how the placeholder key is looked up; the keys themselves follow
		// the lowerKey field inside querySqlToJsonArray.
		boolean lowerKey = param.contains("LowerKey=1");
		Object[] parms = null;
		JSONArray ja = querySqlToJsonArray(sql, 0, parms);
		if (ja == null)
			return null;
		// Each later entry is a child query holding one [Key] placeholder with at least one
		// character inside it, and the first null entry ends the list.
		for (i = 1; (i < sl.length) && (sl[i] != null); i++) {
			int j = sl[i].indexOf('[');
			int k = sl[i].indexOf(']');
			if ((j < 0) || (k < 0) || (k < j + 2)) {
				log.warn("invalid sub-sql: " + sl[i]);
				continue;
			}
			String key = sl[i].substring(j + 1, k);
			for (Object obj : ja) {
				JSONObject json = (JSONObject) obj;
				String req = json.getString(lowerKey? key.toLowerCase(): key);
				if (req == null) {
					log.warn("no field: " + key);
					continue;
				}
				// The placeholder is replaced with the row's value as raw text, not as a bound
				// parameter.
				String sub = sl[i].replace("[" + key + "]", req);
				JSONArray array = querySqlToJsonArray(sub, 0, parms);
				if (array == null) {
					log.warn("null sub-sql: " + sub);
					continue;
				}
				// Only the child query's first row is merged, and its keys overwrite same-named
				// keys in the main row.
				json.putAll(array.getJSONObject(0));
			}
		}
		return ja;
	}
	
	/**
	 * Reads dirName/fileName-suffix.sql as UTF-8, with the suffix chosen from dbType (for MYSQL,
	 * "sql/printdb-my.sql"). An unlisted type gives the suffix "null". A missing file or an IO
	 * error returns null.
	 */
	private String loadSqlFile(String dirName, String fileName) {
		String suffix = null;
		if (dbType.equals("MYSQL") || dbType.equals("OSCAR") || dbType.equals("GBASE"))
			suffix = "my";
		else if ("DM".equals(dbType))
			suffix = "dm";
		else if ("SQLSERVER".equals(dbType))
			suffix = "sq";
		else if ("ORACLE".equals(dbType))
			suffix = "ora";
		else if (dbType.equals("PSQL") || dbType.equals("KINGBASE"))
			suffix = "p";
		else if (dbType.equals("SQLITE"))
			suffix = "lite";

		String sqlPath = String.format("%s/%s-%s.sql", dirName, fileName, suffix);
		File sqlFile = new File(sqlPath);
		if (!sqlFile.exists()) {
			log.error("not found sql: " + sqlPath);
			return null;
		}
		
		String sb = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(sqlFile);
			byte[] b = new byte[(int) sqlFile.length()];
			in.read(b);
			in.close();
			sb = new String(b, "UTF-8");
		}
		catch (IOException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			sb = null;
		}
		return sb;
	}
	
	/**
	 * update database tables to new-version
	 * @param dirName 
	 * @return 0|-1
	 * @throws SQLException 
	 */
	public int updateDBTable(String dirName) throws SQLException {
		// Brings the schema up to the printdb script. Statements must be separated by ";" plus
		// CRLF. UPDATE, DELETE FROM and ALTER TABLE run on every call, and CREATE statements run
		// only for objects that do not exist yet.
		String sb = loadSqlFile(dirName, "printdb");
		if (sb == null)
			return -1;
		String sqlSplit[] = sb.split(";\r\n"), tbname = null;
		for (String sql : sqlSplit) {
			sql = sql.trim();
			if (sql.startsWith("UPDATE ") || sql.startsWith("DELETE FROM") || sql.startsWith("ALTER TABLE ")) {
				if (dbType.equals("SQLSERVER"))
					sql = sql.replace(" MODIFY ", " ALTER COLUMN ");
				execSql(sql);
			}
			else if (sql.startsWith("CREATE INDEX ")) { //CREATE INDEX [name] ON TABLENAME (...)
				// Splitting on single spaces assumes "CREATE INDEX name ON table (...)", so sv[2]
				// is the index name and sv[4] the table name; the index is created only when the
				// lookup finds no row.
				String sv[] = sql.split(" ");
				String[] s = null;
				if (dbType.equals("DM") || dbType.equals("KINGBASE"))
					s = queryBySql("SELECT * FROM DBA_IND_COLUMNS WHERE TABLE_NAME=? AND INDEX_NAME=?", 0, sv[4].toUpperCase(), sv[2].toUpperCase());
				else if (dbType.equals("PSQL"))
					s = queryBySql("SELECT * from pg_indexes where tablename=? and indexname=?", 0, sv[4].toLowerCase(), sv[2].toLowerCase());
				else if (dbType.equals("ORACLE"))
					s = queryBySql(String.format("SELECT * FROM USER_INDEXES WHERE TABLE_NAME=UPPER('%s') AND INDEX_NAME=UPPER('%s')", sv[4], sv[2]));
				else if (dbType.equals("SQLSERVER"))
					s = queryBySql(String.format("SELECT * FROM sysindexes WHERE id=object_id('%s') AND name=?", sv[4]), 0, sv[2]);
				else if (dbType.equals("SQLITE"))
					s = queryBySql("SELECT * FROM sqlite_master WHERE type='index' and tbl_name=? and name=?", 0, sv[4], sv[2]);
				else
					s = queryBySql(String.format("SHOW INDEX FROM %s WHERE KEY_NAME=?", sv[4]), 0, sv[2]);
				if (s == null)
					execSql(sql);
			}
			else if (sql.startsWith("INSERT INTO")) {
				// The INSERT runs only when the most recently created table in this call starts
				// right after "INSERT INTO ", at index 12: "INSERT INTO Dept" with tbname "Dept"
				// matches.
				if ((tbname != null) && (sql.indexOf(tbname) == "INSERT INTO".length() + 1))
					execSql(sql);
				else if (sql.contains(" SysSettings ")) {
					String[] st = queryBySql("SELECT SettingName FROM SysSettings");
					if (st == null)
						continue;
					for (String os : st) {
						sql = sql.replace('\'' + os + '\'', "_EXISTS");
					}
					st = sql.split("\r\n");
					for (String s : st) {
						if (!s.contains("_EXISTS") && !s.contains("INSERT INTO"))
							execSql(st[0] + s.substring(0, s.length() - 1));
					}
				}
			}
			
			// Checked after the other branches, not as an else, so a CREATE TABLE statement
			// reaches this block.
			if (sql.startsWith("CREATE TABLE")) { //CREATE TABLE TABLENAME (...)
				int fl = sql.indexOf('(');
				if (fl < 0) {
					log.error("error CREATE TABLE: " + sql);
					continue;
				}
				// The table name is the last space-separated word before the first '(': "CREATE
				// TABLE T (" gives "T".
				String[] s = sql.substring(12, fl).split(" ");
				String tblName = s[s.length - 1];

				ArrayList<String> cn = getColumnNames(tblName, null);
				// A table that is missing or has no columns is created, and its name is remembered
				// so the following INSERTs for it run.
				if ((cn == null) || (cn.size() == 0)) {
					execSql(sql);
					tbname = tblName; //newly created table, its INSERTs are executed
					continue;
				}
				String colnm;
				// Existing tables gain any missing column: the body is split on "," plus CRLF, and
				// the first word of each piece is the column name, compared in three cases. "B
				// VARCHAR(10))" as the last piece loses its ")" and becomes "ALTER TABLE T ADD B
				// VARCHAR(10)".
				s = sql.substring(fl + 1).split(",\r\n");
				for (int j = 0; j < s.length; j++) {
					colnm = s[j].trim().split(" ")[0];
					if ((!cn.contains(colnm)) && (!cn.contains(colnm.toUpperCase())) && (!cn.contains(colnm.toLowerCase()))) {
						if ((j == s.length - 1) && s[j].endsWith(")")) //LastColName) => LastColName
							s[j] = s[j].substring(0, s[j].length() - 1);
						execSql(String.format("ALTER TABLE %s ADD %s", tblName, s[j].trim()));
					}
				}
			}
		}
		return 0;
	}

	/**
	 * execSql-Batch from sql-file and return result
	 * @param dirName
	 * @param fileName 
	 * @return 0|-1|-2
	 * @throws SQLException  
	 */
	public int executeSqlFile(String dirName, String fileName) throws SQLException {
		// Runs one statement per CRLF line, skipping blank lines and lines starting with "--", in
		// a single transaction. It returns 0, -1 when the file is missing, or -2 after a rollback.
		String sb;
		sb = loadSqlFile(dirName, fileName);
		if (sb == null)
			return -1;
		Connection conn = getConnection();
		Statement stmt = null;
		int[] ic;
		String[] sai = sb.split("\r\n");
		try {
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			for (String s : sai) {
				// Each line is echoed to stdout, including the skipped ones.
				System.out.println(s);
				if ((s.length() > 0) && !s.startsWith("--"))
					stmt.addBatch(s);
			}
			ic = stmt.executeBatch();
			log.info("execSql:" + fileName + "-xx.sql" + Arrays.toString(ic));
			conn.commit();
			conn.setAutoCommit(true);
		} 
		catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			conn.setAutoCommit(true);
			return -2;
		}
		finally {
			if (stmt != null)
				stmt.close();
			if (bPool)
				conn.close();
		}
		return 0;
	}
	
	/**
	 * Restful API to query/set db
	 * @param query
	 * @param fields
	 * @param whereClause
	 * @param parms
	 * @return string|null
	 * @throws Exception 
	 */
	public String restdb(String query, String fields, String whereClause, Object... parms) throws Exception {
		// query has the form method/table[/a[/b]]. "get/Users/3/20" sets k=3*10000+20=30020, which
		// addLimit turns into LIMIT 20 OFFSET 40; a single number is a plain limit. An unknown
		// method, or a missing table part, is logged and gives null.
		int i, j, k = 0;
		String field, value = null;
		String[] sq = query.split("/");
		final HashMap<String, String> mapMethod = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("get", "SELECT ");
				put("set", "UPDATE ");
				put("add", "INSERT INTO ");
				put("del", "DELETE FROM ");
				put("distinct", "SELECT DISTINCT ");
			}
		};
		if (mapMethod.containsKey(sq[0]) && (sq.length >= 2)) {
			String m = mapMethod.get(sq[0]);
			StringBuilder sb = new StringBuilder(m);
			if (sq.length > 2)
				k = Integer.parseInt(sq[2]);
			if (sq.length > 3)
				k = Integer.parseInt(sq[2]) * 10000 + Integer.parseInt(sq[3]);
			// For get and distinct, fields is the raw column list; for set and add it must be a
			// JSON object of column/value pairs.
			if (m.startsWith("SELECT"))
				sb.append(fields + " FROM ");
			sb.append(sq[1] + " ");
			
			List<Object> lo = new ArrayList<Object>();
			// Any string value that matches this pattern in full is bound as a Timestamp parsed by
			// sdf, not as text.
			Pattern pattern = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2}) (\\d{2}):(\\d{2}):(\\d{2})$");
			if (m.startsWith("UPDATE")) {
				sb.append("SET ");
				for (Map.Entry<String, Object> entry : JSONObject.parseObject(fields).entrySet()) {
					field = entry.getKey();
					sb.append(field + "=?,");
					Object oit = entry.getValue();
					if ((oit instanceof String) && pattern.matcher((String) oit).find()) {
						Date dt = sdf.parse((String) oit);
						lo.add(new Timestamp(dt.getTime()));
					}
					else
						lo.add(oit);
				}
				// The trailing comma becomes a space: {"Name":"a"} with " WHERE ID=?" gives
				// "UPDATE Users SET Name=?  WHERE ID=?", binding a and then the parameter.
				sb.setCharAt(sb.length() - 1, ' ');
			}
			if (m.startsWith("INSERT")) {
				sb.append("(");
				StringBuilder values = new StringBuilder(" VALUES(");
				for (Map.Entry<String, Object> entry : JSONObject.parseObject(fields).entrySet()) {
					field = entry.getKey();
					sb.append(field + ",");
					values.append("?,");
					Object oit = entry.getValue();
					if ((oit instanceof String) && pattern.matcher((String) oit).find()) {
						Date dt = sdf.parse((String) oit);
						lo.add(new Timestamp(dt.getTime()));
					}
					else
						lo.add(oit);
				}
				// Both trailing commas become ")": "INSERT INTO Users (Name) VALUES(?)".
				sb.setCharAt(sb.length() - 1, ')');
				values.setCharAt(values.length() - 1, ')');
				sb.append(values);
			}
			// whereClause is appended verbatim, and its parameters are bound after the field
			// values, in order.
			if ((whereClause != null) && (whereClause.length() > 0))
				sb.append(whereClause);
			for (i = 0; (parms != null) && (i < parms.length); i++) {
				if ((parms[i] instanceof String) && pattern.matcher((String) parms[i]).find()) {
					Date dt = sdf.parse((String) parms[i]);
					lo.add(new Timestamp(dt.getTime()));
				}
				else
					lo.add(parms[i]);
			}
			
			if (m.startsWith("SELECT")) {
				JSONArray json = querySqlToJsonArray(sb.toString(), k, lo.toArray());
				if (json != null)
					value = json.toJSONString();
			}
			else {
				// Non-select methods return execSql's count as text, so a del without "where" in
				// whereClause yields "-2".
				j = execSql(sb.toString(), lo.toArray());
				value = String.valueOf(j);
			}
			return value;
		}
		else {
			log.error("restApi: " + query);
			return null;
		}
	}
	
	/**
     * userLogon
     * @param args JSONString
     * @return userID(>0): succ/lockTime/limitCount failReason
     * @throws SQLException 
	 */
	public int userLogon(String args) throws SQLException{
		return userSvc.logon(args);
	}
	
	/**
     * commonLogon and get the session-id
     * @param args JSONString
     * @return one string or null
     * @throws SQLException 
     */
	public String commonLogon(String args) throws SQLException{
		// A result of 0 gives null; otherwise the ID and its logon message are joined by a
		// newline, and a missing message prints as "null".
		int i = userSvc.logon(args);
		if (i == 0)
			return null;
		return String.format("%d\n%s", i, userSvc.mapLogonMsg.get(i));
	}

	/**
	 * getUserParam
	 * @param args JSONString
	 * @return JSONString
	 * @throws SQLException 
	 */
	public String getUserParam(String args) throws SQLException {
		return userSvc.getParam(args);
	}
	
	/**
	 * setUserParam
	 * @param args 
	 * @return JSONString/errMessage
	 * @throws SQLException  
	 */
	public String setUserParam(String args) throws SQLException {
		return userSvc.setParam(args);
	}

	/**
	 * addUserMessage
	 * @param level
	 * @param groupID
	 * @param userID
     * @param senderID
     * @param targetID
     * @param title
     * @param content
     * @param status
     * @return id
     * @throws SQLException 
     */
	public int addUserMessage(int level, int groupID, int userID, int senderID, int targetID, String title,
			String content, String status) throws SQLException {
		return userSvc.addUserMessage(level, groupID, userID, senderID, targetID, title, content, status);
	}

	/**
     * getUserMessages
     * @param status 
     * @return array in JSONString; or null
     * @throws SQLException 
	 */
	public String getUserMessage(String status) throws SQLException {
		return userSvc.getUserMessage(status);
	}
	
	/**
     * getAuditFlow
     * @param param
     * @return array in JSONString; or null
     * @throws SQLException 
	 */
	public String getAuditFlow(String param) throws SQLException {
		return userSvc.getAuditFlow(param);
	}

	/**
	 * syncGroup
	 * @param json 
	 * @return the number of all groups
	 * @throws Exception 
	 */
	public int syncGroup(String json) throws Exception {
		return userSvc.syncGroup(json);
	}

	/**
	 * syncUser
	 * @param params
	 * @return the number of all user
	 * @throws Exception 
	 */
	public int syncUser(String params) throws Exception {
		return userSvc.syncUser(params);
	}

	/**
	 * assignTask
	 * @param args
	 * @return errMsg or null
	 */
	public String assignTask(String args) {
		return taskSvc.assignTask(args);
	}
	
	/**
	 * addProcTask
	 * @param json
	 * @return procTaskID in string
	 * @throws SQLException 
	 */
	public String addProcTask(JSONObject json) throws SQLException {
		return taskSvc.addProcTask(json);
	}
	
	/**
	 * getProcTask
	 * @param json
	 * @return one string or null
	 * @throws SQLException 
	 */
	public String getProcTask(String json) throws SQLException {
		return taskSvc.getProcTask(json);
	}
	
	/**
	 * auditTask
	 * @param json
	 * @return 0 - succ;else -1
	 * @throws SQLException 
	 */
	public int auditTask(String json) throws SQLException {
		return taskSvc.auditTask(json);
	}
	
	/**
	 * generateSerialNumber
	 * @param json
	 * @return serialNumber in string
	 * @throws SQLException 
	 */
	public String generateSerialNumber(String json) throws SQLException {
		return taskSvc.generateSerialNumber(json);
	}

	/**
	 * setTask
	 * @param json
	 * @return 1 - succ; else other statements
	 * @throws SQLException 
	 */
	public String setTask(String json) throws SQLException {
		return taskSvc.setTask(json);
	}
	
	/**
	 * getLog
	 * @param json
	 * @return 1 - succ; else other statements
	 * @throws SQLException 
	 */
	public String getLog(String json) throws SQLException {
		return taskSvc.getLog(json);
	}

	/**
	 * addReprintTask
	 * @param json
	 * @return procTaskID in string
	 */
	public String addReprintTask(JSONObject json) {
		return taskSvc.addReprintTask(json);
	}

	/**
	 * downloadServerFile (not implemented)
	 * @param json
	 * @return always 0
	 */
	public long downloadServerFile(JSONObject json) {
		return 0;
	}

	public String getServerInfo(String serverIP, String serverInfo) {
		return null;
	}

	public String getDeviceList(String jDevice) throws SQLException {
		return devSvc.getDeviceList(jDevice);
	}

	public String setDevice(String line) throws SQLException {
		return devSvc.setDevice(line);
	}

	public String getDeviceAutoTask(int deviceType, int serverID) throws SQLException {
		return devSvc.getDeviceAutoTask(deviceType, serverID);
	}

	public String getServerLoginInfo(int serverID) throws SQLException {
		return devSvc.getServerLoginInfo(serverID);
	}
}
