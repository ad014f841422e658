/*
 * Manages task records for several task types (printing, copying, CD writing and others), keyed by
 * an integer taskType that indexes per-type table, column and state arrays in DBHelper and
 * Constant. assignTask only reserves a dated file path for an upload. addProcTask turns a JSON
 * description into one task row, sets the initial audit state and writes user messages and keyword
 * warnings. auditTask moves tasks through up to three audit levels, and getProcTask lists tasks,
 * including those waiting on a given auditor. generateSerialNumber allocates per-copy receipt
 * serials, getLog pages through log tables, and addReprintTask copies a job file and feeds it back
 * through addProcTask. All methods share the injected DBHelper, including its mapSetting and
 * system settings.
 */
package cn.quarivan.secutil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Holds no task state of its own; every method reads and writes through the DBHelper given to the
 * constructor and reports through the given logger.
 */
public class TaskService {
	private DBHelper dbHelper = null;
	private Logger log = null;
	/**
	 * Static, so every instance shares this formatter; its six-digit two-digit-year, month, day
	 * pattern names the daily upload subfolder.
	 */
	static SimpleDateFormat yymmdd = new SimpleDateFormat("yyMMdd");
	
	/**
	 * Package-private; both arguments are stored as given and are dereferenced later without null
	 * checks.
	 */
	TaskService(DBHelper dbHelper, Logger log) {
		this.dbHelper = dbHelper;
		this.log = log;
	}

	/**     
	 * 上传任务文件，分配一个任务文件名：
	 * 基本目录：JobContentLocation设置，或/opt/job/
	 * 文件格式：子目录(yymmdd)+文件名(8位随机串)+扩展名
	 * @param extension
	 * @return {"Ret":0, "FileName":...}
	 */
	public String assignTask(String extension) {
		// The base folder comes from the JobContentLocation setting, with a fallback; a trailing
		// slash is forced so the subfolder can be appended by plain concatenation.
		String location=(String)dbHelper.mapSetting.get("JobContentLocation");
		if(location==null) location="/opt/job/";
		if(!location.endsWith("/")) location+="/";
				
		File destFolder=new File(location);
	    // Only when the base folder is first created does it get a+rx on non-Windows hosts, so
	    // other accounts can list and enter it; the mkdirs result is not checked here.
	    if (!destFolder.exists()) {	    			
	    	destFolder.mkdirs();
			if(!System.getProperty("os.name").contains("Windows")){
				Util.getCmdOutput(new String[]{"chmod","a+rx",location}); //执行linux命令
			}
	    }
	    
	    String subdir=location+yymmdd.format(new Date());
	    destFolder=new File(subdir);	    
	    if (!destFolder.exists()) {	    			
	    	// A failed daily subfolder creation stops the method with Ret 5; only directories are
	    	// ever created, never the file itself.
	    	if(!destFolder.mkdirs()) return "{\"Ret\":5, \"Msg\":\"mkdirs fail\"}";
	    }

	    // The name is the first 8 characters of a random UUID, i.e. 8 hex digits; an extension of
	    // null or "folder" leaves the name bare, otherwise ".ext" is appended.
	    subdir+="/"+UUID.randomUUID().toString().substring(0, 8);
	    if(extension!=null && !extension.equals("folder")) subdir +="."+extension;
	    log.info("uploadTaskFile: Begin "+subdir);
	    
	    // The path is put into the JSON as-is through String.format, with no escaping of its
	    // characters.
	    return String.format("{\"Ret\":0, \"FileName\":\"%s\"}",subdir);
	}	
	
