package cn.quarivan.stubs;

import cn.quarivan.secutil.DBHelper;
import cn.quarivan.secutil.Misc;
import cn.quarivan.wsclient.WebSvc;

import java.io.File;
import java.util.Base64;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;

/**
 * Stand-in for the main server's SOAP service (not part of this project): publishes WebSvc at a URL
 * on this machine and does the operations the project calls with the project's own DBHelper on the
 * database given at its start. GetRegCode always refuses: this stand-in gives no licence. The other
 * operations are not served.
 * <p>
 * java -cp "stubs/target/stubs.jar:svr/lib/*" cn.quarivan.stubs.MainServerStub URL TYPE CONNECTSTRING
 */
@WebService(serviceName = "SvcMainService", portName = "SvcMainPort", targetNamespace = "http://wssvr.quarivan.cn/",
		endpointInterface = "cn.quarivan.wsclient.WebSvc")
public class MainServerStub implements WebSvc {
	private final DBHelper db;

	public MainServerStub(DBHelper db) {
		this.db = db;
	}

	public static Endpoint start(String url, String dbType, String connStr) {
		DBHelper db = new DBHelper(dbType, connStr, null);
		if (db.connectDB() != 0)
			throw new IllegalStateException("cannot connect " + dbType);
		return Endpoint.publish(url, new MainServerStub(db));
	}

	public static void main(String[] args) {
		if (args.length < 3) {
			System.out.println("MainServerStub http://localhost:8085/service TYPE CONNECTSTRING");
			return;
		}
		start(args[0], args[1], args[2]);
		System.out.println("serving " + args[0]);
	}

	private interface DbCall<T> {
		T call() throws Exception;
	}

	private static <T> T run(DbCall<T> c) {
		try {
			return c.call();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static RuntimeException notServed(String op) {
		return new UnsupportedOperationException(op + " is not served by this stand-in");
	}

	/** the row count, then one value a line (an empty line for null) */
	@Override
	public String getMultiValuesBySQL(String sql) {
		String[] vals = run(() -> db.queryBySql(sql));
		if (vals == null)
			return null;
		StringBuilder sb = new StringBuilder(vals[vals.length - 1]);
		for (int i = 0; i < vals.length - 1; i++)
			sb.append('\n').append(vals[i] == null ? "" : vals[i]);
		return sb.toString();
	}

	@Override
	public int excuteSQL(String sql) {
		return run(() -> db.execSql(sql));
	}

	@Override
	public String getSettingValueBySettingName(String name) {
		return run(() -> db.getSysSetting(name));
	}

	@Override
	public String getDeviceList(String json) {
		return run(() -> db.getDeviceList(json));
	}

	@Override
	public String getProcTask(String json) {
		return run(() -> db.getProcTask(json));
	}

	@Override
	public String generateSerialNumber(String param) {
		return run(() -> db.generateSerialNumber(param));
	}

	@Override
	public String downloadServerFile(String json) {
		return Misc.downloadServerFile(json);
	}

	/** the block of FilePath at Index and BlockSize; null past the end */
	@Override
	public byte[] downloadBinary(String json) {
		String b64 = Misc.downloadServerFile(json);
		return (b64 == null) ? null : Base64.getDecoder().decode(b64);
	}

	@Override
	public String getServerInfo(String item) {
		if (item.startsWith("FileSize:"))
			return String.valueOf(new File(item.substring(9)).length());
		return null;
	}

	/** a licence server stand-in always refuses */
	@Override
	public String getRegCode(String arg0) {
		return null;
	}

	/** DBClient sends "query\nfields\nwhere" in arg0 */
	@Override
	public String restdb(String arg0, String arg1, String arg2, String arg3) {
		String[] ps = (arg1 == null) ? arg0.split("\n", 3) : new String[]{arg0, arg1, arg2};
		return run(() -> db.restdb(ps[0], ps.length > 1 ? ps[1] : null, ps.length > 2 ? ps[2] : null));
	}

	@Override
	public String getReaderStatus(String arg0) {
		throw notServed("getReaderStatus");
	}

	@Override
	public int uploadBinary(String arg0, int arg1, DataHandler arg2) {
		throw notServed("uploadBinary");
	}

	@Override
	public int auditTask(String arg0) {
		throw notServed("AuditTask");
	}

	@Override
	public String uploadJobFile(String arg0, int arg1, String arg2) {
		throw notServed("UploadJobFile");
	}

	@Override
	public int userLogon(String arg0, String arg1, int arg2) {
		throw notServed("UserLogon");
	}

	@Override
	public String getUserParam(String arg0) {
		throw notServed("GetUserParam");
	}

	@Override
	public String readUserMessage(String arg0) {
		throw notServed("ReadUserMessage");
	}

	@Override
	public String getAuditFlow(String arg0) {
		throw notServed("GetAuditFlow");
	}

	@Override
	public int syncGroup(String arg0) {
		throw notServed("syncGroup");
	}

	@Override
	public int syncUser(String arg0) {
		throw notServed("syncUser");
	}

	@Override
	public int setSyncParam(String arg0) {
		throw notServed("setSyncParam");
	}

	@Override
	public String extSyncDept(String arg0) {
		throw notServed("extSyncDept");
	}

	@Override
	public String extSyncUser(String arg0) {
		throw notServed("extSyncUser");
	}

	@Override
	public String redirectCall(String arg0, String arg1) {
		throw notServed("redirectCall");
	}

	@Override
	public String requestHttpData(String arg0, String arg1, String arg2) {
		throw notServed("requestHttpData");
	}
}
