/*
 * Implements the DBHelper data-access calls by sending them to a remote SOAP web service instead
 * of a local database. connectDB fetches the WSDL and picks one of two service dialects. If the
 * WSDL mentions the wssvr namespace, JAX-WS mode is set: every call uses "return"/"arg0", and a
 * generated WebSvc port is created for binary downloads. Otherwise the "urn:SeWS" namespace is
 * used with per-operation field names. Every remote call passes through callWebSvc, which turns
 * "Error: "-prefixed replies into null and keeps the text in errMsg, so connectDB must run before
 * the other methods.
 */
package cn.quarivan.secutil;

import cn.quarivan.wsclient.SvcMainService;
import cn.quarivan.wsclient.WebSvc;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Base64;

public class DBClient extends DBHelper {

    private String serverAddress;
    private String nameSpace = "urn:SeWS";
    private boolean bJws = false;
    /**
     * Set only by connectDB in JAX-WS mode; it stays null otherwise, and downloadBinBlock and
     * binary downloads need it.
     */
    private WebSvc wsClient = null;

    public DBClient(String svrAddr) {
        // No local connection parameters are given to DBHelper; the overridden methods reach the
        // database over HTTP at svrAddr.
        super(null, null, null);
        serverAddress = svrAddr;
    }

    @Override
    public int connectDB() {
        String xml = Util.requestHttpData(serverAddress + "?wsdl", "text/xml;charset=UTF-8", null);
        // A failed request comes back as text starting with "Error: ", and that is the only
        // failure this check detects.
        if (xml.startsWith("Error: ")) {
            log.warn("connect failed: " + serverAddress);
            return -1;
        }
        String ns = "http://wssvr.quarivan.cn/";
        // Finding the wssvr namespace in the WSDL is what switches the client into JAX-WS mode.
        if (xml.contains(ns) ) {
            nameSpace = ns;
            bJws = true;
            wsClient = getWebSvc(serverAddress);
        }
        log.info("DBClient-connect: " + nameSpace);
        return 0;
    }

