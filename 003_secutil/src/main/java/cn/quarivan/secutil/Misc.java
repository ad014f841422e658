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
    	if (args.length > 0 && args[0].contains(".")) {
    		String[] tmp = args[0].split("\\.");
    		String clsName = tmp[0];
    		String methodName = tmp[1];
			Class<?> type = Class.forName(pkgName+clsName);
			Method[] methods = type.getMethods();
			StringBuilder sb = new StringBuilder();
			Class<?> paramTypes[] = null;
			Class<?> ret = null;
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
			if (args.length < ("DBHelper".equals(clsName) ? 3 : "DBClient".equals(clsName) ? 2 : 1)) {
				System.out.println("not enough params: "+paramTypes.length);
				return;
			}
			// index of the first method argument on the command line
			int argOff = 1;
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
			for (int i0=0; i0 < arg.length; i0++) {
				String type1 = paramTypes[i0].getSimpleName();
				String v0 = args[i0+argOff];
				if ("int".equals(type1) || "long".equals(type1)) {
					arg[i0] = Integer.parseInt(v0);
				} else if ("String[]".equals(type1)) {
					arg[i0] = v0.split(" ");
				    for(int j = 0;j < ((String[])arg[i0]).length;j++){  
				    	((String[])arg[i0])[j]=((String[])arg[i0])[j].replaceAll("&nbsp;", " ");  
				    }
				} else if ("byte[]".equals(type1)) {
					arg[i0] = Util.hexStr2ByteArray(v0);
				} else if ("JSONObject".equals(type1)) {
					arg[i0] = JSONObject.parse(v0);
				} else if ("null".equals(v0)) {
					arg[i0] = null;
				} else if ("true".equals(v0) || "false".equals(v0)) {
					arg[i0] = "true".equals(v0);
				} else
					arg[i0] = v0;
			}
			long ms = System.currentTimeMillis();
			Object obj = method.invoke(dbCli, arg);
			String res = "";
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

	public static int sparseCodec(String fileIn, String fileOut, String option, String key) throws IOException {
		if (fileIn==null||option==null||key==null)
			return -1;

		int blkSize = 64;
		int pos = option.indexOf("step=");
		int endPos = option.indexOf(",");
		if (endPos<0) endPos = option.length()-1;
		if (pos>=0) {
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
		if (fSize == 0 || tFile ==null) {
			fis.close();
			fos.close();
			return -2;
		}
		int kLen = key.length();
		byte[] lutBuf = new byte[1024];
		byte[] mBuf = new byte[1024];
		int i0 = 0;
		int i1;
		for (i0 = 0; i0 < 256; i0++) {
			int dw = i0;
			for (i1 = 0; i1 < 8; i1++) {
				if (dw % 2 != 0)
					dw = (dw >>> 1) ^ 0x8320ddb8;
				else
					dw >>>= 1;
			}
			dw += fSize + key.charAt(i0%kLen);
			lutBuf[i0*4 + 0] = (byte)dw;
			lutBuf[i0*4 + 1] = (byte)(dw>>>8);
			lutBuf[i0*4 + 2] = (byte)(dw>>>16);
			lutBuf[i0*4 + 3] = (byte)(dw>>>24);
		}
		int rLen = (int)fSize;
		if (rLen>1024) rLen = 1024;
		fis.read(mBuf,0,rLen);
		for (i0 = 0; i0 < 1024; i0++)
			mBuf[i0] ^= lutBuf[i0];
		fos.write(mBuf,0,rLen);
		byte blk[] = new byte[4];
		for(i0 = 0; i0 < (fSize - rLen)/blkSize; i0++) {
			fis.read(blk);
			for(i1 = 0; i1 < 4; i1++) {
				blk[i1] ^= lutBuf[(i0%256)*4 + i1];
			}
		    fos.write(blk);
			fis.read(mBuf,0,blkSize-4);
			fos.write(mBuf,0,blkSize-4);
		}
		rLen = (int)fSize - rLen - i0*blkSize;
		if (rLen > 0) {
			fis.read(mBuf,0,rLen);
			fos.write(mBuf,0, rLen);
		}
		fos.close();
		fis.close();
		return 0;
	}

	public static String[] loadConfigXml() {
		String configPath = URI.create(Misc.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		for (int i0=0; i0<2; i0++)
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
	public static int saveSecAuditLog(HashMap<String, Object> m0) {
    	String path = (String)m0.get("LogPath");
    	if (path == null)
    		path = "/var/log/SecAudit/auditpb";
    	File fdir = new File(path);
    	if (!fdir.exists())
    		return 0;
    	if (Util.hostIP == null || Util.hostName == null)
    		Util.getIPHost();
    	long tm0 = System.currentTimeMillis();
    	JSONObject jo = new JSONObject();
    	jo.put("id", UUID.randomUUID().toString());
    	jo.put("devid", Util.hostMac);
    	jo.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(tm0));
    	jo.put("type", "log");
    	jo.put("name", "打印刻录管控系统");
    	jo.put("number", 14);
    	jo.put("model", "secuprint");
    	jo.put("version", "1.1.6-3");
    	jo.put("company", "sec");
    	String userName = (String)m0.get("username");
    	if (m0.containsKey("auditorname")) {
			userName = (String) m0.get("auditorname");
			if ((Integer)m0.get("tasktype") == 2) {
				jo.put("op_code", 4);
				jo.put("op_name", "刻录-审批结果");
			} else {
				jo.put("op_code", 7);
				jo.put("op_name", "打印-审批结果");
			}
			jo.put("object", m0.get("documentname"));
			if ((Integer)m0.get("pass") == 1)
				jo.put("op_result", "同意");
			else
				jo.put("op_result", "拒绝");
		} else if (m0.containsKey("splfilename")) {
    		int type = 0;
			Object state = m0.get("printstate");
			if (state == null) {
				type = 2;
				state = m0.get("cdwriterstate");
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
			jo.put("object", m0.get("documentname"));
			if (!jo.containsKey("op_result"))
				jo.put("op_result", "失败");
		} else if (m0.containsKey("logintype")) {
    		if ((Integer)m0.get("logintype") < 0) {
				jo.put("op_code", 2);
				jo.put("op_name", "客户端退出");
			} else {
				jo.put("op_code", 1);
				jo.put("op_name", "客户端登录");
			}
			jo.put("object", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tm0));
			if ((Integer)m0.get("result") == 0) {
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
		path = String.format("%s/audit_%s.log", path, new SimpleDateFormat("yyyyMMdd").format(tm0));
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

	public static HashMap<String, String> getPushConfig(String altIp) {
		String configPath = URI.create(Misc.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		for (int i0=0; i0<2; i0++)
			configPath = configPath.substring(0, configPath.lastIndexOf('/'));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document doc = null;
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
			doc = db.parse(configPath+"/SeLogPush.xml");
		} catch (Exception e0) {
			System.out.println("load SeLogPush.xml:"+e0.getMessage());
			return null;
		}
		Element root = doc.getDocumentElement();
		NodeList ns0 = root.getElementsByTagName("PushConfig");
		Node nd0 = ns0.item(0);
		String cfgStr;
		if (altIp == null)
			cfgStr = nd0.getTextContent();
		else
			cfgStr = nd0.getTextContent()+altIp;
		HashMap<String,String> cfg = new HashMap<String,String>();
    	String[] n1 = cfgStr.split(";");
		for (String s0 : n1) {
			String[] t1 = s0.split("=");
			if (t1.length>=2)
				cfg.put(t1[0], t1[1].replace("%3D", "="));
		}

		Element el0 = (Element)root.getElementsByTagName("SQL").item(0);
    	NodeList qrys = el0.getElementsByTagName("Query");
    	for (int i0=0; i0<qrys.getLength(); i0++) {
    		Node n0 = qrys.item(i0);
    		NamedNodeMap nnm = n0.getAttributes();
    		if (nnm.getNamedItem("valid").getTextContent().equals("0"))
    			continue;
    		cfg.put("Url"+i0, nnm.getNamedItem("url").getTextContent());
			cfg.put("Name"+i0, nnm.getNamedItem("name").getTextContent());
    		cfg.put("Sql"+i0, nnm.getNamedItem("sql").getTextContent());
    		NodeList qry2 = ((Element)n0).getElementsByTagName("SubQuery");
			for (int j0=0; j0<qry2.getLength(); j0++) {
				Node subNode = qry2.item(j0);
				NamedNodeMap nnm1 = subNode.getAttributes();
				cfg.put(String.format("Sql%d-%d",i0,j0),nnm1.getNamedItem("sql").getTextContent());
			}
		}
    	return cfg;
	}
}