	/**	     
	 * 新增一个任务，返回增加的任务号码
	 * 参数格式：TaskType,GroupID,Computer,IP,MAC,DocumentName,PrinterName,FileMD5,KeyWord(可选),
	 *             密级,安审级别,审核员ID,页数,份数
	 *             Orientation,PaperSize,Color,Duplex/CD(CDType,TotalBytes)
	 * 返回格式：{"Ret":0, "TaskId":任务号}
	 */
	public String addProcTask(JSONObject params) throws SQLException{
    	// fields and argList grow in step: every column name appended with a trailing comma gets
    	// exactly one argument in the same order, and the final task-state column is appended
    	// without a comma. The placeholder list built later counts argList, so any new column must
    	// add one name and one value together.
    	StringBuilder fields=new StringBuilder();
		ArrayList<Object> argList=new ArrayList<Object>();
		// Collects the 12 values of the keyword warning insert in its column order: UserID,
		// UserName, UserFullName, GroupID, Computer, IP, MAC, DocName, SPLFileName, SubmitTime,
		// SecretLevelName, then WordName added last.
		ArrayList<Object> alertList=new ArrayList<Object>(); //keyword的argList
		
		// getIntValue gives 0 when TaskType is absent, so a missing type is handled as type 0; the
		// value indexes several per-type arrays.
		int taskType=params.getIntValue("TaskType");		
		
		String s=params.getString("PrinterName");
		// The device column is written only when a non-empty printer name is given.
		if(s!=null && !s.isEmpty()) {
			fields.append(Constant.DEVICE_NAME[taskType]).append(',');
			argList.add(s);
		}

		fields.append("ServerID,ServerName,");
		argList.add(params.getInteger("ServerID"));
		argList.add(Util.hostName);//取机器名作为服务器名

		//用户名UserName---》UserFullName
		String userName=params.getString("UserName");
		// A user that is missing or marked deleted returns 1317 before anything is written.
		String[] ss2=dbHelper.queryBySql("SELECT UserID,UserFullName FROM Users WHERE IsDeleted='N' AND UserName=?",0,userName);
		int userID=0;
		String userFullName="";
		if(ss2!=null) { userID=Integer.parseInt(ss2[0]); userFullName=ss2[1]; }
		if(userID==0) return "{\"Ret\":1317, \"Msg\":\"user not found\"}"; //userID不存在
		fields.append("UserID,UserName,");
		// For type 0 the full name is stored in the RawFileName column; getProcTask and auditTask
		// read it back from there for that type.
		if(taskType==0) fields.append("RawFileName,");
		else fields.append("UserFullName,");
		argList.add(userID);
		argList.add(userName);
		argList.add(userFullName);
		alertList.add(userID);
		alertList.add(userName);
		alertList.add(userFullName);		
		// GroupID goes only to the warning log, defaulting to 1.
		if(params.containsKey("GroupID")) 
			alertList.add(params.getString("GroupID"));
		else
			alertList.add(1);//默认组ID
		
		fields.append("Computer,IP,MAC,");
		s=params.getString("Computer"); argList.add(s); alertList.add(s);
		s=params.getString("IP");       argList.add(s); alertList.add(s);
		s=params.getString("MAC");      argList.add(s); alertList.add(s);
		
		fields.append("DocumentName,SPLFileName,FileMD5,SubmitTime,");
		// DocumentName is required; trim() on a missing value throws NullPointerException.
		s=params.getString("DocumentName").trim();
		Object oi=dbHelper.mapSetting.get("RemoveDocNamePath");
		// The setting is cast to int, so it must be stored as an Integer. Only absolute Unix paths
		// or drive-letter paths are cut, e.g. "/tmp/a/x.jpg" becomes "x.jpg" and "c:\a\x.tif"
		// becomes "x.tif"; relative paths stay unchanged.
		if(oi!=null && (int)oi>0) {
			//去掉路径，如"/tmp/.../xxx.jpg"或"c:\...\xxx.tif"
			if(s.startsWith("/")) s=s.substring(s.lastIndexOf('/') +1);
			if(s.length()>2 && s.charAt(1)==':' && s.charAt(2)=='\\') 
				s=s.substring(s.lastIndexOf('\\') +1);
		}
		argList.add(s);
		alertList.add(s);	//DocName
		
		// FileName becomes SPLFileName, which is later used to look the new row up and find its
		// TaskId.
		s=params.getString("FileName");
		argList.add(s);
		argList.add(params.getString("FileMD5"));
		argList.add(new Timestamp(System.currentTimeMillis()));
		alertList.add(s);
		// A second timestamp is taken for the warning log, so it can differ by a few milliseconds
		// from the task's SubmitTime.
		alertList.add(new Timestamp(System.currentTimeMillis()));
		
    	String sKeyWord=params.getString("KeyWord");
    	if(sKeyWord!=null) {
    		fields.append("KeyWord,");
    		argList.add(sKeyWord);
    	}

		fields.append("SecretLevelName,SecretLevelNote,SecretLevelDescription,SecretPeriod,");
		s=params.getString("SecretLevelName"); argList.add(s);
		argList.add(params.getString("SecretLevelNote"));
		// The input key SecretNoteDesc fills the SecretLevelDescription column.
		argList.add(params.getString("SecretNoteDesc"));
		argList.add(params.getString("SecretPeriod"));
		alertList.add(s);

	
		fields.append("AuditLevel,AuditResult,AuditResultDes,");
		int intAuditLevel=params.getIntValue("AuditLevel");
		
		// DeviceNoAudit is matched with a substring test, so a printer name found anywhere in the
		// setting text (e.g. "P1" inside "P10") forces audit level 0 and thus a ready state.
		String ss=(String)dbHelper.mapSetting.get("DeviceNoAudit");
		if(ss!=null && params.containsKey("PrinterName") 
			&& ss.contains(params.getString("PrinterName"))) intAuditLevel=0;
		
		int intAuditResult=params.getIntValue("AuditResult");
		
		String auditResultDes=params.getString("AuditResultDes");
		if(auditResultDes==null) auditResultDes="";
		
		argList.add(intAuditLevel);
		argList.add(intAuditResult);
		argList.add(auditResultDes);
    
		fields.append("AuditorID1,AuditorID2,AuditorID3,AuditorName,");
		final String selectUser="SELECT UserID FROM Users WHERE IsDeleted='N' AND UserName=?";
		// Each auditor ID comes first from its numeric field and is replaced by a name lookup when
		// a name is given and found; an unknown name keeps the numeric value.
		int intAuditorID=params.getIntValue("AuditorID1");
		String auditorName=params.getString("Auditor1Name");
		if(auditorName!=null) {
			ss2=dbHelper.queryBySql(selectUser,0,auditorName);
			if(ss2!=null) intAuditorID=Integer.parseInt(ss2[0]);
		}
		
		int intAuditorID2=params.getIntValue("AuditorID2");
		auditorName=params.getString("Auditor2Name");
		if(auditorName!=null) {
			ss2=dbHelper.queryBySql(selectUser,0,auditorName);
			if(ss2!=null) intAuditorID2=Integer.parseInt(ss2[0]);
		}
		
		int intAuditorID3=params.getIntValue("AuditorID3");
		auditorName=params.getString("Auditor3Name");
		if(auditorName!=null) {
			ss2=dbHelper.queryBySql(selectUser,0,auditorName);
			if(ss2!=null) intAuditorID3=Integer.parseInt(ss2[0]);
		}
	
		argList.add(intAuditorID);
		argList.add(intAuditorID2);
		argList.add(intAuditorID3);	
		
		// AuditorName is stored as "FullName(UserName)" of the first auditor, or null when there
		// is none.
		String name1=null;
		if(intAuditorID>0) {
			ss2=dbHelper.queryBySql("SELECT UserName,UserFullName FROM Users WHERE UserID=?",0,intAuditorID);
			if(ss2!=null) name1=String.format("%s(%s)",ss2[1],ss2[0]);
		}
		argList.add(name1);
		
		fields.append("TotalPages,Copies,MBDecode,");
		argList.add(params.getIntValue("TotalPages"));
		argList.add(params.getIntValue("Copies"));
		argList.add(params.getIntValue("MBDecode"));
		// Type 2 stores CDType and TotalBytes instead of the paper fields.
		if(taskType==2) {
			fields.append("CDType,TotalBytes,");
			s=params.getString("CDType");      argList.add(s);
			s=params.getString("TotalBytes");      argList.add(s);
		}
		else {
			fields.append("Orientation,PaperSize,Color,Duplex,");
			argList.add(params.getString("Orientation"));
			argList.add(params.getString("PaperSize"));
			argList.add(params.getString("Color"));
			argList.add(params.getString("Duplex"));
			// Paper size in numbers is stored only when both width and height are present.
			if(params.containsKey("PaperWidth") && params.containsKey("PaperHeight")){
				fields.append("PaperWidth,PaperHeight,");
				argList.add(params.getIntValue("PaperWidth"));
				argList.add(params.getIntValue("PaperHeight"));
			}
			
			// Driver options are joined as "key=value " pairs, e.g. InputSlot=T1 and MediaType=M
			// give "InputSlot=T1 MediaType=M " with a trailing space, stored in DriverName.
			String drvOpt="";
			ss=params.getString("InputSlot");
			if(ss!=null) drvOpt+="InputSlot="+ss+" ";
			ss=params.getString("MediaType");
			if(ss!=null) drvOpt+="MediaType="+ss+" ";
			ss=params.getString("OutputMode");
			if(ss!=null) drvOpt+="OutputMode="+ss+" ";
			if(drvOpt.length()>0)
			{
				fields.append("DriverName,");
				argList.add(drvOpt);
			}
		}
		
		//根据安审级别确定任务状态
		fields.append(DBHelper.taskState[taskType]);
		// Audit level above 0 starts in the auditing state, otherwise ready. The overrides below
		// run in order and the last match wins: TaskState 1 gives state 1, type 1 with
		// CopyAuditMode 1 gives 670, and type 3 is always ready; all three clear the need to
		// audit.
		int taskState=intAuditLevel>0?
				Constant.STATE_AUDITING[taskType]:Constant.STATE_READY[taskType];
		boolean isNeedAudit=intAuditLevel>0;
		
		if(params.getIntValue("TaskState")==1) {
			taskState=1;
			isNeedAudit=false;
		}
		// The CopyAuditMode value is cast to int, so the setting must be an Integer.
		if(taskType==1 && 
				(int)(dbHelper.mapSetting.getOrDefault("CopyAuditMode", 0))==1){
			taskState=670;
			isNeedAudit=false;
		}
		if(taskType==3) {
			taskState=Constant.STATE_READY[taskType];
			isNeedAudit=false;
		}
		argList.add(taskState);
	
		// One "?" per argument, then the final comma is turned into ')', e.g. three arguments give
		// "VALUES(?,?,?)"; argList is never empty, since ServerID and the user fields are always
		// added.
		StringBuilder sb=new StringBuilder("VALUES(");
		for(int i=0;i<argList.size();i++) {
			sb.append("?,");
		}
		sb.setCharAt(sb.length()-1,')');
		String sql=String.format("INSERT INTO %s(%s) %s", DBHelper.tblTask[taskType],
				fields.toString(),sb.toString());
		
	    dbHelper.execSql(sql,argList.toArray());
	    int taskID=0;
	    // A task stored with state 1 skips the TaskId lookup and messages and reports TaskId 0,
	    // though the keyword warning below is still written.
	    if(taskState!=1) {
		    // The new TaskId is found through SPLFileName; if no row matches, the ID is 0 and the
		    // messages are still sent with it.
		    String sql2=String.format("SELECT TaskId FROM %s WHERE SPLFileName=?",DBHelper.tblTask[taskType]);
			ss2=dbHelper.queryBySql(sql2,1,params.getString("FileName"));
			taskID=ss2!=null?Integer.parseInt(ss2[0]):0;
	    
			dbHelper.addUserMessage(Constant.STATE_NEW[taskType],userID,taskID,0,0,params.getString("PrinterName"),
					params.getString("DocumentName").trim(),null);
	    
			// The first auditor is told only when audit is still needed after the overrides;
			// intAuditorID is 0 when no first auditor was set.
			if(isNeedAudit)
				dbHelper.addUserMessage(taskState,intAuditorID,taskID,0,1,null,
						params.getString("DocumentName").trim(),null);
	    }
	    
		// Type 2 warnings go to the CD table and every other type to the printable-words table.
		if(params.containsKey("KeyWord")) {
			alertList.add(params.getString("KeyWord"));
			String sql1;
			if(taskType!=2) sql1="INSERT INTO PrintableWordsWarningLogs";
			else sql1="INSERT INTO CDWriterWordsWarningLogs";
			sql1+="(UserID,UserName,UserFullName,GroupID,ComputerName,IP,MAC,DocName,SPLFileName,SubmitTime,SecretLevelName,WordName)"
					+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
			dbHelper.execSql(sql1,alertList.toArray());
		}

		// addReprintTask checks for this exact "{\"Ret\":0," prefix to detect success.
		return String.format("{\"Ret\":0, \"TaskId\":%d}",taskID);
	}

