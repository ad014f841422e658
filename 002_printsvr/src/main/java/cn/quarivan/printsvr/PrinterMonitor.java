/*
 * Runs one printer's work queue. Each tick it takes a print or copy task for that printer from the
 * database and gets the spool file, downloading or converting it if needed. It then stamps
 * barcode, watermark or text marks, hands the file to the operating system's print tools, waits
 * for the queue to drain and writes the result state back. monitorBegin must run first, because it
 * builds the per-printer logger and loads jsPrinter. monitorProcess then drives processPrintTask
 * through prepareTaskFile, getPrintParam, addPdfStamp, a print method, waitTaskFinish and
 * updateTaskState in that order. The static printSetting and secretSetting are shared by every
 * instance, and isSecretOption reads them to decide which marks apply.
 */
package cn.quarivan.printsvr;

import cn.quarivan.markpdf.PdfMark;
import cn.quarivan.secutil.DBHelper;
import cn.quarivan.secutil.Misc;
import cn.quarivan.secutil.MonitorThread;
import cn.quarivan.secutil.Util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;

/**
 * Implements the monitorBegin, monitorProcess and monitorFinish hooks of MonitorThread; dbClient,
 * lTick, serverSleep and the parent logger used here come from that superclass.
 */
public class PrinterMonitor extends MonitorThread
{
	PrinterMonitor(String type, String conn, String svrAddress)
	{
		super(type, conn, svrAddress);
	}

	/**
	 * Names the device in task queries, in the Printers table, in lp and wmic commands, in the log
	 * file name and in the printer JSON file name, so it must be set before monitorBegin.
	 */
	public String printerName;
	/**
	 * When true, monitorProcess also polls copy tasks (type 1) on every fifth tick.
	 */
	public boolean isMonitorCopyTask=false;
	/**
	 * Compared by substring against each task's secret level name; the literal value 无限制 accepts
	 * every level.
	 */
	public String secLevels="";
	boolean bInit=false;
	/**
	 * Per-printer option map loaded from tmpPath/<printerName>.json; when null, no extra print
	 * options, offsets or barcode scaling are applied.
	 */
	private JSONObject jsPrinter=null;
	/**
	 * Shadows the inherited logger and stays null until initPrinter runs, so the task methods need
	 * monitorBegin to have run first.
	 */
	private Logger log=null;
	private boolean hasTask=false;
	/**
	 * Keyed by option name (BarCode, BarText, WaterMark, WatermarkBmp, PageHead, PageFoot,
	 * SecNoteReceipt, NumStrFormat); a missing value or one starting with "0" turns the option off
	 * in isSecretOption.
	 */
	public static HashMap<String, String> printSetting = new HashMap<String, String>();
	/**
	 * Flat table with five entries per secret level: name, barcode flag, watermark value, receipt
	 * flag and header/footer flag, read at offsets i to i+4.
	 */
	public static String[] secretSetting;
	public static int blockSizeKB=128;
	/**
	 * Instance fields, so each monitor thread formats dates with its own SimpleDateFormat objects.
	 */
	private final SimpleDateFormat dateFmt= new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat timeFmt= new SimpleDateFormat("HH:mm:ss");

	private int initPrinter() throws Exception
	{
		// Takes the file path, layout, date pattern and threshold from the parent logger's
		// PrintSvr appender, which must be a DailyRollingFileAppender or the cast throws.
		DailyRollingFileAppender fa=(DailyRollingFileAppender)super.log.getParent().getAppender("PrintSvr");
		log=Logger.getLogger(printerName);
		// The per-printer file sits beside the main log, with "seprintsvr" replaced by the printer
		// name, for example logs/seprintsvr.log becomes logs/P1.log for printer P1.
		String filePath=fa.getFile().replace("seprintsvr", printerName);
		// Logger.getLogger returns the same logger for the same name, so an appender is attached
		// only once even if initPrinter runs again for this printer.
		if(!log.getAllAppenders().hasMoreElements())
		{
			DailyRollingFileAppender file=new DailyRollingFileAppender(fa.getLayout(), filePath, fa.getDatePattern());
			file.setThreshold(fa.getThreshold());
			file.activateOptions();
			log.addAppender(file);
		}
		dbClient.setInfo("logger", log);
		Thread.sleep(1500);
		log.info("start monitoring " + printerName);
		// bInit is set before the JSON load, so a later monitorBegin does not run initPrinter
		// again even if that load throws.
		bInit=true;
		jsPrinter=SvcMain.loadJsonFile(SvcMain.tmpPath+"/"+printerName+".json");
		return 0;
	}