    private WebSvc getWebSvc(String wsUrl) {
        URL url = null;
        try {
            url = new URL(wsUrl + "?wsdl");
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        // Builds the generated JAX-WS service from the WSDL URL and returns its port proxy.
        SvcMainService wssvr = new SvcMainService(url);
        return wssvr.getSvcMainPort();
    }

    @Override
    public int connectDB(boolean bPool) {
        // The pooling flag has no effect here.
        return connectDB();
    }

    @Override
    public void closeDB() {
        return;
    }

    @Override
    public String getInfo(String name) {
        String val = null;
        // Only "errorMessage" is answered; any other name, including "lowerKey", yields null.
        if (name.equals("errorMessage")) val = errMsg;
        return val;
    }

    private String callWebSvc(String wsUrl, String func, String retField, String paramField, String params) {
        String val;
        // errMsg is cleared on every call, so it only describes the most recent request.
        errMsg = null;
        if (wsUrl == null) wsUrl = serverAddress;
        if (bJws) {
            // In JAX-WS mode the retField and paramField arguments are ignored in favour of the
            // fixed "return" and "arg0" names.
            val = Util.callWebSvc(wsUrl, nameSpace, func,"return",new String[]{"arg0"},new String[]{params});
        } else {
            val = Util.callWebSvc(wsUrl, nameSpace, func, retField, new String[]{paramField}, new String[]{params});
        }
        if (val != null && val.startsWith("Error: ")) {
            log.error(val);
            errMsg = val;
            val = null;
        }
        return val;
    }

    @Override
    public String[] queryBySql(String sql) {
        String val = callWebSvc(null, "GetMultiValuesBySQL", "pValues", "pSQL", sql);
        if (val == null) return null;
        log.debug(val);
        // String.split drops trailing empty strings, so every value after the first gets a "<cr>"
        // marker to keep empty values as their own entries. For example, "2\nA\n\nB" splits into
        // ["2","<cr>A","<cr>","<cr>B"] and ends as ["A",null,"B","2"].
        val = val.replace("\n", "\n<cr>");
        String[] vals = val.split("\n");
        val = vals[0];
        int n = vals.length - 1;
        // Shifts each value left, strips its 4-character marker and turns empty values into null;
        // the first reply line moves to the last slot.
        for (int i=0; i<n; i++) {
            vals[i] = vals[i+1].substring(4);
            if (vals[i].length() == 0) vals[i] = null;
        }
        vals[n] = val;
        return vals;
    }

    // the wire carries SQL text only: each ? (outside quotes) becomes the literal of its input
    private String bindSql(String sql, Object[] inputs) {
        StringBuilder sb = new StringBuilder();
        boolean inQuote = false;
        int j = 0;
        for (char c : sql.toCharArray()) {
            // Every apostrophe flips the quote state, so an escaped '' inside a literal flips
            // twice and the state stays right. A ? beyond the last input is also left as text.
            if (c == '\'') inQuote = !inQuote;
            if (c != '?' || inQuote || inputs == null || j >= inputs.length) {
                sb.append(c);
                continue;
            }
            Object o = inputs[j++];
            // "WHERE a=? AND b='?'" with input "x'y" becomes "WHERE a='x''y' AND b='?'". Numbers
            // go in bare, and dates are quoted after formatting with sdf.
            if (o == null) sb.append("NULL");
            else if (o instanceof Number) sb.append(o);
            else if (o instanceof java.util.Date) sb.append('\'').append(sdf.format(o)).append('\'');
            else sb.append('\'').append(o.toString().replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    /** limitCount is not applied: the remote database's limit style is not known here */
    @Override
    public String[] queryBySql(String sql, int limitCount, Object... inputs) {
        return queryBySql(bindSql(sql, inputs));
    }

    @Override
    public int execSql(String sql, Object... inputs) {
        return execSql(bindSql(sql, inputs));
    }

    @Override
    public int execSql(String sql) {
        log.info(sql);
        String val = callWebSvc(null, "ExcuteSQL", "Result", "strSQL", sql);
        if (val == null) return -1;
        // The reply must be a plain integer; any other text throws NumberFormatException.
        return Integer.parseInt(val);
    }

    @Override
    public String getSysSetting(String name) {
        String val = callWebSvc(null, "GetSettingValueBySettingName", "SettingValue", "SettingName", name);
        log.info("getSysSetting:" + name + " = " + val);
        return val;
    }

    @Override
    public String getDeviceList(String json) {
        String val = callWebSvc(null, "GetDeviceList", "pDevInfo", "pItem", json);
        log.info("getDeviceList:" + json + " = " + val);
        return val;
    }

    @Override
    public String getProcTask(String json) {
        return callWebSvc(null, "GetProcTask", "pTaskInfo", "pItem", json);
    }

    @Override
    public String generateSerialNumber(String json) {
        String val = callWebSvc(null, "GenerateSerialNumber", "pszSerNum", "pszParam", json);
        log.info("GenerateSerialNumber:" + json + " = " + val);
        return val;
    }

    @Override
    public long downloadServerFile(JSONObject paraJson) {
        long nBytes;
        // Each request asks for 512 KiB in JAX-WS mode and 128 KiB in Base64 mode.
        int iBlock, blockSize = (bJws ? 512*1024 : 128*1024);
        String val, localFile = paraJson.getString("LocalPath");
        String wsUrl = paraJson.getString("ServerAddress");
        // The caller forces Base64 transfer by having a "Base64" key present, whatever its value.
        boolean bBinary = (bJws && !paraJson.containsKey("Base64"));

        File file = new File(localFile);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            WebSvc wsCli = wsClient;
            // A download from another server gets its own port proxy; wsClient stays bound to
            // serverAddress.
            if (bBinary && !wsUrl.equals(serverAddress)) {
                wsCli = getWebSvc(wsUrl);
            }
            byte[] bData;
            // BlockSize and Index are written into the caller's JSON object and remain there after
            // return.
            paraJson.put("BlockSize", blockSize);
            // Caps the download at 16,384 blocks, which is 8 GiB at 512 KiB per block and 2 GiB at
            // 128 KiB.
            for (iBlock=0; iBlock < 16*1024; iBlock++) {
                paraJson.put("Index", iBlock);
                if (bBinary) {
                    bData = wsCli.downloadBinary(paraJson.toString());
                } else {
                    val = callWebSvc(wsUrl, "DownloadServerFile", "pBase64Data", "pJson", paraJson.toString());
                    if (val != null) {
                        bData = Base64.getDecoder().decode(val);
                    } else {
                        bData = null;
                    }
                }
                // A null block, either an error reply or no data, ends the download, and the
                // result is then settled by the size check below.
                if (bData == null) break;
                fos.write(bData);
                if (bData.length < blockSize) break;    //可以提前中止循环
            }
            fos.close();
        } catch (Exception e) {
            log.error("downloadServerFile " + e.getMessage());
            return -1;  //下载过程出现异常
        }
        // The file is accepted only if its length equals the size the server reports for FilePath.
        // The method returns -1 on an exception, 0 when the sizes differ (the file is deleted) and
        // the byte count otherwise.
        val = getServerInfo(wsUrl, "FileSize:" + paraJson.getString("FilePath"));
        nBytes = (val == null) ? -1 : Long.parseLong(val);   //取不到服务器文件大小时按不一致处理
        if (nBytes != file.length()) {
            log.warn(String.format("downloadFile: svr=%s, down=%d", val, file.length()));
            file.delete();          //数字不对就删除客户端文件，并返回0
            nBytes = 0;
        } else {
            nBytes = file.length();     //返回客户端文件字节数
        }
        return nBytes;
    }

    //直接下载二进制数据块，返回值需要后续操作
    public byte[] downloadBinBlock(String axCmd) {
        // Works only after connectDB has found JAX-WS mode; otherwise wsClient is null.
        return wsClient.downloadBinary(axCmd);
    }

    @Override
    public String getRegCode(int serverId) {
        // serverId is not sent; the call always passes an empty parameter.
        return callWebSvc(null, "GetRegCode", "pReg", "arg0", "");
    }

    @Override
    public String getServerInfo(String wsUrl, String str) {
        return callWebSvc(wsUrl, "GetServerInfo", "pInfo", "pItem", str);
    }

    @Override
    public String restdb(String query, String fields, String whereClause, Object... parms) {
        // Joins the three values with newlines into one argument; parms is not used.
        return callWebSvc(null, "restdb", "ret", "path\nkeyVal\ncond", query + "\n" + fields + "\n" + whereClause);
    }

}
