/*
 * Runs a public method of a class in this package from the command line, and holds static helpers
 * for license decryption, AES and XOR-based file coding, block-wise file reading, audit-log
 * writing and reading XML config placed two directories above the code location. In main, the
 * first argument names the class and method, and the remaining arguments are converted to the
 * method's parameter types and passed to it by reflection. The helpers keep no state between
 * calls. saveSecAuditLog is the only one that reads and fills the shared host fields on Util.
 */
package cn.quarivan.secutil;

import cn.com.quarivan.secuprint.decode.AES;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.BasicConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Misc {
	public static void main(String args[]) throws Exception {
		String pkgName = Misc.class.getPackage().getName()+".";
    	DBHelper dbCli = null;
    	Method method = null;
    	// args[0] must look like "Class.method". The class is resolved inside this package, and
    	// only the text between the first and second dots is used as the method name.
    	if (args.length > 0 && args[0].contains(".")) {
    		String[] tmp = args[0].split("\\.");
    		String clsName = tmp[0];
    		String methodName = tmp[1];
			Class<?> type = Class.forName(pkgName+clsName);
			Method[] methods = type.getMethods();
			StringBuilder sb = new StringBuilder();
			Class<?> paramTypes[] = null;
			Class<?> ret = null;
			// Every public method is collected into a usage listing. If several overloads share
			// the name, the last one returned by getMethods is the one invoked.
			for (Method m : methods) {
				sb.append(m.getName()).append(" (");
				Class<?>[] prTypes = m.getParameterTypes();
				for (Class<?> cls : prTypes)
					sb.append(cls.getSimpleName()).append(",");
				Class<?> retCls = m.getReturnType();
				sb.append(") -> ").append(retCls.getSimpleName()).append("\n");
				if (m.getName().equals(methodName)) {
					method = m;
					paramTypes = prTypes;
					ret = retCls;
				}
			}
			if (method == null) {
				System.out.print(sb.toString());
				return;
			}
			// DBHelper needs a database type and a connection string, and DBClient needs a server
			// address, before any method arguments.
			if (args.length < ("DBHelper".equals(clsName) ? 3 : "DBClient".equals(clsName) ? 2 : 1)) {
				System.out.println("not enough params: "+paramTypes.length);
				return;
			}
			// index of the first method argument on the command line
			int argOff = 1;
			// Only these two classes get an instance, which is connected before the call. For any
			// other class dbCli stays null, so only static methods can be invoked.
			if ("DBClient".equals(clsName)) {
				dbCli = new DBClient(args[1]);
				dbCli.connectDB();
				argOff = 2;
			} else if ("DBHelper".equals(clsName)) {
				BasicConfigurator.configure();
				dbCli = new DBHelper(args[1],args[2],null);
				dbCli.connectDB();
				argOff = 3;
			}
			if (args.length-argOff<paramTypes.length) {
				System.out.println("not enough params: "+paramTypes.length);
				return;
			}
			Object arg[] = new Object[paramTypes.length];
			for (int i=0; i < arg.length; i++) {
				String typeName = paramTypes[i].getSimpleName();
				String value = args[i+argOff];
				// long parameters also receive an Integer, which Method.invoke widens.
				if ("int".equals(typeName) || "long".equals(typeName)) {
					arg[i] = Integer.parseInt(value);
				} else if ("String[]".equals(typeName)) {
					// Elements are split on single spaces, and "&nbsp;" restores a literal space
					// inside an element, so "a&nbsp;b c" becomes ["a b","c"].
					arg[i] = value.split(" ");
				    for(int j = 0;j < ((String[])arg[i]).length;j++){  
				    	((String[])arg[i])[j]=((String[])arg[i])[j].replaceAll("&nbsp;", " ");  
				    }
				} else if ("byte[]".equals(typeName)) {
					arg[i] = Util.hexStr2ByteArray(value);
				} else if ("JSONObject".equals(typeName)) {
					arg[i] = JSONObject.parse(value);
				} else if ("null".equals(value)) {
					arg[i] = null;
				} else if ("true".equals(value) || "false".equals(value)) {
					arg[i] = "true".equals(value);
				} else
					arg[i] = value;
			}
			long ms = System.currentTimeMillis();
			Object obj = method.invoke(dbCli, arg);
			String res = "";
			// Array results print one element per line. An empty array leaves res empty, so the
			// array's own toString is printed instead.
			if (ret.isArray() && obj!=null)
				for (Object o : (Object[])obj)
					res += o + "\n";
			System.out.println(res.isEmpty() && obj!=null ? obj.toString() : res);
			System.out.print((System.currentTimeMillis()-ms));
			System.out.println("ms");
		} else {
			System.out.println("java -jar secutil.jar ClassName.methodName p1 p2 ...");
		}
	}
	
	/**
	 * Returns null when decryption throws or when the plaintext is shorter than 32 characters.
	 */
	public static String decryptLicense(String license) {
		String regcode = null;
		try {
			regcode = AES.Decrypt(license,"<LICENSE_AES_KEY>","<LICENSE_AES_IV>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (regcode!=null && regcode.length() < 32)
			regcode = null;
		return regcode;
	}

	/**
	 * The option string selects the mode by substring: "CBC" (otherwise ECB), "PKCS5" padding
	 * (otherwise none) and "enc;" to encrypt (otherwise decrypt). Returns the number of bytes
	 * written, -1 for a null argument, or -2 on any exception.
	 */
	public static int aesCodecFile(String fileIn,String fileOut,String option,String key) {
		if (fileIn==null||fileOut==null||option==null||key==null)
			return -1;
		int res = 0;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("utf-8"),"AES");
			Cipher cipher = Cipher.getInstance(String.format("AES/%s/%s",
							option.contains("CBC") ? "CBC" : "ECB",
							option.contains("PKCS5") ? "PKCS5Padding" : "NoPadding")
			);
			// CBC uses a zero IV: the option gives none
			cipher.init(option.contains("enc;") ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skeySpec,
					option.contains("CBC") ? new IvParameterSpec(new byte[16]) : null);
			FileInputStream fis = new FileInputStream(fileIn);
			FileOutputStream fos = new FileOutputStream(fileOut);
			// The 32-byte output buffer covers one 16-byte read plus a block the cipher may have
			// held back. For example, encrypting 20 bytes with PKCS5 writes 16, then 0, then 16
			// from doFinal, so 32 is returned.
			byte[] ib = new byte[16];
			byte[] ob = new byte[32];
			int len = 0;
			while ((len=fis.read(ib)) > 0) {
				len = cipher.update(ib, 0, len, ob, 0);
				fos.write(ob,0,len);
				res += len;
			}
			len = cipher.doFinal(ob, 0);
			fos.write(ob,0,len);
			res += len;
			fis.close();
			fos.close();
    	} catch (Exception e) {
			System.out.println(e.toString());
			res = -2;
		}
		return res;
	}

	/**
	 * XORs the first up to 1024 bytes and the first 4 bytes of each later blkSize block with a
	 * table built from the key and the file size. Because the file size does not change, running
	 * it again with the same key restores the input. An empty fileOut works in place.
	 */
	public static int sparseCodec(String fileIn, String fileOut, String option, String key) throws IOException {
		if (fileIn==null||option==null||key==null)
			return -1;

		int blkSize = 64;
		int pos = option.indexOf("step=");
		int endPos = option.indexOf(",");
		if (endPos<0) endPos = option.length()-1;
		if (pos>=0) {
		    // An option such as "step=32," sets blkSize to 32. blkSize must lie between 4 and 1028
		    // to fit mBuf.
		    blkSize = Integer.parseInt(option.substring(pos + 5, endPos));
		}
		FileOutputStream fos = null;
		File fFile = new File(fileIn);
		FileInputStream fis = new FileInputStream(fFile);
		File tFile = null;
		if (!fileOut.isEmpty()) {
			tFile = new File(fileOut);
			fos = new FileOutputStream(tFile);
		} else {
			tFile = fFile;	// 原地处理：写入位置总在读取位置之后
			fos = new FileOutputStream(new RandomAccessFile(fFile, "rw").getFD());
		}
		long fSize = fFile.length();
		// An empty file returns -2 without writing anything.
		if (fSize == 0 || tFile ==null) {
			fis.close();
			fos.close();
			return -2;
		}
		int kLen = key.length();
		byte[] lutBuf = new byte[1024];
		byte[] mBuf = new byte[1024];
		int i = 0;
		int j;
		// Builds 256 four-byte words, each from its index put through eight shift and XOR rounds
		// and then offset by the file size and a key character taken cyclically. The words are
		// stored low byte first.
		for (i = 0; i < 256; i++) {
			int dw = i;
			for (j = 0; j < 8; j++) {
				if (dw % 2 != 0)
					dw = (dw >>> 1) ^ 0x8320ddb8;
				else
					dw >>>= 1;
			}
			// The compound assignment narrows the long sum back to int.
			dw += fSize + key.charAt(i%kLen);
			lutBuf[i*4 + 0] = (byte)dw;
			lutBuf[i*4 + 1] = (byte)(dw>>>8);
			lutBuf[i*4 + 2] = (byte)(dw>>>16);
			lutBuf[i*4 + 3] = (byte)(dw>>>24);
		}
		int rLen = (int)fSize;
		if (rLen>1024) rLen = 1024;
		fis.read(mBuf,0,rLen);
		// All 1024 bytes are XORed, but only the rLen bytes actually read are written.
		for (i = 0; i < 1024; i++)
			mBuf[i] ^= lutBuf[i];
		fos.write(mBuf,0,rLen);
		byte blk[] = new byte[4];
		// Example: with a 1200-byte file and blkSize 64, 1024 bytes form the header,
		// (1200-1024)/64 gives 2 blocks, and the tail copied after the loop is 176-128, which is
		// 48 bytes.
		for(i = 0; i < (fSize - rLen)/blkSize; i++) {
			fis.read(blk);
			for(j = 0; j < 4; j++) {
				// The table word cycles with the block index, so block 256 reuses word 0.
				blk[j] ^= lutBuf[(i%256)*4 + j];
			}
		    fos.write(blk);
			fis.read(mBuf,0,blkSize-4);
			fos.write(mBuf,0,blkSize-4);
		}
		rLen = (int)fSize - rLen - i*blkSize;
		if (rLen > 0) {
			fis.read(mBuf,0,rLen);
			fos.write(mBuf,0, rLen);
		}
		fos.close();
		fis.close();
		return 0;
	}

	/**
	 * Strips the last two path segments of the code location, so /opt/app/lib/secutil.jar gives
	 * /opt/app/Config.xml. Returns null when that file is missing.
	 */
	public static String[] loadConfigXml() {
		String configPath = URI.create(Misc.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		for (int i=0; i<2; i++)
			configPath = configPath.substring(0, configPath.lastIndexOf('/'));
		configPath += "/Config.xml";
		System.out.println(configPath);
		File f = new File(configPath);
		if (!f.exists()) {
			System.out.println("not exists");
			return null;
		}
		return Util.loadXml(configPath,"product/regcode,database/type,database/connectstring");
	}

	/**
	 * Expects JSON with FilePath, BlockSize and Index, and returns block Index (counted from 0) as
	 * Base64. The last block may be shorter. Returns null when the index is past the end or when
	 * parsing or reading fails.
	 */
	public static String downloadServerFile(String strParam) {
    	JSONObject jo = (JSONObject)JSONObject.parse(strParam);
    	if (jo == null)
    		return null;
    	String res = null;
    	try {
			String filepath = jo.getString("FilePath");
			int blksize = jo.getIntValue("BlockSize");
			int blkid = jo.getIntValue("Index");
			RandomAccessFile raf = new RandomAccessFile(filepath,  "r");
			// Example: for a 1000-byte file with BlockSize 400 and Index 2, reading starts at 800
			// and takes 200 bytes.
			long llen = raf.length() - (long)blkid*blksize;
			if (llen > blksize) llen = blksize;
			if (llen > 0) {
				byte data[] = new byte[(int)llen];
				raf.seek((long)blkid*blksize);
				raf.read(data);
				res = Base64.getEncoder().encodeToString(data);
			}
			raf.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return res;
	}
	/**
	 * Returns 0 when the log directory does not exist, -1 for an unrecognised record or a write
	 * failure, and 1 after appending one JSON line. The record kind is chosen by which key is
	 * present, checked in order: auditorname, splfilename, logintype.
	 */
	public static int saveSecAuditLog(HashMap<String, Object> data) {
    	String path = (String)data.get("LogPath");
    	if (path == null)
    		path = "/var/log/SecAudit/auditpb";
    	File fdir = new File(path);
    	if (!fdir.exists())
    		return 0;
    	if (Util.hostIP == null || Util.hostName == null)
    		Util.getIPHost();
    	long now = System.currentTimeMillis();
    	JSONObject jo = new JSONObject();
    	jo.put("id", UUID.randomUUID().toString());
    	jo.put("devid", Util.hostMac);
    	jo.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now));
    	jo.put("type", "log");
    	jo.put("name", "打印刻录管控系统");
    	jo.put("number", 14);
    	jo.put("model", "secuprint");
    	jo.put("version", "1.1.6-3");
    	jo.put("company", "sec");
    	String userName = (String)data.get("username");
    	if (data.containsKey("auditorname")) {
			userName = (String) data.get("auditorname");
			// For an approval result, tasktype 2 is disc burning and anything else is printing,
			// and pass 1 means approved. These values must be present Integers.
			if ((Integer)data.get("tasktype") == 2) {
				jo.put("op_code", 4);
				jo.put("op_name", "刻录-审批结果");
			} else {
				jo.put("op_code", 7);
				jo.put("op_name", "打印-审批结果");
			}
			jo.put("object", data.get("documentname"));
			if ((Integer)data.get("pass") == 1)
				jo.put("op_result", "同意");
			else
				jo.put("op_result", "拒绝");
		} else if (data.containsKey("splfilename")) {
    		int type = 0;
			Object state = data.get("printstate");
			// A missing printstate marks a disc-burning job read from cdwriterstate. A state equal
			// to the stateNew entry counts as a submission, and anything else counts as an
			// execution.
			if (state == null) {
				type = 2;
				state = data.get("cdwriterstate");
			}
			int nstate = (Integer)state;
			if (type == 2) {
				if (nstate == DBHelper.stateNew[2]) {
					jo.put("op_code", 3);
					jo.put("op_name", "刻录-提交审批");
				} else {
					jo.put("op_code", 5);
					jo.put("op_name", "刻录-执行");
				}
				if (nstate == DBHelper.stateNew[2] || nstate == DBHelper.stateDone[2])
					jo.put("op_result", "成功");
			} else if (type == 0) {
				if (nstate == DBHelper.stateNew[0]) {
					jo.put("op_code", 6);
					jo.put("op_name", "打印-提交审批");
				} else {
					jo.put("op_code", 8);
					jo.put("op_name", "打印-执行");
				}
				if (nstate == DBHelper.stateNew[0] || nstate == DBHelper.stateDone[0])
					jo.put("op_result", "成功");
			}
			jo.put("object", data.get("documentname"));
			// An execution whose state matches neither the new nor the done entry is logged as a
			// failure.
			if (!jo.containsKey("op_result"))
				jo.put("op_result", "失败");
		} else if (data.containsKey("logintype")) {
    		if ((Integer)data.get("logintype") < 0) {
				jo.put("op_code", 2);
				jo.put("op_name", "客户端退出");
			} else {
				jo.put("op_code", 1);
				jo.put("op_name", "客户端登录");
			}
			jo.put("object", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			if ((Integer)data.get("result") == 0) {
				jo.put("op_result", "成功");
			} else {
				jo.put("op_result", "失败");
			}
		} else {
    		System.out.print("saveSecAuditLog:unkown type");
    		return -1;
		}
		jo.put("subject", String.format("%s;%s@%s",userName,Util.hostName,Util.hostMac));
		jo.put("kind", 0);
		jo.put("level", 6);
		jo.put("description", jo.get("op_name") + (String) jo.get("op_result"));
		jo.put("extensions", null);
		path = String.format("%s/audit_%s.log", path, new SimpleDateFormat("yyyyMMdd").format(now));
		// Lines go to a daily file audit_yyyyMMdd.log in append mode. The exclusive channel lock
		// stops concurrent writers from interleaving within a line.
		try (FileOutputStream out = new FileOutputStream(path,true)) {
			FileLock lock = out.getChannel().lock();
			out.write(jo.toJSONString().getBytes());
			out.write('\n');
			lock.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 1;
	}

	/**
	 * Reads SeLogPush.xml from the directory that loadConfigXml uses and returns null if it cannot
	 * be parsed.
	 */
	public static HashMap<String, String> getPushConfig(String altIp) {
		String configPath = URI.create(Misc.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		for (int i=0; i<2; i++)
			configPath = configPath.substring(0, configPath.lastIndexOf('/'));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document doc = null;
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			doc = db.parse(configPath+"/SeLogPush.xml");
		} catch (Exception e) {
			System.out.println("load SeLogPush.xml:"+e.getMessage());
			return null;
		}
		Element root = doc.getDocumentElement();
		NodeList pushNodes = root.getElementsByTagName("PushConfig");
		Node pushNode = pushNodes.item(0);
		String cfgStr;
		if (altIp == null)
			cfgStr = pushNode.getTextContent();
		else
			cfgStr = pushNode.getTextContent()+altIp;
		HashMap<String,String> cfg = new HashMap<String,String>();
    	String[] items = cfgStr.split(";");
		for (String item : items) {
			// Items without "=" are dropped, and a value ends at any second "=". Only escaped
			// equals signs survive, so "Key=a%3Db" gives a=b.
			String[] pair = item.split("=");
			if (pair.length>=2)
				cfg.put(pair[0], pair[1].replace("%3D", "="));
		}

		Element sqlNode = (Element)root.getElementsByTagName("SQL").item(0);
    	NodeList queries = sqlNode.getElementsByTagName("Query");
    	for (int i=0; i<queries.getLength(); i++) {
    		Node query = queries.item(i);
    		NamedNodeMap attrs = query.getAttributes();
    		if (attrs.getNamedItem("valid").getTextContent().equals("0"))
    			continue;
    		cfg.put("Url"+i, attrs.getNamedItem("url").getTextContent());
			cfg.put("Name"+i, attrs.getNamedItem("name").getTextContent());
    		cfg.put("Sql"+i, attrs.getNamedItem("sql").getTextContent());
    		NodeList subQueries = ((Element)query).getElementsByTagName("SubQuery");
			for (int j=0; j<subQueries.getLength(); j++) {
				Node subNode = subQueries.item(j);
				NamedNodeMap subAttrs = subNode.getAttributes();
				cfg.put(String.format("Sql%d-%d",i,j),subAttrs.getNamedItem("sql").getTextContent());
			}
		}
    	return cfg;
	}
}