	/**
	 * 获取任务
	 * 参数：UserName,AuditorID,TaskType,TaskState,DeviceName,Limit,Desc
     * @throws SQLException 
	 */
	public String getProcTask(String params) throws SQLException {
	    // Defaults: type 0, state -1 meaning any state, auditor 0 meaning no auditor filter, and a
	    // limit of 1 row. Integer.parseInt throws on non-numeric values.
	    JSONObject jsoParams=JSONObject.parseObject(params);		    
	    JSONArray jsaReturn;
	    int taskType=0,taskState=-1,intAuditorID=0,limit=1;
	    
	    String ss=jsoParams.getString("TaskType");
	    if(ss!=null) taskType=Integer.parseInt(ss);
	    
	    ss=jsoParams.getString("TaskState");
	    if(ss!=null) taskState=Integer.parseInt(ss);
	    
	    ss=jsoParams.getString("AuditorID");
	    if(ss!=null) intAuditorID=Integer.parseInt(ss);
	    
	    ss=jsoParams.getString("Limit");
	    if(ss!=null) limit=Integer.parseInt(ss);
	    
	    String userName=jsoParams.getString("UserName"); //{"source":"PhC","TaskType":2,"UserName":"test"}
	    String devName=jsoParams.getString("DeviceName"); //{"source":"PhC","TaskType":2,"DeviceName":"test"}
	    
	    StringBuilder query=new StringBuilder();
	    ArrayList<Object> argList=new ArrayList<Object>();
	    query.append("SELECT TaskId,UserID,UserName,Computer,IP,MAC,DocumentName,SPLFileName,TotalPages,ServerName,ServerID,");
	    query.append("Copies,SubmitTime,Orientation,PaperSize,Color,Duplex,TotalCost, AuditLevel,AuditResult,ViewContentLevel,");
	    query.append("AuditorID1,AuditorID2,AuditorID3,AuditResultDes,KeyWord,SecretLevelName,SecretLevelNote,SecretLevelDescription,MBDecode,SecretPeriod,");
		// Type-specific columns are aliased so every type returns the same keys, e.g. RawFileName
		// as UserFullName for type 0, and the device and state columns as DevName and TaskState.
		if(taskType==0) query.append("RawFileName AS UserFullName,DriverName AS PrintOpt,PaperWidth,PaperHeight,");
	    else query.append("UserFullName,");
	    
	    if(taskType==2) {
	    	query.append("TotalBytes,CDType,");
	    }
	    query.append(String.format("%s AS DevName, %s AS TaskState",DBHelper.deviceName[taskType],DBHelper.taskState[taskType]));
	    // TaskId>0 gives a fixed first condition, so every filter after it can simply start with
	    // AND.
	    query.append(String.format(" FROM %s WHERE TaskId>0 ",DBHelper.tblTask[taskType]));
	
	    // For an auditor, only auditing tasks whose current level is waiting on them: AuditResult
	    // counts passed levels, so AuditResult=1 matches AuditorID2.
	    if(intAuditorID>0) {
	    	int isAuditorList=(int)dbHelper.mapSetting.getOrDefault("AuditorList",0);
	    	query.append(String.format(" AND %s=? ",DBHelper.taskState[taskType]));
	    	argList.add(DBHelper.stateAuditing[taskType]);
	    	query.append(" AND ( (AuditResult=0 AND AuditorID1=?) OR (AuditResult=1 AND AuditorID2=?) OR (AuditResult=2 AND AuditorID3=?) ");
	    	argList.add(intAuditorID);
	    	argList.add(intAuditorID);
	    	argList.add(intAuditorID);
		    // In AuditorList mode, tasks with AuditorID1 of -1 also match when " id " appears in
		    // AuditorList1..3 for the current level. The spaces keep 7 from matching 17, each
		    // search form closes its own bracket, and the SQLite form uses argument positions
		    // because the list number comes before the ID in that text.
		    if(isAuditorList==1) {
		    	String searchstr2="POSITION(' %d ' IN AuditorList%d)>0)"; //不用POSSTR()
		    	String dbt=dbHelper.getInfo("dbType");
		    	if("SQLITE".equals(dbt)) searchstr2="AuditorList%2$d LIKE '%% %1$d %%')";
		    	else if("SQLSERVER".equals(dbt)) searchstr2="CHARINDEX(' %d ', AuditorList%d)>0)";
		    	query.append(" OR (AuditResult=0 AND AuditorID1=-1 AND ").append(String.format(searchstr2,intAuditorID,1));
		    	query.append(" OR (AuditResult=1 AND AuditorID1=-1 AND ").append(String.format(searchstr2,intAuditorID,2));
		    	query.append(" OR (AuditResult=2 AND AuditorID1=-1 AND ").append(String.format(searchstr2,intAuditorID,3));
		    }
		    // Closes the bracket opened before the per-level auditor conditions.
		    query.append(")");
	    }
    
    if(userName!=null) {
    	query.append(" AND UserName=?");
    	argList.add(userName);
    }
    
    if(devName!=null) {
    	// The value "NullOrEmpty" selects tasks with an empty or null device name instead of a
    	// literal match.
    	if(devName.equals("NullOrEmpty")) //设备名为空或null
    		query.append(String.format(" AND (%s='' OR %s IS NULL)",DBHelper.deviceName[taskType],DBHelper.deviceName[taskType]));
    	else {
    		query.append(String.format(" AND %s=?",DBHelper.deviceName[taskType]));
    		argList.add(devName);
    	}
    }

	    // Combined with an auditor filter, this adds a second state condition on the same column.
	    if(taskState>=0) {	
	    	query.append(String.format(" AND %s=?",DBHelper.taskState[taskType]));
	    	argList.add(taskState);
	    }
	    query.append(" ORDER BY TaskId");
	    // Any Desc key, whatever its value, reverses the order.
	    if(jsoParams.containsKey("Desc")) query.append(" DESC");
	    
	    // The limit goes to DBHelper as the row cap; a null result is passed on as null.
	    jsaReturn=dbHelper.querySqlToJsonArray(query.toString(),limit,argList.toArray());		
	    if(jsaReturn==null) return null;

	    return jsaReturn.toJSONString();
	}
	
