/*
 * Starts the print service. It reads Config.xml from two levels above the code location, picks
 * direct database or remote-server mode, then runs the PrinterListMonitor singleton until
 * AppSignal reports a signal. Its public static fields hold the host identity and server IDs that
 * PrinterListMonitor reads and sets.
 */
package cn.quarivan.printsvr;

import cn.quarivan.secutil.AppSignal;
import cn.quarivan.secutil.Util;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class SvcMain {
    static public String hostIP;
    static public String hostName;
    static public String hostMac;
    static public int curServerID = 0;
    static public int mainServerID = 0;
    static public boolean isLinux = true;
    static public String tmpPath = null;
    static public String svrPath = null;
    static public String mainServerIP = null;
    static public int serverPort = 8085;
    
    static public Logger log;
    
    static {
        BasicConfigurator.configure();
        log = Logger.getLogger(SvcMain.class);
    }
    
    static String[] getServerConn(String typeDB, String connectDB) {
    	JSONObject jobj = loadJsonFile(tmpPath + "/secu-dk.json");
    	if (jobj != null) {
    		String[] ss = jobj.getString("ServerAddress").split(":");
    		mainServerIP = ss[0];
    		serverPort = Integer.parseInt(ss[1]);
    		if (mainServerIP.equals("127.0.0.1"))
    			mainServerIP = null;
    		PrinterMonitor.blockSizeKB = jobj.getIntValue("BlockSize");
    	}
    	String svrUrl = null, connUrl = null;
    	if (mainServerIP == null) {
    		svrUrl = "http://127.0.0.1:8085/service";
    		log.info("connect DB: " + typeDB + "," + connectDB);
	    } else {
	    	svrUrl = String.format("http://%s:%d/service", mainServerIP, serverPort);
   			log.info("connect to server... " + svrUrl);
	    	connUrl = svrUrl;
   			typeDB = connectDB = null;
   			String wsdl = Util.requestHttpData(svrUrl+"?wsdl", "text/xml;charset=UTF-8", null);
   			if (wsdl.startsWith("Error: ")) {
   				log.warn("connect failed: " + svrUrl);
   				return null;
   			}
	    }
    	return new String[]{typeDB,connectDB,connUrl};
    }
    
    static void sleepMs(int ms) {
	    try {
	    	Thread.sleep(ms);
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	    }
    }
    
    /**
     * Returns null when the file is missing or reading or parsing fails; errors are only logged.
     */
    static JSONObject loadJsonFile(String path) {
    	JSONObject jobj = null;
    	log.info("read " + path);
    	try {
	    	File file = new File(path);
	    	if (!file.exists())
	    		return null;
	        FileInputStream in = new FileInputStream(file);
	        byte[] buff = new byte[(int)file.length()];
	        in.read(buff);
	        in.close();
	        jobj = (JSONObject)JSONObject.parse(new String(buff, "UTF-8"));
    	} catch (Exception e) {
    		log.error(e.getMessage());
    		log.error("load json: " + path);
    	}
    	return jobj;
    }
    
    public static void main(String[] args) {
	    AppSignal appSignal = null;
	    PrinterListMonitor monAgent;
	    String appName = "printsvr.jar";
	    if (Util.isAppRunning(appName)) {
	    	System.out.println(appName + " already running");
	    	return;
	    }
	    String property = System.getProperty("os.name");
	    if (property.indexOf("Windows") >= 0) {
	    	isLinux = false;
	    }
	    String[] ss = Util.getIPHost();
	    hostIP = ss[0];
	    hostName = ss[1];
	    hostMac = ss[2];
	    log.info(String.format("ip=%s, host=%s, mac=%s", hostIP, hostName, hostMac));
	    String path = SvcMain.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	    // the URL's path is %-encoded, e.g. a space is %20
	    path = URI.create(path).getPath();
	    // On Windows the path begins like "/C:/...", so the leading slash is dropped.
	    if (!isLinux)
	    	path = path.substring(1);
	    // Two trailing segments are removed, e.g. /opt/app/lib/printsvr.jar becomes /opt/app.
	    for (int i = 0; i < 2; ++i)
	    	path = path.substring(0, path.lastIndexOf('/'));
	    svrPath = path;
	    String[] params = Util.loadXml(svrPath + "/Config.xml", "app/TmpPath,database/type,database/connectstring");
	    if (params == null) {
	    	log.fatal("load Config.xml failed");
	    	return;
	    }
	    if ((property = System.getProperty("HostName")) != null) {
	    	hostName = property;
	    	log.info("hostName => " + hostName);
	    }
	    tmpPath = params[0];
	    // An argument such as -receipt1 passes receipt1.json's text to PrinterMonitor.addPdfText,
	    // with svrPath/receipt1.pdf as source and tmpPath/receipt1.pdf as target, then returns
	    // without starting any monitor.
	    if (args.length > 0 && args[0].startsWith("-receipt")) {
	    	path = '/' + args[0].substring(1);
	    	property = Util.loadTxtFile(svrPath + path + ".json");
	    	PrinterMonitor.addPdfText(svrPath+path+".pdf", tmpPath+path+".pdf", property);
	    	return;
	    }
	    while (true) {
	    	ss = getServerConn(params[1], params[2]);
	    	if (ss != null)
	    		break;
	        sleepMs(5000);
	    }
	    // In remote mode only the first label of a dotted host name is kept, because
	    // initServerInfo matches Servers.ServerName against hostName.
	    if (mainServerIP != null && hostName.contains(".")) {
	    	hostName = hostName.split("\\.")[0];
	    	log.info("hostName => " + hostName);
	    }
	    monAgent = PrinterListMonitor.getInstance(ss[0], ss[1], ss[2]);
	    monAgent.start();
	    appSignal = new AppSignal();
	    do {
	        if (appSignal.hasSignal())
	            break;
	        sleepMs(1000);
	    } while (true);
	    System.out.println(appName + " stopping...");
	    // Asks the monitor to stop, then waits for its thread before exiting.
	    monAgent.setStop();
	    sleepMs(2500);
	    try {
	    	monAgent.join();
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	    }
	    System.out.println(appName + " stopped");
	    System.exit(0);
    }
}