	/**
	 * Returns a local path ready to print, or null after recording a failure state on the task.
	 * Files from another server are downloaded to tmpPath/<taskId><extension>; for example, taskId
	 * 42 with /spool/a.enc becomes tmpPath/42.enc. .enc files are then decoded to .pdf, and .tfe
	 * files become .tif.
	 */
	private String prepareTaskFile(int serverId, int taskType, int taskId, String splPath, String serverFileMD5) throws Exception
	{
		int ret, lastDot;
		String filePath=splPath;

		if(serverId!=SvcMain.curServerID)
		{
			String serverIp;

			// The main server's address comes from SvcMain; any other server's address is looked
			// up in the Servers table, and an unknown ID ends the task with state 521.
			if(serverId==SvcMain.mainServerID)
				serverIp=SvcMain.mainServerIP;
			else
			{
				String ips[]=dbClient.queryBySql("SELECT ServerIP FROM Servers WHERE ServerID="+serverId);
				if(ips==null)
				{
					log.error("err ServerID on SPLFileName="+splPath);
					updateTaskState(taskType, taskId, 521);
					return null;
				}
				serverIp=ips[0];
			}
			lastDot=splPath.lastIndexOf(".");
			filePath=SvcMain.tmpPath+"/"+taskId+splPath.substring(lastDot);
			ret=downloadFile(serverIp, splPath, filePath, serverFileMD5);
			if(ret!=0)
			{
				// On the main server, a failed download falls back to a local copy at the same
				// path. Elsewhere the download is retried once from the main server, unless the
				// main server was the one just tried.
				if(SvcMain.curServerID==SvcMain.mainServerID && new File(splPath).exists())
				{
					ret=0;
					filePath=splPath;
				}
				else if(!serverIp.equals(SvcMain.mainServerIP))
					ret=downloadFile(SvcMain.mainServerIP, splPath, filePath, serverFileMD5);
				if(ret!=0)
				{
					// States 3 and 653 are the same values monitorProcess polls for, and
					// updateTaskState blanks the PrinterName or CopierName column for them.
					updateTaskState(taskType, taskId, (taskType==1)?653:3);
					log.error(String.format("clear PrinterName for %d", taskId));
					return null;
				}
			}
		}

		File f=new File(filePath);
		// A missing or zero-length file marks the task 530.
		if(!f.exists() || f.length()==0)
		{
			log.error("no file:"+filePath);
			updateTaskState(taskType, taskId, 530);
			return null;
		}

		if(filePath.endsWith(".enc"))
		{
			// Every ".enc" in the path is replaced by ".pdf". The downloaded encoded copy is
			// removed once decoded, while a local spool file is kept; the path switches to the
			// output before the decode result is checked.
			String outFile=filePath.replace(".enc", ".pdf");
			ret=Misc.sparseCodec(filePath, outFile, "step=32,codec=E", "CODEC_KEY_PLACEHOLDER");
			if(serverId!=SvcMain.curServerID)
				new File(filePath).delete();
			log.info(String.format("decode %s => %s", filePath, outFile));
			filePath=outFile;

			if(ret!=0)
			{
				log.error("decode fail :"+splPath);
				updateTaskState(taskType, taskId, 530);
				return null;
			}
		}

		if(filePath.endsWith(".tfe"))
		{
			String outFile=filePath.replace(".tfe", ".tif");
			// A local spool file is copied, so the original stays; a downloaded temp file is just
			// renamed.
			if(serverId==SvcMain.curServerID)
				Files.copy((new File(filePath)).toPath(), (new File(outFile)).toPath());
			else
				(new File(filePath)).renameTo(new File(outFile));

			// The first two bytes are overwritten with "II", the TIFF little-endian byte-order
			// marker, so the .tif copy carries a standard header.
			byte[] b=new byte[]{'I','I'};
			RandomAccessFile rf=new RandomAccessFile(outFile, "rw");
			rf.seek(0);
			rf.write(b);
			rf.close();
			filePath=outFile;
		}
		return filePath;
	}

	private static String sqlQuote(String value)
	{
		// Doubles each single quote so the value can sit inside a '...' SQL literal; null passes
		// through unchanged.
		return (value==null)?null:value.replace("'", "''");
	}

	private static String shellQuote(String value)
	{
		// Wraps the value in single quotes for bash and turns each embedded quote into '\''
		// (close, escaped quote, reopen), for example it's becomes 'it'\''s'.
		return "'"+value.replace("'", "'\\''")+"'";
	}

