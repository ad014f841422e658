/*
 * Answers device queries from DBHelper's tables. getDeviceList builds a parameterized SELECT from
 * JSON filters. When a user name is given, it restricts the result to devices assigned to that
 * user or to one of the user's groups and their ancestor groups. It then drops devices whose model
 * text contains no secret-level name at or below the user's level. getDeviceAutoTask reports a
 * pending CD write job together with its reader kind, and getServerLoginInfo reads and clears a
 * one-time login note. Every query here treats the last element of a queryBySql result as the row
 * count.
 */
package cn.quarivan.secutil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class DeviceService {

    private DBHelper dbHelper = null;
    private Logger log = null;

    DeviceService(DBHelper dbHelper, Logger log) {
        this.dbHelper = dbHelper;
        this.log = log;
    }

    public String getDeviceList(String json) throws SQLException {
        log.info("getDeviceList: " + json);
        JSONObject paraJson = JSONObject.parseObject(json);
        int nGroupID = 0;
        // Type indexes both DBHelper.tblDevice and DBHelper.tblDeviceUser, and an absent Type
        // reads as 0.
        int nType = paraJson.getIntValue("Type");
        int nCDType = paraJson.getIntValue("CDWriterType");
        int nLimit = 1; 	//默认返回一条记录
        if (paraJson.containsKey("Limit")) {
            nLimit = paraJson.getIntValue("Limit");
        }
        int iSerID = paraJson.getIntValue("ServerID");
        int iReaID = paraJson.getIntValue("ReaderID");
        String strSID = paraJson.getString("ServerName");
        String strUID = paraJson.getString("UserName");
        String strDev = paraJson.getString("DeviceName");
        String strMon = paraJson.getString("IsMonitored");

        // Table names cannot be bound as parameters, so the table is formatted into the SQL text.
        String sqlFind = String.format("SELECT * FROM %s WHERE IsDeleted='N'", DBHelper.tblDevice[nType]);
        ArrayList<Object> params = new ArrayList<Object>();
        // A positive ServerID takes precedence over ServerName, and a ServerName with no matching
        // row adds no server filter.
        if (iSerID > 0) {
            sqlFind += " AND ServerID=?";
            params.add(iSerID);
        } else if (strSID != null) {
            String[] sids = dbHelper.queryBySql("SELECT ServerID FROM Servers WHERE ServerName=?", 0, strSID);
            if (sids != null) {
                sqlFind += " AND ServerID=?";
                params.add(Integer.parseInt(sids[0]));
            }
        }
        if (nCDType > 0) {
            sqlFind += " AND CDWriterType=?";
            params.add(nCDType);
        }
        if (strDev != null) {
            // The name filter always uses the PrinterName column, whatever Type is.
            sqlFind += " AND PrinterName=?";
            params.add(strDev);
        }
        sqlFind += " AND IsMonitored=?";
        // Devices are filtered on IsMonitored in every case, defaulting to "Y".
        params.add(strMon == null ? "Y" : strMon);
        if (iReaID < 0 && nType == 0) {
            //只查询未配置读卡器的打印机
            sqlFind += " AND (IDS200IP='' OR IDS200IP IS NULL) AND (ReaderID<=0 OR ReaderID IS NULL) AND (IdCReaderID<=0 OR IdCReaderID IS NULL)";
        }
        String[] alevel = null;
        if (strUID != null) {
            //判断用户密级，只查询匹配的设备
            String[] gids = null;
            int SecretLevel = 0;
            String sql = "SELECT UserID,GroupID,SecretLevel FROM Users WHERE IsDeleted='N' AND UserName=?";
            gids = dbHelper.queryBySql(sql, 0, strUID);
            if (gids == null) return "{\"ErrorMessage\":\"cannot find UserName\"}";
            // From here iSerID holds the UserID, which binds PrintObjID for Type=0 assignment
            // rows.
            iSerID = Integer.parseInt(gids[0]);
            nGroupID = Integer.parseInt(gids[1]);
            SecretLevel = Integer.parseInt(gids[2]);
            int gid, pgid = 0;
            StringBuilder sb = new StringBuilder();
            // 收集用户所在组及其所有上级组
            for (gid=nGroupID; gid > 0; gid=pgid) {
                sb.append(gid);
                sb.append(',');
                gids = dbHelper.queryBySql("SELECT ParentGroupID FROM Groups WHERE GroupID=?", 0, gid);
                if (gids != null  && gids[0] != null) {
                    pgid = Integer.parseInt(gids[0]);
                    if (pgid == gid) pgid = -1;
                } else {
                    break;
                }
            }
            // sb is empty only when the group id is not positive, so the loop never ran.
            if (sb.length() == 0) sb.append(nGroupID).append(','); //不在任何组中时只用其组号
            // Replaces the trailing comma with a space, so "7,3," becomes "7,3 " and forms a valid
            // IN list.
            sb.setCharAt(sb.length()-1, ' ');
            String tbl = DBHelper.tblDeviceUser[nType];
            // Type=0 rows are direct user assignments and Type=1 rows are group assignments. The
            // group ids are parsed integers, so formatting them into the SQL is acceptable.
            sql = "SELECT DISTINCT PrinterID FROM %s WHERE (PrintObjID=? AND Type=0) OR (PrintObjID IN (%s) AND Type=1)";
            sql = String.format(sql, tbl, sb.toString());
            gids = dbHelper.queryBySql(sql, 0, iSerID);
            sb.delete(0, sb.length());
            if (gids == null) return "{\"ErrorMessage\":\"no device for user\"}";
            // For ["12","15","2"] this builds "12,15 ", leaving out the count.
            for (String sz : Arrays.copyOf(gids, gids.length - 1)) {   //最后一项是行数
                sb.append(sz);
                sb.append(',');
            }
            sb.setCharAt(sb.length()-1, ' ');
            sqlFind += String.format(" AND PrinterID IN (%s)", sb.toString());
            //只能使用不超过用户级别的设备
            gids = dbHelper.queryBySql("SELECT SecretLevelName FROM SysSettingsAudit WHERE SecretLevel<=?", 0, SecretLevel);
            if (gids == null) return "{\"ErrorMessage\":\"no SecretLevel for user\"}";
            alevel = Arrays.copyOf(gids, gids.length - 1);
        }
        JSONArray jarr = dbHelper.querySqlToJsonArray(sqlFind, nLimit, params.toArray());
        if (jarr == null) return null;

        //字段名大小写取决于lowerKey设置
        for (int i=0; i<jarr.size(); i++) {
            if (alevel != null) {
                JSONObject jobj = (JSONObject) jarr.get(i);
                //设备型号中不含用户可用的密级名称时移除该设备
                int ncnt = 0;
                // DBClient.getInfo returns null for "lowerKey", so through DBClient the key is
                // always "PrinterModel".
                String model = jobj.getString("1".equals(dbHelper.getInfo("lowerKey")) ? "printermodel" : "PrinterModel");
                for (String level : alevel) {
                    // A substring match is enough: a model qualifies if any allowed level name
                    // appears anywhere in it.
                    if (model != null && model.contains(level)) {
                        ncnt++;
                        break;
                    }
                }
                if (ncnt == 0) {
                    jarr.remove(i);
                    i--;
                }
            }
        }
        // This message is also returned when the query itself found no rows, even with no user
        // filter.
        if (jarr.size() == 0) return "{\"ErrorMessage\":\"device secret not match\"}";
        return jarr.toJSONString();
    }

    public String setDevice(String json) throws SQLException {
        log.info("setDevice: " + json);
        JSONObject.parseObject(json);
        return null;
    }

    public String getDeviceAutoTask(int deviceType, int serverID) throws SQLException {
        String sInfo = "";
        String sqlDoCD = "SELECT UserName,2 AS Type,CDWriterName FROM CDWriteProcTask JOIN CDWriters ON CDWriters.PrinterName=CDWriterName AND CompleteCopies IS NULL AND CDWriters.ServerID=?";
        String[] avals = dbHelper.queryBySql(sqlDoCD, 1, serverID);
        // With limit 1, this appends UserName, the literal 2 and CDWriterName, each followed by a
        // newline, leaving out the count.
        for (int i=0; avals!=null && i < avals.length-1; i++) {
            sInfo += avals[i] + "\n";
        }
        if (avals != null) {
            // avals[2] is the CDWriterName from the first row. ReaderID wins over FpReaderID, null
            // or "-1" means no reader, and with neither present the whole reply becomes empty.
            avals = dbHelper.queryBySql("SELECT ReaderID,FpReaderID FROM CDWriters WHERE PrinterName=?", 1, avals[2]);
            if (avals[0] != null && !"-1".equals(avals[0])) {
                sInfo += "IdReader=" + avals[0];
            } else if (avals[1] != null && !"-1".equals(avals[1])) {
                sInfo += "FpReader=" + avals[1];
            } else {
                sInfo = "";
            }
        }
        return sInfo;
    }

    public String getServerLoginInfo(int serID) throws SQLException {
        String jsonSrvr = null;
        String sql = "SELECT ServiceStatus FROM Servers WHERE ServiceStatus IS NOT NULL AND ServerID=?";
        String[] aval = dbHelper.queryBySql(sql, 1, serID);
        // The note is consumed once: it is cleared right after reading, so later calls return null
        // until a new "login=" value is stored.
        if (aval != null && aval[0].startsWith("login=")) {
            sql = "UPDATE Servers SET ServiceStatus=NULL WHERE ServerID=?";
            dbHelper.execSql(sql, serID);
            jsonSrvr = aval[0].substring(6);    //login= 6个字符
            log.info("getServerLoginInfo: " + jsonSrvr);
        }
        return jsonSrvr;	//return null means no login
    }
}