	/**
	 * 审核任务
	 * 参数：TaskID/TaskIDs,TaskType,Pass,AuditorID/AuditorName,AuditResultDes/Comment
	 */
	//返回：审核的任务数，0(无任务)，-2(审核员不存在)
	public int auditTask(String params) throws SQLException {
	    log.info("auditTask: "+params);	    
	    JSONObject jsoObject=JSONObject.parseObject(params);
	    	    
	    String auditUserFullName=null;
	    String auditUserName=jsoObject.getString("AuditorName");
	    String comment=jsoObject.getString("AuditResultDes");
	    // Comment is accepted as another name for AuditResultDes.
	    if(comment==null) comment=jsoObject.getString("Comment");
	    int taskType=jsoObject.getIntValue("TaskType");
	    String taskIDs=jsoObject.getString("TaskIDs");
	    // TaskIDs wins over TaskID. A positive TaskID audits that one task, a negative one audits
	    // tasks with no first auditor (AuditorID1<=0), and 0 or a missing value audits every task
	    // waiting on this auditor at its current level.
	    int searchTaskID=(taskIDs==null)?jsoObject.getIntValue("TaskID"):0;
	    int pass=jsoObject.getIntValue("Pass");
	    int auditUserID=jsoObject.getIntValue("AuditorID");
		
	    String selectAuditor="SELECT UserID,UserName,UserFullName FROM Users WHERE IsDeleted='N' AND ";
	    String[] ss2;
	    // The auditor is found by ID if one is given, else by name, and the row found replaces
	    // both; no match returns -2.
	    if(auditUserID>0) {
	    	ss2=dbHelper.queryBySql(selectAuditor+"UserID=?",0,auditUserID);
	    }
	    else {
	    	ss2=dbHelper.queryBySql(selectAuditor+"UserName=?",0,auditUserName);
	    }
	    if(ss2!=null) {
	    	auditUserID=Integer.parseInt(ss2[0]);
	    	auditUserName=ss2[1];
	    	auditUserFullName=ss2[2];
	    }
	    else auditUserID=0; //ID或名字都找不到审核员
	    if(auditUserID==0) {
	    	log.fatal(String.format("cannot find auditor %s",auditUserName));
	    	return -2;
	    }
	    
	    String sql1="SELECT TaskId,UserID,DocumentName,SPLFileName,AuditResult,AuditLevel,AuditResultDes,AuditorID2,AuditorID3,";
	    if(taskType==0) sql1+="RawFileName ";
	    else sql1+="UserFullName ";
	    sql1+=String.format("FROM %s WHERE %s=%d AND ",
	    				DBHelper.tblTask[taskType],DBHelper.taskState[taskType],DBHelper.stateAuditing[taskType]);
	    if(taskIDs!=null) {
	    	// Everything except digits and commas is removed, e.g. "[12, 15]" becomes "12,15".
	    	sql1+="TaskId IN ("+taskIDs.replaceAll("[^0-9,]","")+")"; //可多个ID
	    	ss2=dbHelper.queryBySql(sql1);
	    }
	    else if(searchTaskID>0) {
	    	sql1+="TaskId=? ";
	    	ss2=dbHelper.queryBySql(sql1,0,searchTaskID);
	    }else if(searchTaskID<0) {
	    	sql1+="AuditorID1<=0 ";//参数为负：处理没有指定审核员的任务
	    	ss2=dbHelper.queryBySql(sql1);
	    } else {
	    	sql1+="( (AuditResult=0 AND AuditorID1=?) OR (AuditResult=1 AND AuditorID2=?) OR (AuditResult=2 AND AuditorID3=?) ) ";
	    	ss2=dbHelper.queryBySql(sql1,0,auditUserID,auditUserID,auditUserID);
	    }

	    // Pass must be 0 or 1: it picks "N" or "Y" from this string, and 2-pass gives message code
	    // 2 for fail and 1 for pass.
	    String yn="NY";
	    if(ss2==null) {
	    	log.warn("auditTask: no task for "+params);
	    	return 0;
	    }
	    
	    int lastNotifyUserID=0; //避免连续多条给某用户
	    // The row count is read from the last element; each row fills 10 consecutive slots, so
	    // field j of row i is at 10*i+j.
	    int rows=Integer.parseInt(ss2[ss2.length-1]); //count

	    for(int i=0;i<rows;i++){
	    	//TaskId,UserID,DocumentName,SPLFileName,AuditResult,AuditLevel,AuditResultDes,AuditorID2,AuditorID3,RawFileName/UserFullName
	    	int taskID=Integer.parseInt(ss2[10*i+0]);
	    	int userID=Integer.parseInt(ss2[10*i+1]);
	    	String docName=ss2[10*i+2];
	    	int newAuditResult=Integer.parseInt(ss2[10*i+4]);
	    	int auditLevel=Integer.parseInt(ss2[10*i+5]);
	    	// The existing comment is kept, and the new comment is appended to it.
	    	String comments=ss2[10*i+6]==null? "":ss2[10*i+6];
	    	int auditorID2=Integer.parseInt(ss2[10*i+7]);
	    	int auditorID3=Integer.parseInt(ss2[10*i+8]);
	    	// The tenth column is the submitter's full name (RawFileName for type 0), and it fills
	    	// UserFullName in the audit log.
	    	String secrName=ss2[10*i+9];
	    
	    	int newState;
	    	// A pass moves AuditResult up one level, capped at AuditLevel, and reaching the level
	    	// moves the state one past auditing. With AuditLevel 2: 0 becomes 1 and the task stays
	    	// auditing; the next pass makes 2 and the state becomes auditing+1. A fail sets -1 and
	    	// the audit-fail state.
	    	if(pass>0) {
	    		newState=DBHelper.stateAuditing[taskType]; //becomes Ready or Done
	    		newAuditResult++;
	    		if(newAuditResult>auditLevel) newAuditResult=auditLevel;

	    		if(newAuditResult==auditLevel) newState++;
	    	}
	    	else {
	    		newAuditResult=-1; //FINAL
	    		newState=DBHelper.stateAuditFail[taskType];
	    	}
	    	
	    	int copyAuditMode=(int)dbHelper.mapSetting.getOrDefault("CopyAuditMode", 0);
	  		// A task that has fully passed is sent on differently: type 1 with CopyAuditMode 1
	  		// gets state 653, and type 3 goes straight to done.
	  		if(taskType==1 && copyAuditMode==1 
	    			&& pass>0 && newState==DBHelper.stateAuditing[taskType]+1)
	    		newState=653;
	  		else if(taskType==3 && pass>0 && newState==DBHelper.stateAuditing[taskType]+1) 
				newState=DBHelper.stateDone[taskType];
	  		
		  	String sql2=String.format("UPDATE %s SET %s=?,AuditResult=?,AuditResultDes=? WHERE TaskId=?",DBHelper.tblTask[taskType],
		    			DBHelper.taskState[taskType]);			
		  	dbHelper.execSql(sql2,newState,newAuditResult,
		  			comments+(comment==null?"":comment),taskID);

		    // Removes this auditor's pending message for the task, so it stops showing in their
		    // queue.
		    dbHelper.execSql("DELETE FROM UserMessage WHERE Identify=? AND UserID=?",
		    				taskID,auditUserID);

		    //审核结束(通过或失败)，通知提交用户
		    if((newAuditResult<0 || newAuditResult==auditLevel) && lastNotifyUserID!=userID) {
			    dbHelper.addUserMessage(DBHelper.stateAuditing[taskType],userID,taskID,2-pass,0,null,
					    docName,null); //2-pass:审核通过(1),2(失败)，然后客户端弹出消息
		    	lastNotifyUserID=userID;
		    }

		    // At a middle level the next auditor is AuditorID3 if the current one is AuditorID2,
		    // otherwise AuditorID2. With three levels, the first pass notifies AuditorID2 and the
		    // second notifies AuditorID3.
		    if(newAuditResult>0 && newAuditResult<auditLevel){
			    //进入下一级，通知下一级审核员，IsNeedAudit=1
			    int auditorUserID=(auditUserID==auditorID2)?auditorID3:auditorID2;
			    dbHelper.addUserMessage(DBHelper.stateAuditing[taskType],auditorUserID,taskID,0,1,null,
					    docName,null);

			    sql2="SELECT UserName,UserFullName FROM Users WHERE UserID=?";
			    String[] auditorNames=dbHelper.queryBySql(sql2,0,auditorUserID);
			    sql2=String.format("UPDATE %s SET AuditorName=? WHERE TaskId=?",DBHelper.tblTask[taskType]);
			    // With no next auditor set (ID 0 or unknown), the lookup is null and AuditorName
			    // keeps its old value.
			    if(auditorNames!=null) //下一级未指定审核员时不改
			    	dbHelper.execSql(sql2,String.format("%s(%s)",auditorNames[1],auditorNames[0]),taskID);
		    }

		    //添加审核日志
		    String fields="UserID,UserName,IP,DocumentName,SPLFileName,TotalPages,Copies,SecretLevelName,SecretLevelNote,SubmitTime";
		    // The log row copies the task's own columns through INSERT…SELECT and adds the audit
		    // result letter, auditor details, time, and GroupID 0.
		    sql2=String.format(
		    		"INSERT INTO %s(%s,AuditReasonDesc,AuditResult,UserFullName,AuditorID,AuditorName,AuditorFullName,AuditTime,GroupID) "
		    		+"SELECT %s,AuditResultDes,?,?,?,?,?,?,0 FROM %s "+"WHERE TaskId=?",
		      DBHelper.tblAuditLog[taskType],fields,fields,DBHelper.tblTask[taskType]);
		    dbHelper.execSql(sql2,yn.substring(pass,pass+1),
		    		secrName,
		    		auditUserID,auditUserName,auditUserFullName,
		    		new Timestamp(System.currentTimeMillis()),taskID);
	    }//for
	    // Returns how many tasks were updated in this batch.
	    return rows;
	}