	/**
	 * Builds the mark options as a ", "-separated string of bc:, bt:, wm: and im: items. For
	 * Windows jobs that are not PDF it emits <BarCode>/<BarText> tags instead. [Placeholders] are
	 * then filled from the task JSON. The user's group supplies the group name and a SpecialOpt
	 * bitmask, and isSecretOption uses that mask to suppress single marks.
	 */
	private String getPrintParam(JSONObject js, String filePath) throws SQLException
	{
		String secretName=js.getString("secretlevelname");

		String groups=null;
		String sql=String.format("SELECT GroupName,SpecialOpt FROM Groups JOIN Users ON Users.GroupID=Groups.GroupID AND UserName='%s' ", sqlQuote(js.getString("username")));
		String grp[]=dbClient.queryBySql(sql);
		int specialOpt=0;
		if(grp!=null)
		{
			groups=grp[0];
			if(grp[1]!=null && grp[1].length()>0)
				specialOpt=Integer.parseInt(grp[1]);
		}

		String code=null;
		String params="", ps[];
		int barTextOff=0, fontScale=0, barcodeWidth=0, barcodeHeight=0;

		if(isSecretOption(secretName, specialOpt, "BarCode"))
		{
			code=printSetting.get("BarCode");
			params+=String.format("bc:%s, ", code);
			if(!SvcMain.isLinux && !filePath.endsWith(".pdf"))
			{
				// The BarCode setting is space-separated: [1] type, [2] width, [3] height, [4] a
				// two-letter anchor, [5] x, [6] y.
				ps=code.split(" ");
				barcodeWidth=Integer.parseInt(ps[2]);
				barcodeHeight=Integer.parseInt(ps[3]);
				int barcodeX=Integer.parseInt(ps[5]);
				int barcodeY=Integer.parseInt(ps[6]);
				int offsetX=10, offsetY=10;

				if(jsPrinter!=null && jsPrinter.containsKey("BarcodeScale"))
				{
					// BarcodeScale is a percentage, so a width of 200 at scale 80 becomes 160.
					fontScale=jsPrinter.getIntValue("BarcodeScale");
					barcodeWidth=barcodeWidth*fontScale/100;
					barcodeHeight=barcodeHeight*fontScale/100;
				}
				if(jsPrinter!=null && jsPrinter.containsKey("OffsetX"))
				{
					offsetX=jsPrinter.getIntValue("OffsetX");
					offsetY=jsPrinter.getIntValue("OffsetY");
				}
				// Anchor letter R moves x right by OffsetX and letter T moves y up by OffsetY;
				// both offsets default to 10 when jsPrinter has none.
				if(ps[4].charAt(0)=='R')
					barcodeX+=offsetX;
				if(ps[4].charAt(1)=='T')
					barcodeY-=offsetY;

				if("Q".equals(ps[1]))
				{	//二维码
					// Makes the Q code square: height 180 gives side (25*180+9)/18 = 250, and the
					// text gap becomes (14*250+50)/100 = 35, computed from the new height.
					barcodeWidth=barcodeHeight=(25*barcodeHeight+9)/18;
					barTextOff=(14*barcodeHeight+50)/100;	//字符距离二维码底部的像素
				}
				params+=String.format("<BarCode 1 %s %d %d %s %d %d>", ps[1], barcodeWidth, barcodeHeight, ps[4], barcodeX, barcodeY);
			}
		}
		// Bar text is added only when a barcode setting was read, so it never appears without a
		// barcode.
		if(isSecretOption(secretName, specialOpt, "BarText") && code!=null)
		{
			String barTextConf=printSetting.get("BarText");
			if(!SvcMain.isLinux && !filePath.endsWith(".pdf"))
			{
				ps=barTextConf.split(" ");
				barcodeWidth=Integer.parseInt(ps[1]);
				// The text's y is the barcode height minus the Q text gap minus field [2]; for
				// example 250-35-20 = 195. The text tag takes the setting from its first '#'
				// onward.
				barcodeHeight=barcodeHeight-barTextOff-Integer.parseInt(ps[2]);
				params+=String.format("<BarText 1 %d %d %s>", barcodeWidth, barcodeHeight, barTextConf.substring(barTextConf.indexOf('#')));
			}
			else
				params+=String.format("bt:%s, ", barTextConf);
		}

		if(isSecretOption(secretName, specialOpt, "WaterMark"))
			params+=String.format("wm:%s, ", printSetting.get("WaterMark"));
		if(isSecretOption(secretName, specialOpt, "WatermarkBmp"))
			params+=String.format("im:%s, ", printSetting.get("WatermarkBmp"));
		if(isSecretOption(secretName, specialOpt, "PageHead"))
			params+=String.format("wm:%s, ", printSetting.get("PageHead"));
		if(isSecretOption(secretName, specialOpt, "PageFoot"))
			params+=String.format("wm:%s, ", printSetting.get("PageFoot"));
		// Fields replaced without a guard must be present in the task JSON; guarded placeholders
		// stay as literal text when their key is missing.
		params=params.replace("[UserName]", js.getString("username"));
		params=params.replace("[UserFullName]", js.getString("userfullname"));
		if(params.contains("[Computer]"))
			params=params.replace("[Computer]", js.getString("computer"));
		params=params.replace("[IP]", js.getString("ip"));
		params=params.replace("[DocumentName]", js.getString("documentname"));
		params=params.replace("[SecretLevelName]", secretName);
		params=params.replace("[SecretLevelNote]", js.getString("secretlevelnote"));
		if(params.contains("[SecretNoteDesc]") && js.containsKey("secretleveldescription"))
			params=params.replace("[SecretNoteDesc]", js.getString("secretleveldescription"));
		if(params.contains("[SecretPeroid]") && js.containsKey("secretperiod"))
			params=params.replace("[SecretPeroid]", js.getString("secretperiod"));
		params=params.replace("[PrinterName]", printerName);
		if(params.contains("[AuditResultDes]") && js.containsKey("auditresultdes"))
			params=params.replace("[AuditResultDes]", js.getString("auditresultdes"));
		if(params.contains("[GroupName]") && groups!=null)
			params=params.replace("[GroupName]", groups);
		if(params.contains("[Date]"))
			params=params.replace("[Date]", dateFmt.format(System.currentTimeMillis()));
		if(params.contains("[Time]"))
			params=params.replace("[Time]", timeFmt.format(System.currentTimeMillis()));

		return params;
	}

	/**
	 * Appends paper size, font path, job name, duplex, copy count and page count to the options.
	 * It resolves [NumberString] and passes the list, split on ", ", to PdfMark. Returns the
	 * stamped file path, or null if no output file appeared.
	 */
	private String addPdfStamp(JSONObject js, JSONObject jsSerial, String params, String splFileName) throws Exception
	{
		String outPdf;
		// Strips the Windows paper prefix, so DMPAPER_A4 becomes A4.
		String tp=js.getString("papersize").replace("DMPAPER_", "");
		int cp=js.getIntValue("copies");
		char dup=js.getString("duplex").charAt(0);
		String jobName=js.getString("splfilename");

		params+=String.format("ps:%s, ", tp);
		params+=String.format("font:%s/res/defaultcn.ttf, ", SvcMain.svrPath);
		params+=String.format("sfname:%s, ", jobName);
		// Any duplex letter other than S asks for two-sided output.
		if(dup!='S')
			params+="duplex:1, ";	//双面打印
		if(cp>1)
			params+=String.format("cp:%d, ", cp);	//份数
		params+=String.format("pg:%d, ", js.getIntValue("totalpages"));	//总页数
		if(params.contains("[NumberString"))
		{
			JSONArray sn=(JSONArray)jsSerial.get("serial");
			// With serial[0] "0000001234" and numpos "6_4", the number becomes
			// "[0000001234_6_4+iCopy]".
			String numberStr=String.format("[%s_%s+iCopy]", sn.get(0), jsSerial.getString("numpos"));
			params=params.replace("[NumberString]", numberStr);
			params=params.replace("[NumberString+iCopy]", numberStr);
		}
		log.info(params);
		// Output naming: x.pdf becomes x1.pdf, x.tif becomes x.pdf, and anything else gets a .tmp
		// suffix.
		if(splFileName.contains(".pdf"))
			outPdf=splFileName.replace(".pdf", "1.pdf");
		else if(splFileName.contains(".tif"))
			outPdf=splFileName.replace(".tif", ".pdf");
		else
			outPdf=splFileName+".tmp";
		PdfMark.AddStamp(splFileName, outPdf, params.split(", "));
		// The input is removed only when it is a derived temp file and not the job's own spool
		// file.
		if(!splFileName.equals(js.getString("splfilename")))
			new File(splFileName).delete();
		return (new File(outPdf)).exists()?outPdf:null;
	}

