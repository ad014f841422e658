/*
 * Implements the account services of a security program on top of a relational store reached
 * through DBHelper: credential checks with lockout, expiry and address rules, user lookup,
 * password change, per-user messages, approval-flow resolution, and synchronisation of groups and
 * users from an external directory. Most public methods take raw text (newline-separated fields
 * for logon, JSON elsewhere), query or update through dbHelper, and answer with a numeric status
 * code or JSON text. Policy values such as lock time, retry limit and password complexity are read
 * from dbHelper.mapSetting on every call. jUserSyncParam, when a caller sets it, supplies defaults
 * for the two sync methods.
 */
package cn.quarivan.secutil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class UserService {
	/**
	 * Optional defaults for syncGroup and syncUser (MaxGroupLevel, UserStatus, SecretLevel); while
	 * null the fallbacks 9, 1 and 100 apply.
	 */
	public JSONObject jUserSyncParam = null;

	private DBHelper dbHelper = null;
	private Logger log = null;

	/**
	 * Maps each code logon can return to the text written to the system log for a failed attempt;
	 * successful logons log a fixed text instead.
	 */
	public HashMap<Integer, String> mapLogonMsg = new HashMap<Integer, String>() {// logon返回值映射
		// The anonymous HashMap subclass is Serializable, so it declares its own version id.
		private static final long serialVersionUID = 66134967365L;
		{
			put(0, "正常");
			put(2, "账号密码错误");
			put(5, "非法登录地址");
			put(6, "账号不存在");
			put(9, "账号未激活");
			put(16, "账号锁定或重试过多");
			put(19, "密码超期");
		}
	};

	/**
	 * Both collaborators are dereferenced without null checks by the service methods.
	 */
	UserService(DBHelper dbHelper, Logger log) {
		this.dbHelper = dbHelper;
		this.log = log;
	}

	/*
	 * 用户登录服务
	 *
	 * 登陆数据库查询: SELECT UserPassword,UserStatus,IsLocked,IsMonitored,ModifyPWDTime,
	 * FailedCounter,LastFailedTime,ValidIP FROM Users WHERE UserName=? AND
	 * IsDeleted='N'
	 *
	 * 返回: 0=正常. 2=账号密码错误. 16=账号锁定或重试过多. 9=账号未激活. 6=账号不存在. 5=非法登录地址. 19=密码超期.
	 */
	public int logon(String strInput) throws SQLException {
		// Input is newline-separated: user name, password, numeric logon type and an optional
		// client address; fewer than three fields or a non-numeric type make this throw.
		String[] arrStrData = strInput.split("\n");
		String userName = arrStrData[0];
		String password = arrStrData[1];
		int logonType = Integer.parseInt(arrStrData[2]);
		// A supplied address gets a trailing space so it cannot match a longer address that merely
		// starts with it inside the space-separated ValidIP list; without an address "." is used.
		String userLocalAddr = arrStrData.length > 3 ? arrStrData[3] + " " : ".";
		log.info("logon: " + userName + "," + userLocalAddr);
		int failCnt = 0;
		String sqlState = "SELECT UserPassword,UserStatus,IsLocked,IsMonitored,ModifyPWDTime,FailedCounter,LastFailedTime,ValidIP"
				+ " FROM Users WHERE UserName=? AND IsDeleted='N' ";
		// Type 3 reads Admins, and the constant columns 1, 'N', 'Y' fill the status, lock and
		// monitor positions so the index checks below pass for admins.
		if (logonType == 3) {
			sqlState = "SELECT AdminPWD,1,'N','Y',ModifyPWDTime,FailedCounter,LastFailedTime,ValidIP FROM Admins WHERE AdminName=?";
		}
		int ret = 0;
		// Column order matters: [0] password, [1] status, [2] lock flag, [3] monitor flag, [4]
		// password change time, [5] failure count, [6] last failure time, [7] allowed addresses;
		// null means no active row and gives 6.
		String[] obj = dbHelper.queryBySql(sqlState, 1, userName);
		if (obj == null) {
			log.warn("logon: not found " + userName);
			ret = 6;
		} else if (logonType >= 0) {
			// Settings are cast to Integer, so mapSetting must hold Integer values for these keys;
			// the defaults are no expiry cycle, lock time 15 and 5 allowed failures, with admin
			// keys used for type 3.
			int nModifyPWDCycle = (Integer) dbHelper.mapSetting.getOrDefault("ModifyPWDCycle", 0);
			int nLockTime = (Integer) dbHelper.mapSetting.getOrDefault(
					logonType == 3 ? "AdminLockTime" : "UserLockTime", 15);
			int nFailedLimit = (Integer) dbHelper.mapSetting.getOrDefault(
					logonType == 3 ? "AdminRetryLockCount" : "ClientRetryLockCount",
					5);
			boolean bModifyPwdExpired = false;
			boolean bUnlocked = true;
			if (nModifyPWDCycle > 0 && logonType >= 0) {
				// A missing change time becomes a fixed past timestamp so the comparison below
				// still runs instead of failing on null.
				if (obj[4] == null) {
					obj[4] = "2020-01-01 01:01:01";
				}
				// The cycle is multiplied by 24*60 before comparing, the same unit in which the
				// lock time is passed; e.g. a cycle of 90 is passed as 129600.
				bModifyPwdExpired = (Util.timeCompareToNow(obj[4], nModifyPWDCycle * 24 * 60) < 0);
			}

			// Without a stored ValidIP the client's own address stands in for the list, so the
			// address check below passes for such accounts with or without an address.
			String strIP = (obj[7] != null && !obj[7].isEmpty()) ? obj[7] + " " : userLocalAddr;
			if (obj[5] != null && obj[5].length() > 0) {
				failCnt = Integer.parseInt(obj[5]); // FailedCounter
			}
			if (obj[6] != null && obj[6].length() > 0) {
				// bUnlocked turns false only while timeCompareToNow for the last failure and
				// nLockTime is not negative; with no recorded failure it stays true.
				bUnlocked = (Util.timeCompareToNow(obj[6], nLockTime) < 0);
			}
			// Checks run in priority order: disabled or unmonitored, locked, expired, then
			// password and address; the first match decides the code.
			if ("0".equals(obj[1]) || "N".equals(obj[3])) {
				ret = 9; // 记录非正常状态,如禁用,停用等
			} else if ((("Y".equals(obj[2])) || !bUnlocked && failCnt > nFailedLimit)) {
				ret = 16;
			} else if (bModifyPwdExpired && password.equals(obj[0])) {
				ret = 19;
			} else {
				// Only types 0 and 3 compare the password; other non-negative types go straight to
				// the address check.
				if ((logonType == 0 || logonType == 3) && !password.equals(obj[0])) {
					ret = 2;
				} else if (arrStrData.length > 3 ? !strIP.contains(userLocalAddr) && !DBHelper.allServerIP.contains(userLocalAddr)
						: !strIP.equals(userLocalAddr)) { // 没有登录地址时只有不限制地址的账号可以登录
					ret = 5;
				}
			}
		}

		// 写日志
		Object oLogSuccess = dbHelper.mapSetting.getOrDefault("LogClientSuccess", 0);
		// Every failure raises the counter and is logged; a success is logged only when
		// LogClientSuccess is a positive Integer or the logon is an admin one.
		if (ret != 0) {
			failCnt++; // 登陆失败更新设置
			log.warn(String.format("logon=%d, %s ", ret, userName));
			dbHelper.addSysLog(userName, userLocalAddr, "登录", mapLogonMsg.get(ret), false);
		} else if ((Integer) oLogSuccess > 0 || logonType == 3) {
			// The written counter is chosen again below as 0 whenever ret is 0, so a success that
			// is not logged still resets FailedCounter.
			failCnt = 0; // 登录正确要清0
			dbHelper.addSysLog(userName, userLocalAddr, logonType == -1 ? "注销" : "登录", "成功", true);
		}

		// The update runs for every outcome; for code 6 its WHERE clause matches no row. Success
		// stamps LastOKTime (LastLoginDttm for admins), failure stamps LastFailedTime, which sets
		// the lock window for the next call.
		String sqlUpdate = String.format("UPDATE Users SET FailedCounter=?,%s=? WHERE UserName=? AND IsDeleted='N'",
				ret == 0 ? "LastOKTime" : "LastFailedTime");
		if (logonType == 3) {
			sqlUpdate = String.format("UPDATE Admins SET FailedCounter=?,%s=? WHERE AdminName=?",
					ret == 0 ? "LastLoginDttm" : "LastFailedTime");
		}
		// E.g. a stored count of 4 plus a wrong password writes 5 with the current time.
		dbHelper.execSql(sqlUpdate, ret == 0 ? 0 : failCnt, new Timestamp(System.currentTimeMillis()), userName);

		return ret;
	}

	// ** 通过指纹获取用户名,返回json字符串
	private String GetUserByFingerprint(String fingerprint) {
		String result = null;
		// Sends one UDP request to a service on the local host at port 17020 and reads a single
		// reply of up to 256 bytes; the 8-second timeout bounds the wait and a timeout ends in the
		// catch block.
		try (DatagramSocket datagramSocket = new DatagramSocket()) {
			datagramSocket.setSoTimeout(8 * 1000);// 设置超时时间
			InetAddress inetAddress = InetAddress.getByName("127.0.0.1");
			byte request[];
			String strData;

			strData = String.format("SysID=wssvr;Finger=%s;", fingerprint);
			request = strData.getBytes();
			datagramSocket.send(new DatagramPacket(request, request.length, inetAddress, 17020));

			Thread.sleep(1000);
			byte[] buf = new byte[256];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			datagramSocket.receive(packet);
			datagramSocket.close();

			// The whole buffer is decoded, trailing zero bytes included, and only the first '=',
			// ',' and ';' are used; a reply Score=87,alice; gives {"UserName":"alice",
			// "MatchScore":87}.
			strData = new String(buf);
			int i1 = strData.indexOf('=');
			int i2 = strData.indexOf(',');
			int i3 = strData.indexOf(';');
			// 返回指纹无效，如Finder=0,;
			if (i1 > 0 && i2 > 0 && i3 > 0) {
				// An empty name between ',' and ';' yields null rather than an error object.
				if (i2 + 1 == i3) {
					return null;
				} else {
					return String.format("{\"UserName\":\"%s\", \"MatchScore\":%s}",
							strData.substring(i2 + 1, i3), strData.substring(i1 + 1, i2));
				}
			} else {
				// A reply lacking any of the three separators is returned as the error message
				// text.
				result = strData;
			}
		} catch (Exception e) {
			// Socket, timeout and interrupt failures become an ErrorMessage object carrying the
			// exception message.
			result = "GetUserByFingerprint: " + e.getMessage();
			log.error(result);
		}
		return String.format("{\"ErrorMessage\":\"%s\"}", result);
	}

	/*
	 * 获取用户或查用户名请求 传入: {"CardID": "..."} {"UserID": 3}
	 * {"Fingerprint":"..."} {"UserName": "..."}
	 *
	 * SELECT Users.*,GroupName FROM Users JOIN Groups ON Users.GroupID=Groups.GroupID
	 * AND Users.IsDeleted='N' AND UserID=?
	 *
	 * 返回: 失败时返回空 成功时返回具体用户信息.
	 */
	public String getParam(String strInput) throws SQLException {
		log.info("getParam: " + strInput);

		// A null parse result returns null; a JSON value that is not an object fails the cast.
		JSONObject jsonParam = (JSONObject) JSONObject.parse(strInput);
		if (jsonParam == null) {
			return null;
		}
		// A Fingerprint key takes priority over all other keys and skips the database entirely.
		if (jsonParam.containsKey("Fingerprint")) {
			return GetUserByFingerprint(jsonParam.getString("Fingerprint"));
		}

		// Each supplied key adds an AND condition, so several keys must all match the same row;
		// with none supplied null is returned.
		String sql = "SELECT Users.*,GroupName FROM Users JOIN Groups ON Users.GroupID=Groups.GroupID"
				+ " AND Users.IsDeleted='N' ";
		ArrayList<Object> params = new ArrayList<Object>();
		String userName = jsonParam.getString("UserName");
		if (userName != null) {
			sql += "AND UserName=? ";
			params.add(userName);
		}

		// getIntValue gives 0 for a missing UserID, so zero and negative IDs add no condition.
		int userID = jsonParam.getIntValue("UserID");
		if (userID > 0) {
			sql += "AND UserID=? ";
			params.add(userID);
		}

		String cardID = jsonParam.getString("CardID");
		if (cardID != null) {
			sql += "AND CardID=? ";
			params.add(cardID);
		}
		if (params.isEmpty()) {
			return null;
		}

		// The result is one row keyed by column name; null means no match.
		Map<String, Object> mapResult = dbHelper.querySqlToMap(sql, params.toArray());
		if (mapResult == null) {
			return null;
		}

		// Password and every column starting with fingerinfo, compared case-insensitively, are
		// removed before serialising, so those values are not in the reply.
		for (Iterator<Map.Entry<String, Object>> it = mapResult.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> item = it.next();
			if (item.getKey().toLowerCase().startsWith("fingerinfo") || item.getKey().equalsIgnoreCase("UserPassword")) {
				it.remove();
			}
		}
		JSONObject jsonList = new JSONObject(mapResult);

		// 返回结构体
		return jsonList.toJSONString();
	}

	/*
	 *
	 * 修改密码请求 传入: { "UserName":"...", "Param": "old=*;", "OldPassword":"11",
	 * "NewPassword":"12" }
	 *
	 * SELECT UserPassword FROM Users WHERE UserName=? UPDATE Users SET
	 * UserPassword=?, ModifyPWDTime=? WHERE UserName=?
	 *
	 * 返回: 失败时返回{"Msg":"xxx"} 成功时{"Ret":0}
	 */
	public String setParam(String strInput) throws SQLException {
		JSONObject jsonParam = (JSONObject) JSONObject.parse(strInput);
		if (jsonParam == null) {
			return null;
		}
		log.info("setParam: " + jsonParam.getString("UserName"));

		// Both OldPassword and NewPassword keys are required even when Param carries old=0;,
		// otherwise null is returned.
		if (!jsonParam.containsKey("OldPassword") || !jsonParam.containsKey("NewPassword")) {
			return null;
		} else {
			return modifyPassword(jsonParam.getString("UserName"), jsonParam.getString("Param"),
					jsonParam.getString("OldPassword"), jsonParam.getString("NewPassword"));
		}

	}

	/*
	 * 修改密码
	 */
	private String modifyPassword(String userName, String paramStr, String oldPassword, String newPassword)
			throws SQLException {
		// 得到最低密码长度, 密码复杂度
		int nPwdMinLen = (Integer) dbHelper.mapSetting.getOrDefault("PasswordMinLength", 1);
		// PwdComplexity is read as five Y/N flags: minimum length, any letter, digit, upper case,
		// lower case; the string must have at least five characters.
		String strNeedPwdMask = (String) dbHelper.mapSetting.getOrDefault("PwdComplexity", "NNNNN");

		JSONObject jsonReturn = new JSONObject();
		if (paramStr == null) {
			paramStr = "";
		}
		// Every check writes the same Msg key, so a later failure replaces an earlier one; e.g.
		// mask YYNNN, minimum 6 and new password "12" returns the letter message.
		if (strNeedPwdMask.charAt(0) == 'Y' && newPassword.length() < nPwdMinLen) {
			jsonReturn.put("Msg", String.format("最低密码长度要求 %d 位", nPwdMinLen));
		}
		// 校验密码复杂度
		int nUpper = 0, nLower = 0, nDigit = 0;
		// Only ASCII letters and digits are counted; other characters add to none of the totals.
		for (char ch : newPassword.toCharArray()) {
			if (ch >= 'A' && ch <= 'Z')
				nUpper++;
			if (ch >= 'a' && ch <= 'z')
				nLower++;
			if (ch >= '0' && ch <= '9')
				nDigit++;
		}

		// Because of the else-if chain, only the first failing character rule is reported.
		if (strNeedPwdMask.charAt(1) == 'Y' && nLower + nUpper == 0) {
			jsonReturn.put("Msg", "密码需要包含字母");
		} else if (strNeedPwdMask.charAt(2) == 'Y' && nDigit == 0) {
			jsonReturn.put("Msg", "密码需要包含数字");
		} else if (strNeedPwdMask.charAt(3) == 'Y' && nUpper == 0) {
			jsonReturn.put("Msg", "密码需要包含大写字母");
		} else if (strNeedPwdMask.charAt(4) == 'Y' && nLower == 0) {
			jsonReturn.put("Msg", "密码需要包含小写字母");
		}

		// 校验老密码
		String sqlVerify, sqlUpdate;
		// Names ending in admin and the exact name auditor use Admins; all others use Users, where
		// deleted rows are not excluded.
		if (userName.endsWith("admin") || "auditor".equals(userName)) {
			sqlVerify = "SELECT AdminPWD FROM Admins WHERE AdminName=?";
			sqlUpdate = "UPDATE Admins SET AdminPWD=?,ModifyPWDTime=? WHERE AdminName=?";
		} else {
			sqlVerify = "SELECT UserPassword FROM Users WHERE UserName=?";
			sqlUpdate = "UPDATE Users SET UserPassword=?, ModifyPWDTime=? WHERE UserName=?";
		}
		// An empty or null stored password, or old=0; in Param, skips the old-password check;
		// otherwise the upper-case MD5 hex of the old password must equal the stored value.
		String[] ss = dbHelper.queryBySql(sqlVerify, 1, userName);
		if (ss == null) {
			jsonReturn.put("Msg", "用户名不存在");
		} else if (ss[0] != null && ss[0].length() > 0
				&& !paramStr.contains("old=0;")) { // old=0;表示不需要校验老密码
			if (!ss[0].equals(Util.getMD5(oldPassword).toUpperCase())) {
				jsonReturn.put("Msg", "旧密码错误");
			}
		}
		// Any message collected above returns here before the update, so a rejected change writes
		// nothing and logs nothing.
		if (jsonReturn.containsKey("Msg")) {
			return jsonReturn.toString();
		}

		// 修改密码
		dbHelper.execSql(sqlUpdate, Util.getMD5(newPassword).toUpperCase(),
				new Timestamp(System.currentTimeMillis()), userName);

		// 添加日志
		dbHelper.addSysLog(userName, null, "修改密码", "成功", true);
		// By now the new password is stored as upper-case MD5 hex and ModifyPWDTime is reset,
		// which restarts the expiry cycle that logon checks.
		jsonReturn.put("Ret", 0);

		return jsonReturn.toString();
	}

	/*
	 * 添加客户端消息 int nMsgType=0 int nUserID=0(0=system) int nDocID=0(用户ID) int
	 * nDocType=0(0=DocServer) int nValidLength=0(0=永久) String strMessage 返回结果
	 */
	public int addUserMessage(int nMsgType, int nUserID, int nDocID, int nDocType, int nValidLength, String sTitle,
			String sMsg, String sExternMsg) throws SQLException {
		// A null title becomes empty so the packed text never holds null in that field.
		if (sTitle == null) {
			sTitle = "";
		}

		String strSql = "INSERT INTO UserMessage(MessageType,MessageText,UserID,Identify,SendDate,RemainShow,CustomMessage)"
				+ " VALUES(?,?,?,?,?,?,?)";
		// Packs message, title and document type into MessageText for getUserMessage; e.g. "Done",
		// "Report", 0 gives "Done| Report|0|0|", while nDocID goes to Identify.
		String content = String.format("%s| %s|0|%d|", sMsg, sTitle, nDocType);
		// nValidLength is stored as RemainShow, which getUserMessage hands back as is.
		return dbHelper.execSql(strSql, nMsgType, content, nUserID, nDocID, new Timestamp(System.currentTimeMillis()),
				nValidLength, sExternMsg);

	}

	/**
	 * 客户端获取本用户消息 以查询结构返回json数据，提供以下参数： UserID: 用户ID（ 或使用UserName，二者选一即可），如果两个参数都传过来，只取UserID
	 * UserName: 用户名。
	 */
	public String getUserMessage(String strInput) throws SQLException {

		JSONObject jsonParam = (JSONObject) JSONObject.parse(strInput);
		if (jsonParam == null) {
			return null;
		}
		int userID = 0;
		// UserID is parsed from text, so a non-numeric value throws; when it is positive UserName
		// is ignored.
		String strTemp = jsonParam.getString("UserID");
		if (strTemp != null) {
			userID = Integer.parseInt(strTemp);
		}
		String userName = jsonParam.getString("UserName");

		String colData = "MessageId,MessageType,RemainShow,MessageText,CustomMessage,WebSitePage";
		String sqlState;
		HashMap<String, Object> map = null;
		if (userID > 0) {
			sqlState = String.format("SELECT %s FROM UserMessage WHERE UserID=?", colData);
			map = dbHelper.querySqlToMap(sqlState, userID);
		} else {
			// Without a positive UserID the message is found through a join with Users on
			// UserName.
			sqlState = String.format("SELECT %s FROM UserMessage JOIN Users"
					+ " ON UserMessage.UserID=Users.UserID AND UserName=?", colData);
			map = dbHelper.querySqlToMap(sqlState, userName);
		}
		// One message is read per call and deleted before returning, so repeated calls hand out
		// the remaining messages one by one in query order.
		if (map == null) {
			return null;
		}
		// The lookups below take names from colData by index, so their order must follow colData.
		String[] sqlCol = colData.split(",");
		// MessageId and MessageType are cast straight to Integer and must not be null; RemainShow
		// may be null and then reads as 0.
		int messageId = (Integer) Util.getMapNoCase(map, sqlCol[0]);
		int iTaskState = (Integer) Util.getMapNoCase(map, sqlCol[1]);
		int iRemainShow = 0;
		Object objValidDate = Util.getMapNoCase(map, sqlCol[2]);
		if (objValidDate != null) {
			iRemainShow = (Integer) objValidDate;
		}
		// 从strMessage字符串中分别截取pMsg.DocName=sTemp[0]及pMsg.DevName=sTemp[1]
		String[] sTemp = ((String) Util.getMapNoCase(map, sqlCol[3])).split("\\|");
		if (sTemp.length > 1 && sTemp[1].length() > 0) {
			sTemp[1] = sTemp[1].trim();
		}
		String customMessage = (String) Util.getMapNoCase(map, sqlCol[4]);
		String MessageWebSitePage = (String) Util.getMapNoCase(map, sqlCol[5]);

		int pDocState = 0;
		if (sTemp.length >= 4) {
			pDocState = Integer.parseInt(sTemp[3]);
		}

		JSONObject jsonList = new JSONObject();
		jsonList.put("DocName", sTemp[0]);
		jsonList.put("DevName", sTemp[1]);
		jsonList.put("TaskState", iTaskState);
		jsonList.put("RemainShow", iRemainShow);
		jsonList.put("AuditState", pDocState);
		jsonList.put("CustomMessage", customMessage);
		jsonList.put("WebSitePage", MessageWebSitePage);

		// Deletion happens after the reply is built; if it throws, the message stays stored and
		// the exception reaches the caller.
		sqlState = "DELETE FROM UserMessage WHERE MessageId=?";
		dbHelper.execSql(sqlState, messageId);

		// 返回结构体
		return jsonList.toJSONString();
	}

	// 返回用户密级及密级别相关的审批流ID和审批员列表
	static class SecAuditFlow {
		/**
		 * Key of the SysSettingsAudit row, matched against DocLevelID of the flow items.
		 */
		public int LevelID = 0;
		public int SecretLevel = 0; // 密级号
		public int AuditLevel = 0; // 审批级数
		public String SecretName = "";// 密级名：秘密，机密
		public String SecretNote = "";// 密级别描述：秘密级
		/**
		 * One JSONArray per approval stage, created only when AuditLevel is positive and left null
		 * otherwise.
		 */
		public ArrayList<JSONArray> Auditor = null; // 各级审批员信息
	}

	/**
	 * 获取用户审批流
	 *
	 * 传入json文本：UserName、Type、Flag(0或不传递：审批流列表；1：特定ID的审批流信息)
	 */
	public String getAuditFlow(String strInput) throws SQLException {

		log.info("getAuditFlow: " + strInput);
		JSONObject jsonParam = (JSONObject) JSONObject.parse(strInput);
		if (jsonParam == null) {
			log.error(strInput);
			return "{\"ErrorMessage\":\"json parse error\"}";
		}

		int nUserID = 0, nFlowID = -1;
		int nFlag = 0;
		Integer nSpecialAudit = 0;
		String[] ss = null;

		// Type selects the flow-ID column; a value outside the range of Constant.TASK_TYPE falls
		// back to 0, and non-numeric text throws.
		String strTemp = jsonParam.getString("Type");
		int type = 0;
		if (strTemp != null) {
			type = Integer.parseInt(strTemp);
		}
		if (type < 0 || type >= Constant.TASK_TYPE.values().length) {
			type = 0;
		}

		String strFlag = jsonParam.getString("Flag");
		if (strFlag != null) {
			nFlag = Integer.parseInt(strFlag);
		}

		String userName = jsonParam.getString("UserName");
		// Collects every security level up to the user's own in ascending order; the loop reads
		// the flat array four columns at a time and ignores its last element.
		ss = dbHelper.queryBySql(
				"SELECT LevelID,SecretLevel,SecretLevelName,SecretLevelNote FROM SysSettingsAudit"
						+ " WHERE SecretLevel<=(SELECT SecretLevel FROM Users WHERE UserName=? AND IsDeleted='N') ORDER BY SecretLevel",
				0, userName);
		// With no matching levels the reply is an ErrorMessage naming the user.
		if (ss == null) {
			return String.format("{\"ErrorMessage\":\"no seclevel %s\"}", userName);
		}
		ArrayList<SecAuditFlow> aSecAuditFlow = new ArrayList<SecAuditFlow>();
		for (int i = 0; i < ss.length - 1; i += 4) {
			SecAuditFlow flow = new SecAuditFlow();
			flow.LevelID = Integer.parseInt(ss[i + 0]);
			flow.SecretLevel = Integer.parseInt(ss[i + 1]);
			flow.SecretName = ss[i + 2];
			flow.SecretNote = ss[i + 3];
			aSecAuditFlow.add(flow);
		}
		// 获得审批流ID
		ss = dbHelper.queryBySql(
				"SELECT GroupID,SpecialAudit,UserID,AuditFlowID,CopyAuditFlowID,CDAuditFlowID,"
						+ "CopyAuditFlowID AS ScanAuditFlowID,ExAuditFlowID,CirculationAuditFlowID,RecycleAuditFlowID FROM Users WHERE UserName=? AND IsDeleted='N'",
				1, userName);
		// From index 3 the columns hold one flow ID per type, so ss[type + 3] picks the requested
		// one and AuditFlowID at index 3 is the fallback; the scan type repeats CopyAuditFlowID.
		int nGroupID = Integer.parseInt(ss[0]);
		nSpecialAudit = ss[1] == null ? 0 : Integer.parseInt(ss[1]);
		nUserID = Integer.parseInt(ss[2]);

		if (ss[type + 3] != null) {
			nFlowID = Integer.parseInt(ss[type + 3]);
		} else if (ss[3] != null) {
			nFlowID = Integer.parseInt(ss[3]);
		}
		// 如果此级用户没有权限域审批流程,从用户组中取
		if (nSpecialAudit == 0 && nFlowID <= 0) {
			// Unless SpecialAudit is set, a missing flow is inherited by walking up ParentGroupID
			// for at most 10 groups, stopping at a SpecialAudit group, a found flow, parent -1 or
			// a missing group.
			int nBaseFlowID = -1;
			int nReGroupID = nGroupID;
			for (int i = 0; nSpecialAudit == 0 && nFlowID <= 0 && nReGroupID != -1 && i < 10; i++, nReGroupID = Integer.parseInt(ss[0])) {
				ss = dbHelper.queryBySql(
						"SELECT ParentGroupID,SpecialAudit,AuditFlowID,CopyAuditFlowID,CDAuditFlowID,CopyAuditFlowID AS ScanAuditFlowID,ExAuditFlowID,CirculationAuditFlowID,RecycleAuditFlowID"
								+ " FROM Groups WHERE IsDeleted='N' AND GroupID=?",
						1, nReGroupID);
				if (ss == null) {
					break;
				}
				nSpecialAudit = ss[1] == null ? 0 : Integer.parseInt(ss[1]);
				String strAuditFlowID = ss[2]; // 可能需要纳入上级的基础审批流
				// The nearest group's AuditFlowID is kept as a fallback; e.g. type 1 with a parent
				// holding only AuditFlowID 7 ends with flow 7 unless a group further up has a copy
				// flow.
				if (nBaseFlowID < 0 && strAuditFlowID != null) {
					nBaseFlowID = Integer.parseInt(strAuditFlowID);
				}
				if (ss[type + 2] != null) {
					nFlowID = Integer.parseInt(ss[type + 2]);
				}
			}
			if (nFlowID <= 0 && nBaseFlowID > 0) {
				nFlowID = nBaseFlowID;
			}
		}
		// Nothing usable after the group walk gives an ErrorMessage naming the user.
		if (nFlowID <= 0) {
			strTemp = String.format("{\"ErrorMessage\":\"no auditflow %s\"}", userName);
			log.error(strTemp);
			return strTemp;
		}
		log.info(String.format("user level=%d, SpecialAudit=%d, flowID=%d", aSecAuditFlow.size(), nSpecialAudit, nFlowID));

		// Flag 1 returns the first element of the AuditFlows result as text and builds no auditor
		// lists.
		if (nFlag == 1) { // 返回单个审批流
			JSONArray ja = dbHelper.querySqlToJsonArray(
					"SELECT FlowID,FlowName,FlowType,ModifiedTime FROM AuditFlows WHERE FlowID=?", 0, nFlowID);

			return ja.getString(0);
		}

		// 组装审批员列表
		log.info(String.format("user=%s, flowid=%d", userName, nFlowID));
		// Pairs of DocLevelID and AuditLevel; each matching level gets that many empty stage
		// arrays, e.g. AuditLevel 2 gives two arrays for stages 1 and 2.
		ss = dbHelper.queryBySql("SELECT DocLevelID,AuditLevel FROM AuditFlowItems WHERE FlowID=?", 0, nFlowID);
		int nTimeCount = 0;
		if (ss != null) {
			nTimeCount = ss.length - 1;
		}
		for (int i = 0; i < aSecAuditFlow.size(); i++) {
			SecAuditFlow flow = aSecAuditFlow.get(i);
			// If several items share a level ID, the last one wins, since each match replaces
			// AuditLevel and its arrays.
			for (int j = 0; j < nTimeCount; j += 2) {
				if (flow.LevelID == Integer.parseInt(ss[j])) {
					flow.AuditLevel = Integer.parseInt(ss[j + 1]);
					if (flow.AuditLevel > 0) {
						flow.Auditor = new ArrayList<JSONArray>();
						for (int n = 0; n < flow.AuditLevel; n++) {
							JSONArray ja = new JSONArray();
							flow.Auditor.add(ja);
						}
					}
				}
			}
		}

		// 组装审批组件对应的审批员
		ss = dbHelper.queryBySql("SELECT DocLevelID,AuditLevel,AuditorID,AuditLevelIndex,GroupIDArray"
				+ " FROM AuditFlowItems JOIN AuditFlowAuditors ON AuditFlowItems.FlowID=?"
				+ " AND AuditFlowItems.FlowItemID=AuditFlowAuditors.FlowItemID", 0, nFlowID);
		// Rows here have five columns: level ID, stage count, auditor field, stage index and group
		// array.
		nTimeCount = 0;
		if (ss != null) {
			nTimeCount = ss.length - 1;
		}
		// SelfAudit equal to 1 lets the requester appear as their own auditor; EnableAgencyAuditor
		// must be the text Y to turn on agents.
		Integer nSelfAudit = (Integer) dbHelper.mapSetting.getOrDefault("SelfAudit", 0);
		boolean bSelfAudit = (nSelfAudit != null && nSelfAudit == 1);
		boolean bEnableAgencyAuditor = dbHelper.mapSetting.getOrDefault("EnableAgencyAuditor", "N").toString()
				.equals("Y");// pAgencyAuditor 如usr001代理a1,a2
		for (int i = 0; i < aSecAuditFlow.size(); i++) {
			SecAuditFlow flow = aSecAuditFlow.get(i);
			for (int j = 0; j < nTimeCount; j += 5) {
				if (flow.LevelID == Integer.parseInt(ss[j])) {
					int auditLevelIndex = Integer.parseInt(ss[j + 3]);// 当前审批级别
					// Stage indexes are 1-based, so stage 1 fills Auditor.get(0); indexes above
					// the level's stage count are skipped.
					if (auditLevelIndex <= flow.AuditLevel) {
						JSONArray ja = flow.Auditor.get(auditLevelIndex - 1);
						// Without a GroupIDArray the auditor field is a user ID; with one it is a
						// position ID searched in that group, or in the requester's group when the
						// value is 0 or less. Auditors must be active and cleared at least to the
						// level's secret level.
						int nField = Integer.parseInt(ss[j + 2]);
						String sql = "SELECT UserID,UserFullName,OnlineState"
								+ " FROM Users WHERE IsDeleted='N' AND UserStatus<>0 AND SecretLevel>=? ";
						String[] usr = null;
						if (ss[j + 4] == null) {
							usr = dbHelper.queryBySql(sql + "AND UserID=? ", 1, flow.SecretLevel, nField);
						} else {
							int nID = Integer.parseInt(ss[j + 4]);
							if (nID <= 0) {
								nID = nGroupID;
							}
							usr = dbHelper.queryBySql(sql + "AND PositionID=? AND GroupID=?", 0, flow.SecretLevel,
									nField, nID);
						}
						// Rows are read three columns at a time up to the last element.
						for (int p = 0; usr != null && p < usr.length - 1; p += 3) {
							int nSelUserID = Integer.parseInt(usr[p + 0]);
							// 查询用户的代理人
							if (bEnableAgencyAuditor) {
								String[] usrAgent = dbHelper.queryBySql(
										"SELECT Agent.UserID,Agent.UserFullName,Agent.OnlineState FROM Users"
												+ " JOIN Users as Agent ON Users.AuditorSet=Agent.UserID AND Agent.SecretLevel>=?"
												+ " AND Users.UserID=? ",
										1, flow.SecretLevel, nSelUserID);
								if (usrAgent != null) {
									// 替换为代理人信息
									nSelUserID = Integer.parseInt(usrAgent[0]);
									usr[p + 1] = usrAgent[1];
									usr[p + 2] = usrAgent[2];
								}
							}
							// 组装JSON
							JSONObject o = new JSONObject();
							o.put("UserID", nSelUserID);
							o.put("UserFullName", usr[p + 1]);
							if (usr[p + 2] != null) {
								o.put("Online", Integer.parseInt(usr[p + 2]));
							}
							// 是否选定自己为审批员
							if (nUserID != nSelUserID || bSelfAudit) {
								ja.add(o);
							}
						}
					}
				}
			}
		}
		// Serialises the level list through its public fields; levels without a matching flow item
		// keep AuditLevel 0 and no Auditor list.
		return JSON.toJSONString(aSecAuditFlow);
	}

	/**
	 * 同步组织结构
	 *
	 * 传入json: 必须有: {"ExGroupID":"...", "GroupName":"ConfigGroup", "ExParentGroupID":"...",
	 * "GroupDesc":""} 可选: "IsDeleted":"Y", "IsMonitored":"Y",
	 *
	 * 返回值：1=插入成功，2-更新成功，3=更新信息，4=删除成功，0=不需要改变，123=JSON解析错误
	 */
	public int syncGroup(String strInput) throws Exception {

		// Besides the listed codes: 1411 update or delete of an unknown group, 8329 parent not
		// found, 214 no level left below the parent, 1610 IDs not read back, and the codes of
		// updateUserGroup.
		JSONObject jsonParam = JSONObject.parseObject(strInput);
		if (jsonParam == null) {
			log.warn("syncGroup err:" + strInput);
			return 123;
		}
		int nGroupID = 0, nConfigID = 0, nParentID = 0, nGroupLevel = 0;
		// 属性
		String sExGroupID, sExParentGroupID, sGroupName, sGroupDesc, sIsMonitored, sIsDeleted;
		sExGroupID = jsonParam.getString("ExGroupID");
		sExParentGroupID = jsonParam.getString("ExParentGroupID");
		sGroupDesc = jsonParam.getString("GroupDesc");
		sGroupName = jsonParam.getString("GroupName");

		String exParentGroupID = "";
		boolean update = true, del = false;
		String parentage = "";
		int MaxGroupLevel = 9;
		String[] ss;
		sIsMonitored = jsonParam.containsKey("IsMonitored") ? jsonParam.getString("IsMonitored") : "Y";
		sIsDeleted = jsonParam.containsKey("IsDeleted") ? jsonParam.getString("IsDeleted") : "N";

		// GroupDesc may be null; it then appears as "null" in the change comparison below.
		if (sExGroupID == null || sExParentGroupID == null || sGroupName == null) {
			log.error("missing ExGroupID/ExParentGroupID/GroupName");
			return 123;
		}

		ss = dbHelper.queryBySql(
				"SELECT GroupID,GroupName,GroupDesc,IsMonitored,ConfigID,ParentGroupID,ExParentGroupID,IsDeleted FROM Groups WHERE ExGroupID=?",
				0, sExGroupID);
		// Change detection compares concatenated name, description, monitor flag and parent ID;
		// e.g. stored description "" against a missing one counts as a change, since null becomes
		// "null".
		if (ss != null) {
			update = !(sGroupName + sGroupDesc + sIsMonitored + sExParentGroupID)
					.equals(ss[1] + ss[2] + ss[3] + ss[6]);
			nGroupID = Integer.parseInt(ss[0]);
			nConfigID = Integer.parseInt(ss[4]);
			nParentID = Integer.parseInt(ss[5]);
			exParentGroupID = ss[6];
			del = ss[7].equals("Y");
		}
		// 读取用服务器参数
		if (jUserSyncParam != null) {
			Integer nTemp = jUserSyncParam.getInteger("MaxGroupLevel");
			if (nTemp != null) { // 如果参数中传过来,替换
				MaxGroupLevel = nTemp.intValue();
			}
		}

		// An existing active group, or any IsDeleted other than "N", goes to updateUserGroup; only
		// a new or previously deleted group with IsDeleted "N" is inserted or revived below.
		if (!(nGroupID == 0 || del) || !"N".equals(sIsDeleted)) { // 更新或删除
			if (nGroupID == 0) {
				return 1411;
			}
			return updateUserGroup(nGroupID, update, nParentID, sIsDeleted, exParentGroupID,
                    sExParentGroupID, sIsMonitored, sGroupName, sGroupDesc);

		} else {// 添加
			// Parent ID -1 or 0 makes a root at level MaxGroupLevel; otherwise the group sits one
			// level below its parent, e.g. parent level 9 gives 8, and a parent at level 1 gives 0
			// and returns 214.
			if (sExParentGroupID.equals("-1") || sExParentGroupID.equals("0")) {
				nParentID = -1;
				nGroupLevel = MaxGroupLevel;
			} else {
				// 查询上级部门信息
				ss = dbHelper.queryBySql(
						"SELECT GroupLevel,GroupID,Parentage FROM Groups WHERE ExGroupID=? AND IsDeleted='N' AND IsMonitored='Y'",
						0, sExParentGroupID);
				if (ss != null) {
					nGroupLevel = Integer.parseInt(ss[0]) - 1;
					nParentID = Integer.parseInt(ss[1]);
					parentage = ss[2];
				}
				// Only active monitored parents are accepted; none found leaves nParentID 0.
				if (nParentID == 0) {
					return 8329;
				}
				if (nGroupLevel <= 0) {
					return 214;
				}
			}
			// A deleted group is revived with its old GroupID, and Parentage becomes the parent's
			// chain plus its own ID, e.g. "1,5," and 12 give "1,5,12,".
			if (nGroupID > 0) { // 分组已存在
				parentage += nGroupID + ","; // 更新父节点关系
				dbHelper.execSql(
						"UPDATE Groups SET GroupName=?,GroupDesc=?,IsDeleted='N',IsMonitored=?,"
								+ "GroupLevel=?,ParentGroupID=?,ExGroupID=?,ServerID=1,ExParentGroupID=?,Parentage=? WHERE GroupID=?",
						sGroupName, sGroupDesc, sIsMonitored, nGroupLevel, nParentID, sExGroupID, sExParentGroupID,
						parentage, nGroupID);

				nConfigID = 0;
				update = true;
			} else {
				dbHelper.execSql(
						"INSERT INTO Groups(GroupName,GroupDesc,IsDeleted,IsMonitored,"
								+ "GroupLevel,ParentGroupID,ExGroupID,AuditFlowID,ServerID,ExParentGroupID) VALUES(?,?,'N',?,?,?,?,-1,1,?)",
						sGroupName, sGroupDesc, sIsMonitored, nGroupLevel, nParentID, sExGroupID, sExParentGroupID);
				// After a 200 ms pause the new GroupID is read back by ExGroupID, so the inserted
				// row must be visible by then and ExGroupID must identify it.
				Thread.sleep(200);
				ss = dbHelper.queryBySql("SELECT GroupID FROM Groups WHERE ExGroupID=?", 0, sExGroupID);
				nGroupID = Integer.parseInt(ss[0]);
				parentage += nGroupID + ",";
				update = false;
			}
			// 更新配置号
			dbHelper.execSql("DELETE FROM Configs WHERE ConfigType='G' AND TargetID=?", nGroupID);
			// Any old group config is dropped and a fresh one inserted for both new and revived
			// groups, and its ConfigID is read back the same way.
			dbHelper.execSql(
					"INSERT INTO Configs (ConfigName, ConfigType, IsTemplate, TargetID, ConfigDesc) VALUES ('ConfigGroup', 'G', 'N', ?, 'Not Default')",
					nGroupID);
			Thread.sleep(200);
			ss = dbHelper.queryBySql("SELECT ConfigID FROM Configs WHERE ConfigType='G' AND TargetID=?", 0, nGroupID);
			nConfigID = Integer.parseInt(ss[0]);

			if (nGroupID == 0 || nConfigID == 0) {
				return 1610;
			}
			// For a new group this is the first write of ConfigID and Parentage.
			dbHelper.execSql("UPDATE Groups SET ConfigID=?,Parentage=? WHERE GroupID=?", nConfigID, parentage, nGroupID);

			return update ? 2 : 1;
		}
	}

	/**
	 * Applies a delete, or a parent move followed by a field update, to an existing group; since
	 * the parent ID is part of the change check in syncGroup, a move also sets update and returns
	 * 3.
	 */
	private int updateUserGroup(int nGroupID, boolean update, int nParentID, String sIsDeleted, String exParentGroupID,
								String sExParentGroupID, String sIsMonitored, String sGroupName, String sGroupDesc) throws SQLException {
		String[] ss;
		// Returns 1320 while active child groups exist and 1316 while active users remain, so a
		// tree must be removed bottom-up.
		if ("Y".equals(sIsDeleted)) { // Flag标志为删除,如果有子单位或用户,不能删除
			if (dbHelper.queryBySql("SELECT GroupID FROM Groups WHERE ParentGroupID=? AND IsDeleted='N' ", 0,
					nGroupID) != null) {
				return 1320;
			}

			if (dbHelper.queryBySql("SELECT UserID FROM Users WHERE GroupID=? AND IsDeleted='N' ", 0,
					nGroupID) != null) {
				return 1316;
			}
			dbHelper.execSql("UPDATE Groups SET IsDeleted='Y' WHERE GroupID=? AND IsDeleted='N' ", nGroupID);
			dbHelper.execSql("DELETE FROM Configs WHERE ConfigType='G' AND TargetID=?", nGroupID);// 删除配置号
			return 4;
		}
		// A new parent must be active (else 126), leave a level above 0 for the child (else 214)
		// and differ from the group itself (else 143).
		if (!exParentGroupID.equals(sExParentGroupID)) { // 更新上一级
			ss = dbHelper.queryBySql("SELECT GroupID,GroupLevel FROM Groups WHERE ExGroupID=? AND IsDeleted='N' ", 0,
					sExParentGroupID);
			if (ss == null) {
				return 126;
			} else {
				nParentID = Integer.parseInt(ss[0]);
				int nLevel = Integer.parseInt(ss[1]) - 1;
				if (nLevel <= 0) {
					return 214;
				} else if (nParentID == nGroupID) { // 更新自己为父节点
					return 143;
				}
			}
			dbHelper.execSql(
					"UPDATE Groups SET ParentGroupID=?, ExParentGroupID=? WHERE GroupID=? AND IsDeleted='N' ",
					nParentID, sExParentGroupID, nGroupID);
		}
		// nParentID is the new parent after a move and otherwise the stored parent passed in.
		if (update) {// 部门信息有变化
			dbHelper.execSql(
					"UPDATE Groups SET IsMonitored=?,GroupName=?,GroupDesc=?,ParentGroupID=?, ExParentGroupID=? WHERE GroupID=? AND IsDeleted='N' ",
					sIsMonitored, sGroupName, sGroupDesc, nParentID, sExParentGroupID, nGroupID);
			return 3;
		}
		return 0;
	}

	/*
	 * 同步用户数据 传入json: sExUserID, sUserName, sUserFullName, sCardID, sPosition, sExGroupID
	 * 选填: sEmail, IsDeleted, IsMonitored, UserStatus(1), SecretLevel, SecretLevelName
	 *
	 * 返回： 1=插入成功，2-更新成功，3=更新信息，4=删除成功，0=不需要改变
	 */
	public int syncUser(String strInput) throws Exception {

		// Beyond the listed codes: 123 bad JSON, 126 group or name missing, 1411 an unknown user
		// with IsDeleted other than "N".
		JSONObject jsonParam = JSONObject.parseObject(strInput);
		if (jsonParam == null) {
			log.warn("syncUser err:" + strInput);
			return 123;
		}

		String exUserID, sCardID, sEmail, sExGroupID;
		int nGroupID = 0, userID = 0;
		int PositionID = 0;
		int nSecretLevel = -1;// 用户不设置密级时用用户服务器的默认值
		Boolean update = false, del = false;
		String str;
		String[] ss;
		String sIsDeleted, sIsMonitored;

		String UserName, UserFullName;
		UserName = jsonParam.getString("UserName");
		UserFullName = jsonParam.getString("UserFullName");
		exUserID = jsonParam.getString("ExUserID");
		sCardID = jsonParam.getString("CardID");
		sEmail = jsonParam.getString("Email");

		sIsMonitored = jsonParam.containsKey("IsMonitored") ? jsonParam.getString("IsMonitored") : "Y";
		sIsDeleted = jsonParam.containsKey("IsDeleted") ? jsonParam.getString("IsDeleted") : "N";

		Integer nUserStatus = jsonParam.getInteger("UserStatus");
		sExGroupID = jsonParam.getString("ExGroupID");
		ss = dbHelper.queryBySql("SELECT GroupID FROM Groups WHERE ExGroupID=? AND IsDeleted='N' ", 0, sExGroupID);
		if (ss != null) {
			nGroupID = Integer.parseInt(ss[0]);
		}
		if (nGroupID == 0 || UserName == null || UserFullName == null) {
			return 126;
		}

		// An explicit SecretLevel wins over SecretLevelName; -1 means neither resolved, and an
		// update then leaves the stored level alone.
		if (jsonParam.containsKey("SecretLevel")) {
			nSecretLevel = jsonParam.getIntValue("SecretLevel");
		} else if (jsonParam.containsKey("SecretLevelName")) {
			ss = dbHelper.queryBySql("SELECT SecretLevel FROM SysSettingsAudit WHERE SecretLevelName=?", 0,
					jsonParam.getString("SecretLevelName"));
			if (ss != null) {
				nSecretLevel = Integer.parseInt(ss[0]);
			}
		}
		// 查询职务编号
		if (jsonParam.containsKey("Position")) {
			// An unknown position name leaves PositionID 0, which the update path skips and the
			// insert path stores.
			ss = dbHelper.queryBySql("SELECT PositionID FROM Positions WHERE PositionName=? AND IsDeleted='N' ", 0,
					jsonParam.getString("Position"));
			if (ss != null) {
				PositionID = Integer.parseInt(ss[0]);
			}
		}

		// Looked up by name regardless of IsDeleted, so a previously deleted user is revived
		// rather than added again.
		ss = dbHelper.queryBySql(
				"SELECT UserID,GroupID,UserName,UserFullName,CardID,EmailAddr,SecretLevel,PositionID,UserStatus,IsMonitored,IsDeleted FROM Users WHERE UserName=?",
				0, UserName);
		if (ss != null) {
			userID = Integer.parseInt(ss[0]);
			del = ss[10].equals("Y");
			// Missing SecretLevel and UserStatus put the same -1 or null on both sides, so they
			// never count as changes; e.g. no SecretLevel compares -1 with -1.
			update = !(nGroupID + UserFullName + sCardID + sEmail + nSecretLevel + PositionID + nUserStatus
					+ sIsMonitored).equals(ss[1] + ss[3] + ss[4] + ss[5] + (nSecretLevel < 0 ? nSecretLevel : ss[6]) + ss[7]
					+ (nUserStatus == null ? null : ss[8]) + ss[9]);
		}

		// Missing status and level come from jUserSyncParam, else 1 and 100.
		if ((userID == 0 || del) && "N".equals(sIsDeleted)) { // 插入或更新
			if (nUserStatus == null) {
				nUserStatus = jUserSyncParam != null && jUserSyncParam.containsKey("UserStatus")
						? jUserSyncParam.getInteger("UserStatus")
						: 1;
			}

			if (nSecretLevel < 0) {
				nSecretLevel = jUserSyncParam != null && jUserSyncParam.containsKey("SecretLevel")
						? jUserSyncParam.getInteger("SecretLevel")
						: 100;
			}

			// Reviving keeps the existing UserID.
			if (userID > 0) {
				dbHelper.execSql(
						"UPDATE Users SET GroupID=?,UserName=?,UserFullName=?,IsMonitored=?,IsDeleted='N',UserStatus=?,CardID=?,SecretLevel=?,ExUserID=? WHERE UserID=?",
						nGroupID, UserName, UserFullName, sIsMonitored, nUserStatus, sCardID, nSecretLevel,
						exUserID, userID);
				return 2;
			} else { // 插入(默认审批级数Users.AuditLevel, 审批流Users.AuditFlowID:-1)
				dbHelper.execSql(
						"INSERT INTO Users(GroupID,UserName,UserFullName,IsMonitored,IsDeleted,UserStatus,CardID,SecretLevel,AuditFlowID,PositionID,ExUserID)"
								+ " VALUES(?,?,?,?,'N',?,?,?,-1,?,?)",
						nGroupID, UserName, UserFullName, sIsMonitored, nUserStatus, sCardID, nSecretLevel,
						PositionID, exUserID);
				Thread.sleep(200);
				ss = dbHelper.queryBySql(
						"SELECT UserID FROM Users WHERE UserName=? AND IsDeleted='N' ", 0, UserName);
				if (ss != null) {
					userID = Integer.parseInt(ss[0]);
				}
				return 1;
			}
		}

		// Reaching here without a user means a delete or other non-"N" flag for a name never
		// synced.
		if (userID == 0) {
			return 1411;
		}

		// Deletion also runs for an already deleted user, since the revive branch above requires
		// IsDeleted "N".
		if ("Y".equals(sIsDeleted)) {
			// Flag标志为删除,找到该用户,更新标志,删除用户在配置信息,返回成功
			dbHelper.execSql("UPDATE Users SET IsDeleted='Y' WHERE UserID=?", userID);
			dbHelper.execSql("DELETE FROM Configs WHERE ConfigType='U' AND TargetID=?", userID);
			return 4;

		} else if (update) { // 更新
			// The UPDATE lists only the optional fields supplied, so absent ones keep their stored
			// values; monitor flag, full name and group are written each time.
			str = "UPDATE Users SET IsMonitored=?,UserFullName=?,GroupID=?";
			ArrayList<Object> paramList = new ArrayList<Object>();
			paramList.add(sIsMonitored);
			paramList.add(UserFullName);
			paramList.add(nGroupID);

			if (nUserStatus != null) {
				str += ",UserStatus=?";
				paramList.add(nUserStatus);
			}
			if (sCardID != null) {
				str += ",CardID=?";
				paramList.add(sCardID);
			}

			if (sEmail != null) {
				str += ",EmailAddr=?";
				paramList.add(sEmail);
			}
			if (nSecretLevel >= 0) {
				str += ",SecretLevel=?";
				paramList.add(nSecretLevel);
			}
			if (PositionID > 0) {
				str += ",PositionID=?";
				paramList.add(PositionID);
			}

			if (exUserID != null) {
				str += ",ExUserID=?";
				paramList.add(exUserID);
			}
			// The IsDeleted='N' condition leaves a deleted user untouched on this path.
			str += " WHERE UserID=? AND IsDeleted='N'";
			paramList.add(userID);
			dbHelper.execSql(str, paramList.toArray());
			return 3;
		}

		// The user exists, is not being deleted and nothing compared differs.
		return 0;
	}
}