	/**
	 * 生成序列号，参数：SplFileName,Copy,Type,SecretLevelName,PrintTime,ServerID，每项格式为 名称=值>
	 * 已有序列,则返回旧序列
	 * @throws SQLException 
	 */
	public synchronized String generateSerialNumber(String params) throws SQLException {
		// synchronized makes calls on one instance run one at a time, so counting earlier serials
		// and writing new ones are not interleaved by those calls.
		int taskType=0,copies=1;
		int serverID=dbHelper.serverID;
		String splFileName=null,secretLevelName=null,secrAbbr=null,numStrFmt=null,s;
		Date printTime=new Date();
		log.info("genser:"+params);
		
	    final String[] keys={"SplFileName","Copy","Type","SecretLevelName","PrintTime","ServerID"};	    
        // Each key is found by its first plain-text occurrence and its value runs from after
        // "Key=" to the next '>', e.g. "SplFileName=/a/b.spl>Copy=2>" gives "/a/b.spl" and 2. Keys
        // that are missing or have no '>' keep their defaults.
        for(int i=0;i<keys.length;i++) {//只用关键词区分
        	int pos=params.indexOf(keys[i]);
        	int pos2=params.indexOf('>',pos);

        	if(pos<0 || pos2<pos) continue;
        	s=params.substring(pos+keys[i].length()+1,pos2);
        	if(i==0) splFileName=s;
        	else if(i==1) copies=Integer.parseInt(s);
        	else if(i==2) taskType=Integer.parseInt(s);
        	else if(i==3) secretLevelName=s;
        	else if(i==4) {
        		try {
					// If PrintTime cannot be parsed, it stays as the current time.
					printTime=dbHelper.sdf.parse(s);
        		} catch (ParseException e) {
					log.error("genser:"+e.getMessage()+s);
				}
        	} else if(i==5) serverID=Integer.parseInt(s);
        }
        
		if(splFileName==null) return null;
		
		String[] rules={"NumStrFormat","NumStrFormat_Copy","NumStrFormat_CD","NumStrFormat_ExPrint","NumStrFormat_ExCD"};
		String[] logTables={"PrintLogs","CopyingLogs","CDWriterLogs","ExPrintLogs","ExCDLogs"};
		// Types outside 0..4 get no format and return null, which also keeps the logTables lookups
		// below in range.
		if(taskType>=0 && taskType<rules.length) 
			numStrFmt=dbHelper.getSysSetting(rules[taskType]);
	  
		log.info("NumStrFormat: "+numStrFmt);		
		if(numStrFmt==null) return null;
		
		//变量代替:[SecretLevelAbbr]
		s="[SecretLevelAbbr]";
		// The secret-level abbreviation comes from the given level name, or else from the task row
		// with this SPL file; if none is found the placeholder stays and secrAbbr is stored as
		// null.
		if(numStrFmt.contains(s)) {
			String[] ssec; //未指定密级时按任务查找密级
			if(secretLevelName==null) {
				String sql1=String.format("SELECT SecretLevelAbbr FROM SysSettingsAudit JOIN %s"
				 	+" ON SPLFileName=? AND %s.SecretLevelName=SysSettingsAudit.SecretLevelName",
				 	DBHelper.tblTask[taskType],DBHelper.tblTask[taskType]);
				ssec=dbHelper.queryBySql(sql1,0,splFileName) ;
			}
			else {
				final String selectSQL="SELECT SecretLevelAbbr FROM SysSettingsAudit WHERE SecretLevelName=?";
				ssec=dbHelper.queryBySql(selectSQL,0,secretLevelName);
			}
			if(ssec!=null) {
				secrAbbr=ssec[0];
				numStrFmt=numStrFmt.replace(s,secrAbbr);
			}
		}
		
		//时间:按周期计数，用日期代替
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(printTime);
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1;
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		
		s="[YearAbbr]";
		if(numStrFmt.contains(s)) {
			String yearAbbrs=dbHelper.getSysSetting("YearAbbr");
			if(yearAbbrs!=null) {
				// YearAbbr entries are split on ';'; an entry containing the four-digit year gives
				// the text from index 5 on, so "four-digit year, one separator, abbreviation"
				// yields the abbreviation.
				for(String ys:yearAbbrs.split(";")) { //含有年份
					if(ys.contains(String.valueOf(year))) {
						numStrFmt=numStrFmt.replace(s,ys.substring(5));
					}
				}
			}
		}
		
		s="[ServerID]";
		if(numStrFmt.contains(s)) {
			numStrFmt=numStrFmt.replace(s,String.valueOf(serverID));
		}

		HashMap<String,String> formats=new HashMap<String,String>();
		// The format is "key=value;..." pairs, and entries with no '=' are skipped. Prefix,
		// DateFmt, NumFmt and Cycle must be present, because they are dereferenced without checks
		// below.
		String[] items=numStrFmt.split(";");
		for(String kv:items){
			 String[] pair=kv.split("=");
			 if(pair==null || pair.length<=1) continue;
			 
			 formats.put(pair[0], pair[1]);
		}
		
		// A file that already has serials gets its stored ones back, and none are generated. The
		// last element returned is the count, which the loop leaves out.
		String[] exist=dbHelper.queryBySql("SELECT NumberString FROM ReceiptNumberString WHERE SPLFileName=?",0,splFileName);		
		if(exist!=null) {
			log.warn("already has ser:"+splFileName);
			StringBuilder sb=new StringBuilder("{\"ret\":0,\"serial\":[");
			for(int i=0;i<exist.length-1;i++) {
				sb.append('\"'+exist[i]+'\"');
				if(i!=exist.length-2) sb.append(',');
			}
			// numpos is where the number starts: the prefix length plus the DateFmt template
			// length, plus 2 when %Y grows from two to four characters. E.g. Prefix "P" and "%Y%m"
			// give 1+4+2=7, and NumFmt "%05d" gives width character '5', so the result is "7_5".
			int i=formats.get("Prefix").length()+formats.get("DateFmt").length();
			if(formats.get("DateFmt").contains("%Y")) i+=2;
			sb.append(String.format("], \"numpos\":\"%d_%C\"}",
			i,formats.get("NumFmt").charAt(2)));
			return sb.toString();
		}
		
		// One row per copy, with CopiesIndex 1..copies; NumberString first gets a random UUID so
		// each row is unique until the real serial is written over it below.
		String []cols={"SPLFileName","CopiesIndex","Time","TableName","SecretAbbr","NumberString"};
		Object []objs=new Object[copies*cols.length];
		for(int i=0;i<copies;i++) {
			objs[i*cols.length]=splFileName;
			objs[i*cols.length+1]=i+1;
			objs[i*cols.length+2]=new Timestamp(System.currentTimeMillis());
			objs[i*cols.length+3]=logTables[taskType];
			objs[i*cols.length+4]=secrAbbr;
			objs[i*cols.length+5]=UUID.randomUUID().toString();
		}
		
		int rows=dbHelper.batchInsert("ReceiptNumberString",Arrays.asList(cols),false,objs);	
		// Reading the rows back in NSID order matches each copy to its own row ID; copies more
		// rows than returned would overflow nsids.
		String[] nsids=dbHelper.queryBySql("SELECT NSID FROM ReceiptNumberString WHERE SPLFileName=? ORDER BY NSID",0,splFileName);
		if(nsids==null) {
			log.error("gens batchInsert="+rows);
			return null; //插入失败
		}
		long[] nsid2=new long[copies];
		for(int i=0;i<copies;i++) nsid2[i]=Long.parseLong(nsids[i]); 
		
		//获取本周期已经生成的序列数目
		if(formats.get("Cycle").equals("Y")) calendar.set(year,0,1,0,0,0);
		else if(formats.get("Cycle").equals("M")) calendar.set(year,month-1,1,0,0,0);
		else calendar.set(year,month-1,day,0,0,0); //DAY
		
		// The first number is StartID (default 1) plus the rows of the same log table created
		// since the cycle start with a lower NSID. With StartID 1 and four earlier rows, two
		// copies get numbers 5 and 6.
		int item=1;
		if(formats.containsKey("StartID")) item=Integer.parseInt(formats.get("StartID"));
		exist=dbHelper.queryBySql("SELECT COUNT(*) AS cnt FROM ReceiptNumberString WHERE Time>? AND NSID<? AND TableName=?",0,
				new Timestamp(calendar.getTimeInMillis()),nsid2[0],logTables[taskType]);
		item+=Integer.parseInt(exist[0]);
		// Rows older than 365 days for this table are removed only when this is the first serial
		// of the cycle.
		if("0".equals(exist[0])) {//序列数量为0
			 final long oneYearMillis=365*Constant.DAY_MILIS;//清理一年之前的序列。
			dbHelper.execSql("DELETE FROM ReceiptNumberString WHERE Time<? AND TableName=?",
						new Timestamp(System.currentTimeMillis()-oneYearMillis),logTables[taskType]);
		}
		 
		//prefix/dateFmt
		String pre=formats.get("Prefix");
		String pre2=formats.get("DateFmt");
		// %Y gives four digits; %y gives year%100 with no zero padding; %m and %d are zero-padded
		// to two digits.
		if(pre2.contains("%Y")) {
			pre2=pre2.replace("%Y",String.valueOf(year));
		} else if(pre2.contains("%y")) {
			pre2=pre2.replace("%y",String.valueOf(year%100));
		}
		if(pre2.contains("%m")) {
			pre2=pre2.replace("%m",String.format("%02d",month));
		}
		if(pre2.contains("%d")) {
			pre2=pre2.replace("%d",String.format("%02d",day));
		}
		pre2=pre+pre2;
		
		StringBuilder sb=new StringBuilder("{\"ret\":0,\"serial\":[");
		for(int i=0;i<copies;i++)
		{ //item自动增长
			// NumFmt is a Java format applied to the number, e.g. "%04d" with 12 gives "0012", and
			// the stored row is updated to the final serial.
			String serial=pre2+String.format(formats.get("NumFmt"),item+i);
			dbHelper.execSql("UPDATE ReceiptNumberString SET NumberString=? WHERE NSID=?",serial,nsid2[i]);
			sb.append('\"'+serial+'\"');
			if(i!=copies-1) sb.append(',');
		}
		// Here numpos is measured on the expanded prefix, so it matches the returned serials
		// exactly.
		sb.append(String.format("], \"numpos\":\"%d_%C\"}",pre2.length(),formats.get("NumFmt").charAt(2)));
		return sb.toString();
	}