	/*************************************************************
	*	描述：在Linux下打印pdf
	*	*/
	private String printPdfOnLinux(String splFileName, String tp, String printOpt, boolean isAddBarcodeOrWM, int copies, char color, char duplex)
	{
		// Builds one lp command and reuses it for every copy. It returns lp's output when that
		// output shows a job ID, and null otherwise.
		String ret;
		String[] ps;
		StringBuilder sb = new StringBuilder();

		// Opens the printer to all users before each job; this command's output is overwritten and
		// not checked.
		ret=Util.getCmdOutput(new String[]{"/bin/bash", "-c", String.format("lpadmin -p %s allow:all", shellQuote(printerName))}); //设置权限
		sb.append(String.format("lp %s -d %s ", shellQuote(splFileName), shellQuote(printerName)));
		sb.append(String.format("-o PageSize=%s ", shellQuote(tp)));
		// jsPrinter values are appended verbatim, so each stored value must carry its own spaces
		// and -o flags.
		if(jsPrinter!=null)
		{
			if(jsPrinter.containsKey("OtherOption"))	//所有打印参数
				sb.append(jsPrinter.getString("OtherOption"));
			if(color=='C' && jsPrinter.containsKey("Color-C"))
				sb.append(jsPrinter.getString("Color-C"));	//Printer.json彩印参数
			if(color=='M' && jsPrinter.containsKey("Color-M"))
				sb.append(jsPrinter.getString("Color-M"));
			if(printOpt!=null)
			{
				ps=printOpt.split(" ");
				for(String p : ps)
				{
					// Each print option token becomes a jsPrinter key by turning '=' into '-', for
					// example Tray=2 is looked up as Tray-2.
					p=p.replace('=', '-');
					if(jsPrinter.containsKey(p))
						sb.append(jsPrinter.getString(p));
				}
			}
		}

		sb.append(" -o Duplex=");
		// V maps to long-edge duplex (DuplexNoTumble), H to short-edge (DuplexTumble), and
		// anything else to single-sided.
		if(duplex=='V')	//竖向多面
			sb.append("DuplexNoTumble ");
		else if(duplex=='H')	//横向多面
			sb.append("DuplexTumble ");
		else
			sb.append("None ");
		log.info(sb.toString());

		// Unstamped files are sent copies times: three copies mean three lp runs. A stamped PDF
		// already carries its copy count, so it is sent once.
		for (int i = 0; i < copies-1; ++i)
		{
			if(isAddBarcodeOrWM)
				break;
			ret=Util.getCmdOutput(new String[]{"/bin/bash", "-c", sb.toString()});
		}
		ret=Util.getCmdOutput(new String[]{"/bin/bash", "-c", sb.toString()});
		String printJobStr=null;
		// Success is recognised by lp's "request id is" text or a "<printer>-<n>" job ID; any
		// other output is logged.
		if(ret.contains("request id is") || ret.contains(printerName+"-"))
			printJobStr=ret;
		else{
			log.error(ret);
		}
		return printJobStr;
	}

