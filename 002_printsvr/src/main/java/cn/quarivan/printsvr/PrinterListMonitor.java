/*
 * Keeps a PrinterMonitor thread running for each printer that the database marks as monitored and
 * assigns to this server, and that the local print system also lists. monitorProcess runs on a
 * tick counter. Until initServerInfo has set SvcMain.curServerID, each 20th tick only retries that
 * lookup and licence check. After that, every 20th tick reloads print settings and the printer
 * list, and every 2nd tick flags printers with pending tasks. monitorFinish stops every child
 * monitor and joins it.
 */
package cn.quarivan.printsvr;

import cn.quarivan.secutil.MonitorThread;
import cn.quarivan.secutil.Util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterListMonitor extends MonitorThread {
    private String dbType;
    private String dbConn;
    private String svrAddress;
    
    /**
     * Taken from field 39 of the licence string; copier rows are queried only when it is above
     * zero.
     */
    private int nRegCopier = 0;
    
    private List<PrinterMonitor> listPrinterMon = new ArrayList<PrinterMonitor>();
    /**
     * Defaults that Util.loadConfig overwrites from the PrintSvrConfig system setting on each
     * printer-list update; MultiServer switches on takeoverIdlePrinter.
     */
    static protected HashMap<String, Object> printConfig = new HashMap<String, Object>() {
		private static final long serialVersionUID = 76831576297097571L;
		{
			put("MultiServer", false);
			put("Interval", 4);
	    }
	};
	static private PrinterListMonitor singleInstance;

    /**
     * Lazy singleton: once the instance exists, the arguments of later calls are ignored.
     */
    static public synchronized PrinterListMonitor getInstance(String type, String conn, String svrAddress) {
	    if (singleInstance == null)
	    	singleInstance = new PrinterListMonitor(type, conn, svrAddress);
	    return singleInstance;
    }
    
	private PrinterListMonitor(String type, String conn, String svrAddress) {
	    super(type, conn, svrAddress);
	    this.dbType = type;
	    this.dbConn = conn;
	    this.svrAddress = svrAddress;
	}
	
    /**
     * Finds this host's Servers row; the main server is its HostServerID when set, else this
     * server. The main server's licence is split on commas. A field 18 of "-1" returns early and
     * keeps the IDs; otherwise the dates in fields 19 and 15 must enclose now. Any licence failure
     * resets curServerID to 0, so the next 20th tick calls this again. It always returns 0.
     */
    private int initServerInfo() throws Exception {
		String sql = String.format("SELECT ServerID,HostServerID FROM Servers WHERE ServerName='%s' AND IsDeleted='N' AND IsMonitored='Y' ",
				SvcMain.hostName);
		String[] vals = dbClient.queryBySql(sql);
		if (vals != null && vals.length > 0)
		{
			SvcMain.curServerID = Integer.parseInt(vals[0]);
			SvcMain.mainServerID = SvcMain.curServerID;
			if (vals[1] != null) {
				SvcMain.mainServerID = Integer.parseInt(vals[1]);
				sql = String.format("SELECT ServerIP FROM Servers WHERE ServerID=%d", SvcMain.mainServerID);
				dbClient.queryBySql(sql);
			}
			String lic = dbClient.getRegCode(SvcMain.mainServerID);
			String[] regCode = null;
			if (lic != null) {
				regCode = lic.split(",");
				if ("-1".equals(regCode[18]))
					return 0;
				String regBegin = regCode[19];
				String regEnd = regCode[15];
				SimpleDateFormat sFormat;
				// Both dates use the format picked from the begin value: slash-separated when it
				// contains '/', dash-separated otherwise.
				if (regBegin.indexOf('/') >= 0)
					sFormat = new SimpleDateFormat("yyyy/MM/dd");
				else
					sFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date dateBegin = sFormat.parse(regBegin);
					Date dateEnd = sFormat.parse(regEnd);
					Date dateNow = new Date();
					if (dateBegin.after(dateNow) || dateEnd.before(dateNow)) {
						log.error("lic exp:" + regBegin + " - " + regEnd);
						regCode = null;
					}
				} catch (ParseException e) {
					regCode = null;
					e.printStackTrace();
				}
			}
			if (regCode == null) {
				log.error("no lic");
				SvcMain.curServerID = 0;
				return 0;
			}
			nRegCopier = Integer.parseInt(regCode[39]);
		} else {
			log.warn("no Servers.ServerName=" + SvcMain.hostName);
		}
		return 0;
    }
    
    /**
     * Reconciles Printers rows (flat, four values per row, so 8 values give 2 printers), copier
     * rows for this server and local print services. Unknown services are inserted, and one
     * monitor per row is started, refreshed or stopped.
     */
    private int updatePrinterList() throws Exception {
    	int i;
    	int printLen = 0;
        String sql = "SELECT PrinterName,PrinterModel,IsMonitored,ServerID FROM Printers";
        String[] pParam = dbClient.queryBySql(sql);
        sql = String.format("SELECT Copier.PrinterName,Copier.PrinterModel,Copier.IsMonitored,Printers.ServerID FROM Copier JOIN Printers ON Copier.PrinterName=Printers.PrinterName "
        		+ "AND Copier.ServerID=%d AND Printers.ServerID=%d ", SvcMain.mainServerID, SvcMain.curServerID);
        String[] cParam = null;
        if (nRegCopier > 0)
        	cParam = dbClient.queryBySql(sql);
        List<String> listName = new ArrayList<String>();
        if (pParam != null) {
	        printLen = pParam.length / 4;
	        for (i = 0; i < printLen; ++i) {
	        	listName.add(pParam[i*4]);
	        	// If the printer name appears anywhere in the copier result, its IsMonitored value
	        	// gets "Copy" appended, so "Y" becomes "YCopy"; startsWith("Y") below still holds,
	        	// and endsWith("Copy") marks a copy-task monitor.
	        	for (int j = 0; cParam != null && j < cParam.length; ++j) {
	        		if (cParam[j].equals(pParam[i*4]))
	        			pParam[i*4+2] = pParam[i*4+2] + "Copy";
	        	}
	        }
        } else {
        	// A null result with an error message ends the update; without a message it goes on
        	// with no rows, so every local service counts as new.
        	String strLogErr = dbClient.getInfo("errorMessage");
			if (strLogErr != null) {
				log.warn("updatePrinterList: " + strLogErr);
				return 0;
			}
        }
        
        PrintService[] printService = PrintServiceLookup.lookupPrintServices(null, null);
        List<String> listSvcName = new ArrayList<String>();
        for (i = 0; i < printService.length; ++i) {
        	listSvcName.add(printService[i].getName());
        }
		// Driver-type names and names under four characters are skipped. Other services missing
		// from Printers are inserted under this server with IsMonitored 'N', so they get no
		// monitor until that flag is set to Y.
		for (String s : listSvcName) {
			if (s.endsWith("Print-Driver") || s.endsWith("Print Driver"))
				continue;
			if (s.length() < 4)
				continue;
			if (!listName.contains(s)) {
				log.info("found printer, add to db: " + s);
				sql = "INSERT INTO Printers(ServerID,PrinterName,PrinterModel,IsMonitored,IsDeleted) VALUES(?,?,'','N','N')";
				dbClient.execSql(sql, new Object[]{SvcMain.curServerID, s});
			}
		}
        for (i = 0; i < printLen; ++i) {
        	PrinterMonitor monitor = null;
        	for (PrinterMonitor pm : listPrinterMon) {
        		if (listName.get(i).equals(pm.printerName)) {
        			monitor = pm;
        			break;
        		}
        	}
        	// A monitor is wanted only if the row's flag starts with Y and a local service has
        	// that name.
        	boolean bFound = (pParam[i*4+2].startsWith("Y") && listSvcName.contains(listName.get(i)));
        	// printers assigned to another server are not monitored here
        	if (bFound && Integer.parseInt(pParam[i*4+3]) != SvcMain.curServerID) {
        		bFound = false;
        	}
        	// a monitor stopped earlier, still alive or not, is replaced by a new one
        	if (monitor != null && monitor.getStop() && bFound) {
        		listPrinterMon.remove(monitor);
        		monitor = null;
        	}
        	if (monitor == null && bFound) {
    			monitor = new PrinterMonitor(dbType, dbConn, svrAddress);
    			monitor.printerName = listName.get(i);
    			if (pParam[i*4+2].endsWith("Copy"))
    				monitor.isMonitorCopyTask = true;
	        	listPrinterMon.add(monitor);
	        	monitor.start();
	        }
	        if (monitor != null && bFound) {
	        	monitor.secLevels = pParam[i*4+1];
	        	if (monitor.secLevels == null)
	        		monitor.secLevels = "";
	        }
        	// An unwanted monitor is told to stop but leaves the list only once its thread has
        	// ended, so one still running is checked again on a later pass.
        	if (monitor != null && !bFound) {
        		monitor.setStop();
        		if (!monitor.isAlive())
        			listPrinterMon.remove(monitor);
        	}
        }
        
        String val = dbClient.getSysSetting("PrintSvrConfig");
        if (Util.loadConfig(val, printConfig) > 0)
        	log.debug(val);
        // Only the main server takes over printers from other servers.
        if ((boolean)printConfig.get("MultiServer") && SvcMain.curServerID == SvcMain.mainServerID)
        	takeoverIdlePrinter();
    	return 0;
    }
    
    /**
     * Moves to this server each monitored printer that belongs to another server with no
     * HostServerID and whose UpdateTime is over 120 seconds old. The UPDATE also refreshes
     * UpdateTime. Returns 0 when nothing matches, else the result length.
     */
    private int takeoverIdlePrinter() throws Exception {
    	String sql = "SELECT PrinterID FROM Printers JOIN Servers ON Printers.ServerID=Servers.ServerID "
    			+ "AND Printers.IsMonitored='Y' AND Servers.HostServerID IS NULL AND Printers.UpdateTime<? "
    			+ "AND Printers.ServerID<>?";
    	Object[] args = new Object[]{new Timestamp(System.currentTimeMillis()-120*1000), SvcMain.curServerID};
    	String[] vals = dbClient.queryBySql(sql, 0, args);
    	if (vals == null) {
    		return 0;
    	}
    	// the last element of a query result is its row count, not a PrinterID
    	log.warn("take over printers:" + vals[vals.length - 1]);
    	sql = "UPDATE Printers SET ServerID=?,UpdateTime=? WHERE PrinterID=";
    	for (String printID : Arrays.copyOf(vals, vals.length - 1)) {
    		args = new Object[]{SvcMain.curServerID, new Timestamp(System.currentTimeMillis())};
    		dbClient.execSql(sql + printID, args);
    	}
    	return vals.length;
    }
    
    @Override
    public int monitorBegin() throws Exception {
        return 0;
    }
    
    /**
     * Refills the static PrinterMonitor.printSetting from name/value pairs and replaces
     * secretSetting with the SysSettingsAudit rows, five values each.
     */
    private void updatePrintSetting() throws Exception {
        String sql = "SELECT SettingName,SettingValue FROM SysSettings WHERE SettingName IN ('BarCode','BarText','WaterMark','WaterMarkoffset','WatermarkBmp','SecNoteReceipt','PageHead','PageFoot','NumStrFormat')";
        String[] param = dbClient.queryBySql(sql);
        PrinterMonitor.printSetting.clear();
        for (int i = 0; param != null && i < param.length - 1; i += 2)
        	PrinterMonitor.printSetting.put(param[i], param[i+1]);
        // An enabled watermark gets the offset pair added to its coordinates: "1 10 20 #text" with
        // offset "5 -3" becomes "1 15 17 #text". The text from '#' onward is kept, so the value
        // must contain '#'.
        if (PrinterMonitor.printSetting.containsKey("WaterMarkoffset")
        		&& PrinterMonitor.printSetting.containsKey("WaterMark")
        		&& PrinterMonitor.printSetting.get("WaterMark").startsWith("1")) {
        	String val = PrinterMonitor.printSetting.get("WaterMark");
        	String str = PrinterMonitor.printSetting.get("WaterMarkoffset");
        	String[] wm = str.split(" ");
        	String[] waterMark = val.split(" ");
        	int x = Integer.parseInt(waterMark[1]) + Integer.parseInt(wm[0]);
        	int y = Integer.parseInt(waterMark[2]) + Integer.parseInt(wm[1]);
        	int ndx = val.indexOf('#');
        	PrinterMonitor.printSetting.put("WaterMark", String.format("1 %d %d %s", x, y, val.substring(ndx)));
        }
        sql = "SELECT SecretLevelName,IsBarWidth,WaterMarkConfigID,PrintReceiptCheck,PageHead FROM SysSettingsAudit";
        PrinterMonitor.secretSetting = dbClient.queryBySql(sql);
    }
    
    /**
     * Marks monitors whose printer has a task in PrintState 3; this method only sets the flag to
     * true and never clears it.
     */
    private void updatePrinterHasTask() throws Exception {
        String sql = "SELECT DISTINCT PrinterName FROM PrintProcTask WHERE PrintState=3 AND PrinterName IS NOT NULL";
        String[] param = dbClient.queryBySql(sql);
        if (param == null)
        	return;
        List<String> list = Arrays.asList(param);
        for (PrinterMonitor monitor : listPrinterMon) {
        	if (list.contains(monitor.printerName))
        		monitor.setHasTask(true);
        }
    }
    
    @Override
    public int monitorProcess() throws Exception {
        int iRet = 0;
        // No settings or printer work runs until initServerInfo has set a server ID.
        if (lTick % 20 == 0) {
        	if (SvcMain.curServerID == 0)
        		return initServerInfo();
        	updatePrintSetting();
            iRet = updatePrinterList();
        }
        if (lTick % 2 == 0)
        	updatePrinterHasTask();
        return iRet;
    }
    
    @Override
    public int monitorFinish() throws Exception {
        for (PrinterMonitor monitor : listPrinterMon) {
        	monitor.setStop();
        }
        // serverSleep counts seconds and returns at once here, as this thread is stopped; join
        // then waits for each monitor.
        if (listPrinterMon.size() > 0)
        	serverSleep(3000);
        for (PrinterMonitor monitor : listPrinterMon) {
        	monitor.join();
        }
        return 0;
    }
}