	public String setTask(String params) throws SQLException{
	    log.info("setTask: "+params);
	    JSONObject.parseObject(params);
		
	    return null;
	}

	public String getLog(String params) throws SQLException {
		log.info("getLog: "+params);
	    JSONObject jso=JSONObject.parseObject(params);
	    // Type indexes Constant.LOG_TABLE; a missing Type gives 0.
	    String logTable=Constant.LOG_TABLE[jso.getIntValue("Type")];
	    
	    // Without Begin and End, the time window runs from epoch 0 to now.
	    long millisBegin=0;
	    long millisEnd=System.currentTimeMillis();
	    ArrayList<Object> argList=new ArrayList<Object>();
	    StringBuilder sql=new StringBuilder("SELECT * FROM ");
	    sql.append(logTable);
	    sql.append(" WHERE PrintTime BETWEEN ? AND ?");
	    
	    SimpleDateFormat dateFmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // Both bounds use "yyyy-MM-dd HH:mm:ss"; a bound that does not parse returns null, and no
	    // query is run.
	    try {
			if(jso.containsKey("Begin")) millisBegin=dateFmt.parse(jso.getString("Begin")).getTime();//"yyyy-MM-dd HH:mm:ss"
			if(jso.containsKey("End")) millisEnd=dateFmt.parse(jso.getString("End")).getTime();
		} catch (Exception e) {
			log.error("getLog: "+e.getMessage());
			return null;
		}
	    
	    argList.add(new Timestamp(millisBegin));
	    argList.add(new Timestamp(millisEnd));
	    // JobIDs keeps only digits and commas, e.g. "[22,23,34]" becomes "22,23,34".
	    if(jso.containsKey("JobIDs")) {
	    	sql.append(" AND JobID IN (");//[22,23,34]
	    	sql.append(jso.getString("JobIDs").replaceAll("[^0-9,]",""));
	    	sql.append(")");
	    }
	    if(jso.containsKey("UserName")) {
	    	sql.append(" AND UserName=?");
	    	argList.add(jso.getString("UserName"));
	    }
	    if(jso.containsKey("ResultCode")) {
	    	sql.append(" AND ResultCode=?");
	    	argList.add(jso.getString("ResultCode"));
	    }
	    if(jso.containsKey("PrinterName")) {
	    	sql.append(" AND PrinterName=?");
	    	argList.add(jso.getString("PrinterName"));
	    }
	    if(jso.containsKey("ContentIsDeleted")) {
	    	sql.append(" AND ContentIsDeleted=?");
	    	argList.add(jso.getString("ContentIsDeleted"));
	    }
	    
	    // Returns at most 50 rows unless Limit is given, newest JobID first.
	    int limit=jso.containsKey("Limit")?jso.getIntValue("Limit"):50;
	    sql.append(" ORDER BY JobID DESC");

	    JSONArray jsa=dbHelper.querySqlToJsonArray(sql.toString(),limit,argList.toArray());
	    if(jsa==null) return null;	    
	    return jsa.toJSONString();
	}
    
