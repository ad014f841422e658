/*
 * Holds the shared lookup tables for the task, log and audit system. Most arrays run in the same
 * order as the seven TASK_TYPE constants, so one type index picks out a type's task table, log
 * table, audit table, key column, name column, state column, time column and state codes together.
 * The device arrays and STATE_NEW cover only the first four types, Print to Scan. CARRIER_TYPE and
 * LOG_DESC are separate label tables.
 */
package cn.quarivan.secutil;

import java.util.HashMap;
import java.util.regex.Pattern;

public class Constant {

    /**
     * Each constant's ordinal matches the index used in the seven-entry arrays below; for example
     * Scan.ordinal() is 3 and TASK_TABLE[3] is "ScanProcTask".
     */
    public enum TASK_TYPE {
        Print,  //打印
        Copy,   //复印
        CD,     //刻录
        Scan,   //扫描
        ExDoc,  //外来文档
        Circulation,    //流转
        Recycle // 闭环
    }

    /**
     * 24 * 3600 is 86400 as an int, and multiplying by 1000L widens it to long, giving 86,400,000
     * ms.
     */
    public static final long DAY_MILIS = 24 * 3600 * 1000L;
    /**
     * Matches a whole string made of an optional minus sign and at least one digit, so "-12"
     * passes and "+5" and "" fail. It does not check range, so a matching string can still
     * overflow Integer.parseInt.
     */
    public static final Pattern INT_PATTERN = Pattern.compile("^-?[0-9]+$");
    /**
     * The double-brace initializer makes an anonymous HashMap subclass, and it declares its own
     * serialVersionUID because HashMap is Serializable. Keys are log table names and values are
     * display labels.
     */
    public static final HashMap<String, String> CARRIER_TYPE = new HashMap<String, String>() {
		private static final long serialVersionUID = 6297097571L;
		{
            put("PrintLogs", "打印文档");
            put("CopyingLogs", "复印文档");
            put("CDWriterLogs", "刻录光盘");
            put("ExPrintLogs", "外来文档");
            put("ExCDLogs", "外来光盘");
        }
    };
    public static final String[] TASK_NAME = {"打印", "复印", "刻录", "扫描", "录入", "流转", "闭环"};
    public static final String[] TASK_TABLE = {"PrintProcTask", "CopyProcTask", "CDWriteProcTask", "ScanProcTask",
            "ExPrintProcTask", "InterCirculationTask", "RecycleAuditProcTask"};
    public static final String[] LOG_TABLE = {"PrintLogs", "CopyingLogs", "CDWriterLogs", "ScanLogs", "ExPrintLogs",
            "InterCirculationLogs", "RecycleLogs"};
    public static final String[] AUDITLOG_TABLE = {"AuditLog", "CopyAuditLog", "CDWriteAuditLog", "ScanAuditLog",
            "ExPrintAuditLog","CirculationAuditLog", "RecycleAuditLogs"};
    /**
     * The key column differs by type: index 4 uses "JobID", index 6 uses "RecycleID" and the rest
     * use "TaskId".
     */
    public static final String[] TASK_ID = {"TaskId", "TaskId", "TaskId", "TaskId", "JobID", "TaskId","RecycleID"};
    public static final String[] TASK_DOCNAME = {"DocumentName", "DocumentName", "DocumentName", "DocumentName",
            "DocName", "CarrierName", "CarrierName"};
    public static final String[] TASK_STATE = {"PrintState", "CopyState", "CDWriterState", "ScanState", "PrintState",
            "TransferStatus", "RecycleState"};
    /**
     * Has eight entries and is not indexed by task type like the arrays around it.
     */
    public static final String[] LOG_DESC = {"成功", "用户取消", "审批拒绝", "拒绝任务", "任务超时", "错误", "错误6", "错误7"};
    public static final String[] LOG_TIME = {"PrintTime", "PrintTime", "PrintTime", "PrintTime", "CreateTime",
            "TransferTime","RecycleTime"};
    /**
     * The four device arrays only have indices 0 to 3, so indexing them with ExDoc or a later
     * ordinal throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] DEVICE_TABLE = {"Printers", "Copier", "CDWriters", "Scanners"};
    public static final String[] DEVICEUSER_TABLE = {"PrinterUser", "CopierUser", "CDWriterUser", "ScannerUser"};
    public static final String[] DEVICE_NAME = {"PrinterName", "CopierName", "CDWriterName", "ScannerName"};
    /**
     * STATE_NEW has four entries while the other STATE_ arrays have seven. Read a code as
     * STATE_x[typeIndex], e.g. STATE_AUDITING[1] is 0x0282 for Copy.
     */
    public static final int[] STATE_NEW = {0x0000, 0x0280, 0x0800, 0x042C};
    public static final int[] STATE_AUDITING = {0x0002, 0x0282, 0x0802, 0x042D, 0x125C, 0x0C01, 0x0300};
    public static final int[] STATE_READY = {0x0003, 0x0283, 0x0803, 0x042F, 0x125D, 0x0C02, 0x0301};
    public static final int[] STATE_DONE = {0x0200, 0x02C1, 0x09FF, 0x0433, 0x125D, 0x0E03, 0x0400};
    public static final int[] STATE_AUDITFAIL = {0x0203, 0x02C4, 0x0A02, 0x0436, 0x125E, 0x0E06, 0x0304};
    public static final int[] STATE_LIFEEND = {0x0202, 0x02C3, 0x0A01, 0x0435, 0x1261, 0x0E05, 0x0303};
    public static final int[] STATE_CANCEL = {0x0201, 0x02C2, 0x0A00, 0x0434, 0x125F, 0x0E04, 0x0302};
    public static final int[] STATE_ERROR = {0x0212, 0x02D9, 0x0A03, 0x044B, 0x1260, 0x0E07, 0x0303};
}