	/*************************************************************
	*	描述：在Windows下打印pdf
	*	*/
	private String printPdfOnWindows(String splFileName, String tp, String printOpt, boolean isAddBarcodeOrWM, int copies, char color, char duplex)
	{
		// Prints a PDF silently through SumatraPDF with a quoted settings list of colour mode,
		// duplex and mapped options. It uses the same copy scheme as the Linux path and returns
		// the last run's output without inspecting it.
		String ret;
		String[] ps;
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s/SumatraPDF.exe -silent -print-to \"%s\" -print-settings ", SvcMain.svrPath, printerName));
		if(color=='C')
			sb.append("\"color,");
		else
			sb.append("\"monochrome,");
		if(duplex=='V')	//竖向多面
			sb.append("duplexlong,");
		else if(duplex=='H')	//横向多面
			sb.append("duplexshort,");
		if(printOpt!=null && jsPrinter!=null)
		{
			ps=printOpt.split(" ");
			for(String p : ps)
			{
				p=p.replace('=', '-');
				if(jsPrinter.containsKey(p))
					sb.append(jsPrinter.getString(p));
			}
		}
		sb.append("\" ");
		sb.append(splFileName);

		log.info(sb.toString());
		for (int i = 0; i < copies-1; ++i)
		{
			if(isAddBarcodeOrWM)	//水印打印份数为1
				break;
			ret=Util.getCmdOutput(new String[]{"cmd", "/C", sb.toString()});
		}
		ret=Util.getCmdOutput(new String[]{"cmd", "/C", sb.toString()});
		return ret;
	}

	/*************************************************************
	*	描述：在Windows下打印tif、emf
	*	*/
	private String printTifEmfOnWindows(String splFileName, String params, String jobName, JSONObject jsSerial, int copies, int totalPage, char color)
	{
		String outPutStr;
		StringBuilder sb = new StringBuilder();
		// Calls PrintEmtf.exe with backslash paths; all marks, serial and copy settings go in one
		// quoted tag string.
		sb.append(String.format("%s/PrintEmtf.exe %s \"%s\" \"", SvcMain.svrPath, splFileName.replace('/', '\\'), printerName));
		// Turns the option list into tags, so "wm:1 10 20 ..., " becomes "<WaterMark 1 10 20
		// ...>".
		params=params.replace("wm:", "<WaterMark ").replace(", ", ">");
		params=params.replace("[NumberString]", "[NumberString+iCopy]");
		sb.append(params);
		if(params.contains("[NumberString"))
		{
			JSONArray sn=(JSONArray)jsSerial.get("serial");
			// Passes the number position and the first serial, and the printer program numbers
			// each copy from there.
			sb.append(String.format("<NumberString+iCopy_%s %s>", jsSerial.getString("numpos"), sn.get(0)));
		}
		sb.append("<WaterMarkOnTop Y><ManualCollate Y>");
		sb.append(String.format("<PrintColor %C>", color));
		sb.append(String.format("<CopyCount %d>", copies)); //打印份数
		sb.append("<SPLFileName "+jobName+">\" ");
		log.info(sb.toString());

		// The command limit grows with the work: two copies of ten pages give 2*10*30 = 600.
		outPutStr=Util.getCmdOutput(new String[]{"cmd", "/C", sb.toString()}, copies*totalPage*30, true);
		log.info(outPutStr);
		// Output containing "<PageNum 0>", starting with "Error:" or empty counts as a failed
		// print.
		if(outPutStr.contains("<PageNum 0>") || outPutStr.startsWith("Error:") || outPutStr.length()==0)
		{
			outPutStr=null;
		}
		return outPutStr;
	}

	/*************************************************************
	*	描述：等待本次任务完毕
	*	*/
	private int waitTaskFinish(String splFileName, int failTime) throws Exception
	{	//等待本次任务处理完
		// Polls the queue about once a second until the printer reports an empty queue, the output
		// is 16 characters or fewer, or failTime polls have passed. It returns the number of
		// polls, and the caller treats reaching failTime as a timeout.
		String cmd[],emptyQueue,emptyQueueCn;
		if(SvcMain.isLinux)	//linux
		{
			cmd=new String[]{"/bin/bash", "-c", String.format("lpq -P %s ", shellQuote(printerName))};
			emptyQueue="no entries";
			emptyQueueCn="无条目";
		}
		else	//windows
		{
			String dName=splFileName;
			// WMI query strings need doubled backslashes. Non-PDF jobs are matched under the name
			// with ".Scpt" appended, which is the same name cancelPrinterTask uses.
			dName=dName.replace("/", "\\\\");
			if(!dName.endsWith(".pdf"))
				dName+=".Scpt";
			cmd=new String[]{"cmd", "/C", String.format("wmic printjob where Document=\"%s\"", dName)};
			emptyQueue="No Instance(s) Available.";
			emptyQueueCn="没有可用实例。";
		}
		int time=0;
		// Nineteen spaces ensure the loop body runs at least once. Both the English and Chinese
		// empty-queue texts are checked so either system language works.
		String s="                   ";
		while(s.length()>16)
		{
			if(s.contains(emptyQueue) || s.contains(emptyQueueCn)){
				break;
			}
			s=Util.getCmdOutput(cmd);
			Thread.sleep(1000);
			time++;
			if(time>=failTime)
				break;
		}
		return time;
	}

	/*************************************************************
	*	描述：取消打印任务
	*	*/
	private String cancelPrinterTask(String printerName, String splFileName)
	{
		String cmd[];
		// On Linux, runs lprm with the quoted printer name; on Windows, deletes the WMI print jobs
		// whose Document equals the converted file name.
		if(SvcMain.isLinux)	//linux
			cmd=new String[]{"/bin/bash", "-c", String.format("lprm %s ", shellQuote(printerName))};
		else
		{	//与waitTaskFinish中的文档名一致
			splFileName=splFileName.replace("/", "\\\\");
			if(!splFileName.endsWith(".pdf"))
				splFileName+=".Scpt";
			cmd=new String[]{"cmd", "/C", String.format("wmic printjob where Document=\"%s\" delete", splFileName)};
		}
		return Util.getCmdOutput(cmd);
	}

	private int processPrintTask(int taskType, int errTaskState) throws Exception
	{
		// Requests at most one task of this type and state for this printer.
		String task=dbClient.getProcTask(String.format("{\"TaskType\":%d, \"TaskState\":%d, \"Limit\":1, \"DeviceName\":\"%s\"}", taskType, errTaskState, printerName));
		if(task==null || task.length()==0)
		{
			// Clears hasTask for copy polls too, so an empty copy queue also stops print-task
			// polling until setHasTask(true) is called again.
			setHasTask(false);
			return 0;
		}

		String splFileName;
		JSONObject js=null;
		JSONArray tasks=null;
		// The reply may be one object or an array; only the first task is used.
		if(task.startsWith("{"))
		{
			tasks=new JSONArray();
			tasks.add(JSONObject.parse(task));
		}
		else
			tasks=JSONObject.parseArray(task);
		if(tasks==null || tasks.size()==0)
		{
			log.error(task);
			return 0;
		}
		js=(JSONObject)tasks.get(0);

		// Mixed-case replies (marked by a PaperSize key) have every key lowercased, for example
		// TaskID becomes taskid, so the lookups below match.
		if(js.containsKey("PaperSize"))
		{
			JSONObject jsLower=new JSONObject();

			for(Map.Entry<String, Object> entry:js.entrySet())
				jsLower.put(entry.getKey().toLowerCase(), entry.getValue());
			js=jsLower;
		}
		String tp=js.getString("papersize");
		String printOpt = js.getString("printopt");
		String jobName=js.getString("splfilename");
		char color = js.getString("color").charAt(0);
		char duplex = js.getString("duplex").charAt(0);
		int copies=js.getIntValue("copies");
		int totalPage=js.getIntValue("totalpages");
		int taskId=js.getIntValue("taskid");

		// A level name not contained in secLevels fails the task with 516, unless secLevels is
		// 无限制.
		if(!secLevels.contains(js.getString("secretlevelname")) && !"无限制".equals(secLevels))
		{
			log.error("secret err :"+secLevels);
			return updateTaskState(taskType, taskId, 516);
		}

		if(jobName.endsWith(".dat") && SvcMain.isLinux)
		{
			log.error("emf on linux:"+jobName);
			return updateTaskState(taskType, taskId, errTaskState);
		}

		JSONObject jsSerial=null;
		String params="";

		if(jobName.startsWith("receipt-")){
			// receipt- jobs build their file from CopiesDetail rows, get no serial number and no
			// marks, and are never stamped.
			splFileName = prepareReceiptPdf(js, null, jobName);
		}
		else
			splFileName=prepareTaskFile(js.getIntValue("serverid"), taskType, taskId, jobName, js.getString("filemd5"));
		if(splFileName==null)
			return 0;
		if(tp.startsWith("DMPAPER_"))
			tp=tp.replace("DMPAPER_", "");

		if(!jobName.startsWith("receipt-"))
		{
			task=dbClient.generateSerialNumber(String.format("<SplFileName %s><Copy %d><Type %d>", jobName, copies, taskType));
			if(task==null || !task.contains("\"serial\""))
			{
				log.error("genSerial fail :"+jobName);
				return updateTaskState(taskType, taskId, 521);
			}
			jsSerial=(JSONObject)JSONObject.parse(task);

			// Without numpos from the server, the digit count n is read from the two characters at
			// offset+8 and offset+9, one past the 7-character "NumFmt=" key. A 10-character serial
			// with n=4 then gives numpos "6_4".
			if(!jsSerial.containsKey("numpos"))
			{
				String numStrFmt=printSetting.get("NumStrFormat");
				int offset=numStrFmt.indexOf("NumFmt=");
				int nopt=Integer.parseInt(printSetting.get("NumStrFormat").substring(offset+8, offset+10));
				String sn=jsSerial.getJSONArray("serial").getString(0);
				jsSerial.put("numpos", String.format("%d_%d", sn.length()-nopt, nopt));
			}
			params=getPrintParam(js, splFileName);
		}

		boolean isAddBarcodeOrWM=false;
		// Stamping runs when a PDF has marks to add. Every TIFF on Linux also goes through it,
		// because only PDF printing exists there and the stamp step writes x.tif as x.pdf.
		if((params.length()>0 && splFileName.endsWith(".pdf")) || (SvcMain.isLinux && splFileName.endsWith(".tif")))
		{
			isAddBarcodeOrWM=true;
			splFileName=addPdfStamp(js, jsSerial, params, splFileName);
			if(splFileName==null)
			{
				log.error("add bcode,wmark fail :"+jobName);
				return updateTaskState(taskType, taskId, 535);
			}
		}
		String printJobStr=null;

		if(SvcMain.isLinux)
			printJobStr=printPdfOnLinux(splFileName, tp, printOpt, isAddBarcodeOrWM, copies, color, duplex);
		else
		{
			if(splFileName.endsWith(".pdf"))
			{
				printJobStr=printPdfOnWindows(splFileName, tp, printOpt, isAddBarcodeOrWM, copies, color, duplex);
			}
			else
				printJobStr=printTifEmfOnWindows(splFileName, params, jobName, jsSerial, copies, totalPage, color);
		}
		// The prepared file is removed unless jsPrinter has a Debug key or the file is the
		// original spool file. The name is still used afterwards, because the queue lookups match
		// on it.
		if((jsPrinter==null || !jsPrinter.containsKey("Debug")) && !splFileName.equals(jobName))	//本机的原始作业文件保留
			(new File(splFileName)).delete();
		if(printJobStr==null)
		{
			// A failed print first removes any queued job, then marks the task 531.
			String outPutStr=cancelPrinterTask(printerName,splFileName);
			log.error("print fail :"+jobName+","+outPutStr);
			return updateTaskState(taskType, taskId, 531);
		}
		else
			updateTaskState(taskType, taskId, (taskType==1)?644:4);
		// Allows 60 polls per page per copy plus 300, so two copies of five pages give 900.
		int failTime=copies*totalPage*60+300;
		int time=waitTaskFinish(splFileName,failTime);
		if(time<failTime)
		{
			updateTaskState(taskType, taskId, DBHelper.stateDone[taskType]);
			// A receipt is printed only for jobs with serials whose level enables SecNoteReceipt,
			// and only when that setting contains the level's note; group bits are ignored because
			// specialOpt is 0 here.
			if(jsSerial!=null && isSecretOption(js.getString("secretlevelname"), 0, "SecNoteReceipt") && printSetting.get("SecNoteReceipt").contains(js.getString("secretlevelnote")))	//"receipt-"任务没有序列号，不打回执
			{
				splFileName=prepareReceiptPdf(js, jsSerial, null);
				if(splFileName==null)
					return 0;
				for(int i=0; i<copies; ++i)
				{
					// prepareReceiptPdf writes one file per copy, named <taskid>-receipt-<i>.pdf.
					// Each one is printed once on A4 and deleted after a one-unit serverSleep.
					String splFileNameTmp=splFileName.replace("-receipt", "-receipt-"+String.valueOf(i));
					if(SvcMain.isLinux)
						printPdfOnLinux(splFileNameTmp, "A4", null, false, 1, color, duplex);
					else
						printPdfOnWindows(splFileNameTmp, "A4", null, false, 1, color, duplex);
					serverSleep(1);
					(new File(splFileNameTmp)).delete();
				}
			}
		}
		else
		{
			log.error("task timeout :"+jobName);
			cancelPrinterTask(printerName,splFileName);
			// A timeout cancels the queued job and marks the task 704 for copies or 522 for
			// prints.
			updateTaskState(taskType, taskId, (taskType==1)?704:522);
		}
		return 0;
	}

	private String prepareReceiptPdf(JSONObject js, JSONObject jsSerial, String numberStr) throws Exception
	{
		// A null numberStr means a receipt after a normal job, built from the receipt template.
		// Otherwise it is a receipt- job built from the receipt-web template. Each template is a
		// PDF plus a JSON text list.
		String fileName=(numberStr==null)?"/receipt":"/receipt-web";
		String splFileName=SvcMain.svrPath+fileName+".pdf";
		String json=Util.loadTxtFile(SvcMain.svrPath+fileName+".json");
		if(!(new File(splFileName)).exists() || json==null)
		{
			log.warn("load fail: "+fileName);
			// Only receipt- jobs record a failure state, always in the print task table (type 0).
			if(numberStr!=null)
				updateTaskState(0, js.getIntValue("taskid"), 530);
			return null;
		}
		if(numberStr!=null)
		{
			String ps[]=numberStr.split(" ");
			// Token 0 is the job name itself; tokens 1 to 9 are NumberStrings, so "receipt-x A1
			// A2" fills rows 1 and 2 from CopiesDetail.
			for(int i=1; i<10; ++i)
			{
				// Rows with no token are filled from a dash list of ten fields, so unused slots
				// print "-". A token with no CopiesDetail row fails the task with 530.
				String row[]=(i<ps.length)?dbClient.queryBySql("SELECT DocumentName,NumberString,Pages,1,SecretLevelName,SecretLevelNote,TableName,CreateTime,SecretNoteDesc FROM CopiesDetail WHERE NumberString='"+sqlQuote(ps[i])+"'"):"-- -- - - - - - - - -".split(" ");
				if(row==null)
				{
					log.warn("no CopiesDetail: "+ps[i]);
					updateTaskState(0, js.getIntValue("taskid"), 530);
					return null;
				}
				json=json.replace("[DocumentName]-"+String.valueOf(i), row[0]);
				json=json.replace("[NumberString]-"+String.valueOf(i), row[1]);
				json=json.replace("[nPage]-"+String.valueOf(i), row[2]);
				json=json.replace("[nCopy]-"+String.valueOf(i), row[3]);
				json=json.replace("[SecretLevelName]-"+String.valueOf(i), row[4]);
				json=json.replace("[SecretLevelNote]-"+String.valueOf(i), row[5]);
				// TableName containing CD yields 光盘, containing Logs yields 纸质, and anything else
				// yields "-".
				json=json.replace("[MediaType]-"+String.valueOf(i), row[6].contains("CD")?"光盘":(row[6].contains("Logs")?"纸质":"-"));
			}
		}
		else
		{
			json=json.replace("[DocumentName]", js.getString("documentname"));
			json=json.replace("[nPage]", js.getString("totalpages"));
			json=json.replace("[nCopy]", js.getString("copies"));
			json=json.replace("[SecretLevelName]", js.getString("secretlevelname"));
			json=json.replace("[SecretLevelNote]", js.getString("secretlevelnote"));
		}
		json=json.replace("[Date]", dateFmt.format(System.currentTimeMillis()));
		json=json.replace("[Time]", timeFmt.format(System.currentTimeMillis()));
		json=json.replace("[[Computer]]", js.getString("computer"));
		json=json.replace("[UserName]", js.getString("username"));
		json=json.replace("[UserFullName]", js.getString("userfullname"));
		if(json.contains("[SecretNoteDesc]") && js.containsKey("secretleveldescription"))
			json=json.replace("[SecretNoteDesc]", js.getString("secretleveldescription"));

		String outPdf=SvcMain.tmpPath+"/"+js.getString("taskid")+"-receipt.pdf";
		log.debug(splFileName+' '+outPdf+' '+json);
		// receipt- jobs produce the single file outPdf, and a missing output marks the task 535.
		if(numberStr!=null){
			addPdfText(splFileName, outPdf, json);
			if(!(new File(outPdf)).exists())
			{
				log.warn("gen receipt fail: "+outPdf);
				updateTaskState(0, js.getIntValue("taskid"), 535);
				return null;
			}
		}
		else
		{
			// Normal jobs get one file per copy, each carrying serial[i], so the serial array
			// needs at least copies entries; outPdf itself is not written in this mode.
			for(int i=0; i<js.getIntValue("copies"); ++i)
			{
				String outFile=outPdf.replace("-receipt", "-receipt-"+String.valueOf(i));
				addPdfText(splFileName, outFile, json.replace("[NumberString]", jsSerial.getJSONArray("serial").getString(i)));
				if(!(new File(outFile)).exists())
				{
					log.warn("gen receipt fail: "+outFile);
					return null;
				}
			}
		}
		return outPdf;
	}

	/**
	 * Looks up the level row by exact name among indices 0, 5, 10 and so on, then falls back to
	 * the first name contained in secretName. It returns false when no row matches or the option
	 * is off in printSetting.
	 */
	private boolean isSecretOption(String secretName, int specialOpt, String opt)
	{
		int i;
		for(i=0; i<secretSetting.length-1 && !secretName.equals(secretSetting[i]); i+=5)
			;
		if(i>=secretSetting.length-1)
		{
			for(i=0; i<secretSetting.length-1 && !secretName.contains(secretSetting[i]); i+=5)
				;
		}
		if(i>=secretSetting.length-1 || printSetting.get(opt)==null || printSetting.get(opt).startsWith("0"))
		{
			return false;
		}

		boolean isOpt=true;
		// Each mark can be refused by its row column or by a SpecialOpt bit. (specialOpt %
		// 2^(k+1)) >= 2^k tests bit k, and the bits map as follows: 1 is BarCode, 2 is WaterMark,
		// 8 is WatermarkBmp, 16 is PageHead/PageFoot and 32 is BarText. For example, 34 suppresses
		// BarText and WaterMark.
		if("BarCode".equals(opt) && ("N".equals(secretSetting[i+1]) || (specialOpt % 2)>=1))
			isOpt=false;
		if("BarText".equals(opt) && ("N".equals(secretSetting[i+1]) || (specialOpt % 64)>=32))
			isOpt=false;
		if("WaterMark".equals(opt) && ("-1".equals(secretSetting[i+2]) || (specialOpt % 4)>=2))
			isOpt=false;
		if("WatermarkBmp".equals(opt) && ("-1".equals(secretSetting[i+2]) || (specialOpt % 16)>=8))
			isOpt=false;
		if("SecNoteReceipt".equals(opt) && "N".equals(secretSetting[i+3]))
			isOpt=false;
		if(("PageHead".equals(opt) || "PageFoot".equals(opt)) && ("N".equals(secretSetting[i+4]) || (specialOpt % 32)>=16))
			isOpt=false;
		return isOpt;
	}

	private int downloadFile(String serverIp, String filePath, String saveLocalPath, String serverFileMD5)
	{
		long ret=-1;
		String svr=String.format("http://%s:%d/service", serverIp, SvcMain.serverPort);
		log.info(String.format("down %s,%s => %s", svr, filePath, saveLocalPath));

		JSONObject js=new JSONObject();
		js.put("ServerAddress", svr);
		js.put("FilePath", filePath);
		js.put("LocalPath", saveLocalPath);
		ret=dbClient.downloadServerFile(js);
		if(ret>0 && serverFileMD5!=null)
		{
			String md5=Util.getFileMD5(saveLocalPath);
			if(!md5.equals(serverFileMD5))
			{
				ret=-1;
				log.error("md5 err");
			}
		}
		if(ret<=0)
			log.error("down fail :"+filePath);
		return (ret>0)?0:-1;
	}

	private int updateTaskState(int taskType, int taskId, int state) throws Exception
	{
		String clrWorker="";
		if(state==3)
			clrWorker="PrinterName='',";
		else if(state==653)
			clrWorker="CopierName='',";
		// Copy tasks update CopyProcTask.CopyState and all others PrintProcTask.PrintState. For
		// example (0, 42, 3) gives "UPDATE PrintProcTask SET PrinterName='', PrintState=3 WHERE
		// TaskId=42".
		String sql=String.format("UPDATE %s SET %s %s=%d WHERE TaskId=%d ", (taskType==1)?"CopyProcTask":"PrintProcTask", clrWorker, (taskType==1)?"CopyState":"PrintState", state, taskId);
		return dbClient.execSql(sql);
	}

	public void setHasTask(boolean hasTask )
	{
		this.hasTask = hasTask;
	}

	public int monitorBegin() throws Exception
	{
		if(!bInit)
			return initPrinter();
		return 0;
	}
	public int monitorProcess() throws Exception
	{
		int ret=0;

		// Print tasks are polled every tick while hasTask holds. When both print and copy tasks
		// run in the same tick, the copy result is returned.
		if(hasTask)
			ret=processPrintTask(0, 3);

		if(isMonitorCopyTask && lTick%5==0)	//复印
			ret=processPrintTask(1, 653);

		// Every sixtieth tick the main server refreshes this printer's UpdateTime, but only when
		// MultiServer is enabled.
		if((lTick%60)==0 && SvcMain.curServerID==SvcMain.mainServerID && (Boolean)PrinterListMonitor.printConfig.get("MultiServer"))
			dbClient.execSql("UPDATE Printers SET UpdateTime=? WHERE PrinterName=?", new Object[]{new Timestamp(System.currentTimeMillis()), printerName});

		return ret;
	}
	public int monitorFinish() throws Exception
	{
		log.info("stop "+printerName);
		return 0;
	}


	/**
	 * Turns a JSON array of {x, y, fontsize, opt, text} into stamp options after the font entry.
	 * For example, x 100, y 700, size 12, opt 0, text A gives "wm:1 100 700 #000000 0 STSong-Light
	 * 12 0|A". Exceptions are only logged, so callers check whether the output file exists.
	 */
	public static int addPdfText(String srcFileName,
                          String outPutFileName,
                          String json)
	{
		int ret = 0;
		JSONArray jsArr=(JSONArray)JSONObject.parse(json);
		String[] stampParams=new String[jsArr.size()+1];
		JSONObject js;
		stampParams[0] = String.format("font:%s/res/defaultcn.ttf", SvcMain.svrPath);
		for (int i = 0; i < jsArr.size(); ++i){
			js=(JSONObject)jsArr.get(i);
			stampParams[i+1] = String.format("wm:1 %d %d #000000 0 STSong-Light %d %d|%s", js.getIntValue("x"), js.getIntValue("y"),
										js.getIntValue("fontsize"), js.getIntValue("opt"),js.getString("text"));
		}
		try{
			ret=PdfMark.AddStamp(srcFileName, outPutFileName, stampParams);
		}
		catch(Exception ex){
			SvcMain.log.error(ex.getMessage());
		}
		return ret;
	}
}