	 /**
	  * Creates a new task from a stored task record whose keys are all lowercase. Returns null on
	  * success, or a message explaining why no reprint task was made.
	  */
	 String addReprintTask(JSONObject task){//复制原始文件到target文件
		String filename=task.getString("splfilename"),filename2;
		
		if(!(new File(filename).exists())) return "作业文件不存在！";
		
		int dot=filename.lastIndexOf('.'); //只在文件名的扩展名前加1
		// "1" goes before the extension only when the last dot comes after the last '/':
		// "/a/b.spl" becomes "/a/b1.spl" and "/a.d/b" becomes "/a.d/b1".
		filename2=(dot>filename.lastIndexOf('/'))?filename.substring(0,dot)+"1"+filename.substring(dot):filename+"1";
		// An existing copy means this task has already been reprinted, so each job can be
		// reprinted only once this way.
		if((new File(filename2).exists())) return "该作业已补打！";
		
		try{
			 Files.copy(new File(filename).toPath(),new File(filename2).toPath());
		}catch(Exception ex)
		{
			 log.error("addReprintTask:"+ex.getMessage());
			 return "复制文件失败："+ex.getMessage();
		}
		
		//其它参数...
		String[] ss={"DocumentName","UserName","UserID","Computer","IP","MAC","SecretLevelName","SecretLevelNote",
				"SecretPeriod","SecretNoteDesc","MBDecode","ServerName","ServerID","Copies","TotalPages","AuditResultDes"};
		JSONObject jso=new JSONObject();
		for(String s:ss){
			// Each field is read under its lowercase name, e.g. DocumentName from "documentname".
			jso.put(s,task.get(s.toLowerCase()));
		}
		
		int taskType=task.getIntValue("tasktype");
		jso.put("TaskType",taskType);
		jso.put("FileName",filename2);
		jso.put("PrinterName",task.get("printername"));
		// With no auditors and audit level 0, addProcTask puts the reprint straight into its ready
		// state unless one of its type overrides applies.
		jso.put("AuditorID1",0);jso.put("AuditorID2",0);jso.put("AuditorID3",0);
		jso.put("AuditLevel",0);
		jso.put("AuditResult",task.getIntValue("auditresult"));
		// This replaces the SecretNoteDesc value set by the loop with the record's
		// secretleveldescription.
		jso.put("SecretNoteDesc",task.get("secretleveldescription"));
		// addProcTask gives special treatment only to the TaskState value 1; other values do not
		// change the state it chooses.
		jso.put("TaskState",DBHelper.stateReady[taskType]);
		if(taskType==2) {
			jso.put("CDType",task.get("cdtype"));
			jso.put("TotalBytes",task.get("totalbytes"));
		}
		else {
			jso.put("Orientation",task.get("orientation"));
			jso.put("PaperSize",task.get("papersize"));
			jso.put("Color",task.get("color"));
			jso.put("Duplex",task.get("duplex"));
		}
		
		try{
			String ret=addProcTask(jso);
			// Any non-zero Ret, such as an unknown user, deletes the copied file so a later
			// reprint can try again.
			if(!ret.startsWith("{\"Ret\":0,")) {
				new File(filename2).delete();
				return "创建补打任务失败："+ret;
			}
		}catch(SQLException ex)
		{
			return "创建补打任务失败："+ex.getMessage();
		}
		return null;
	}
}
